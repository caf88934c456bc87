/*
 * Builds an image descriptor that paints a base image and then lays an overlay image into one of
 * four corners, chosen by a position constant. The constructor rejects null images.
 * drawCompositeImage draws the base at the origin before placing the overlay. getSize reports the
 * base image's dimensions, so the overlay never enlarges the result.
 */
package lorlara.tresos.lib2.util.swt;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Layouted imae icons for table / tree viewer elements.
 *
 */
public class OverlayImageIcon extends CompositeImageDescriptor {
    /**
     * Top left corner.
     */
    public static final int TOP_LEFT = 1;
    /**
     * Top right corner.
     */
    public static final int TOP_RIGHT = 2;
    /**
     * Bottom left corner.
     */
    public static final int BOTTOM_LEFT = 3;
    /**
     * Bottom right corner.
     */
    public static final int BOTTOM_RIGHT = 4;
    private Image m_baseImage;
    private ImageDescriptor m_overlayImageDesc;
    /**
     * Holds one of the four corner constants; any other value makes drawCompositeImage draw the
     * base image alone.
     */
    private int m_position;

    /**
     * Construction of the composite image.
     *
     * @param baseImage
     *            base image
     * @param overlayImageDesc
     *            overlay
     * @param position
     *            position {@link #BOTTOM_LEFT}...
     */
    public OverlayImageIcon(Image baseImage, ImageDescriptor overlayImageDesc, int position) {
        if (baseImage == null)
        {
            throw new IllegalArgumentException("baseImage must not be null.");
        }

        if (overlayImageDesc == null)
        {
            throw new IllegalArgumentException("overlayImageDesc must not be null.");
        }

        m_baseImage = baseImage;
        m_overlayImageDesc = overlayImageDesc;
        m_position = position;
    }

    @Override
    protected void drawCompositeImage(int width, int height) {
        // Both images' data are fetched on every draw, so the placement follows the base image's
        // current size.
        ImageData baseImageData = m_baseImage.getImageData();
        ImageData overlayIconData = m_overlayImageDesc.getImageData();

        drawImage(baseImageData, 0, 0);
        // An overlay wider or taller than the base is not drawn, which keeps the corner offsets
        // below from going negative.
        if (overlayIconData.width > baseImageData.width
                || overlayIconData.height > baseImageData.height)
        {
            return;
        }

        int x;
        int y;

        switch (m_position) {
        case TOP_LEFT:
            x = 0;
            y = 0;
            break;
        case TOP_RIGHT:
            // Right alignment: a 16-pixel-wide base with an 8-pixel overlay gives x = 8.
            x = baseImageData.width - overlayIconData.width;
            y = 0;
            break;
        case BOTTOM_LEFT:
            x = 0;
            y = baseImageData.height - overlayIconData.height;
            break;
        case BOTTOM_RIGHT:
            x = baseImageData.width - overlayIconData.width;
            y = baseImageData.height - overlayIconData.height;
            break;
        default:
            return;
        }

        drawImage(overlayIconData, x, y);
    }

    @Override
    protected Point getSize() {
        // A disposed base image is not queried for data; a zero size is reported instead.
        if (m_baseImage.isDisposed())
        {
            return new Point(0, 0);
        }

        return new Point(m_baseImage.getImageData().width,
                m_baseImage.getImageData().height);
    }

}
