package lorlara.tresos.lib2.ui.tree;

import lorlara.tresos.lib2.ui.options.IViewerOptionsProvider;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles saving and restoring size and location of a shell.
 * 
 */
public class ShellGeometrySaver {

    private static final String DIALOG_WIDTH  = "dialogWidth";

    private static final String DIALOG_HEIGHT = "dialogHeight";

    private static final String DIALOG_X      = "dialogX";

    private static final String DIALOG_Y      = "dialogY";

    private String m_dialogWidth = null;

    private String m_dialogHeight = null;

    private String m_dialogX = null;

    private String m_dialogY = null;

    private IViewerOptionsProvider m_provider = null;

    /**
     * Creates a saver that stores the geometry options of the given uniqueViewerId in the given options provider.
     * 
     * @param optionsProvider The options provider for the resources
     * @param uniqueViewerId  The id that uniquely identifies the viewer that is managed with this object.
     */
    public ShellGeometrySaver(IViewerOptionsProvider optionsProvider, String uniqueViewerId) {
        // introduce a unique viewer id into the name so that settings are not overruled
        m_dialogWidth = ShellGeometrySaver.DIALOG_WIDTH + "_" + uniqueViewerId;
        // For id "main" the keys are "dialogWidth_main", "dialogHeight_main", "dialogX_main" and
        // "dialogY_main".
        m_dialogHeight = ShellGeometrySaver.DIALOG_HEIGHT + "_" + uniqueViewerId;
        m_dialogX = ShellGeometrySaver.DIALOG_X + "_" + uniqueViewerId;
        m_dialogY = ShellGeometrySaver.DIALOG_Y + "_" + uniqueViewerId;

        m_provider = optionsProvider;
    }

    /**
     * Saves the given <code>Shell</code>'s location and size persistently.
     * 
     * @param shell The shell to store the geometry for. If this <code>Shell</code> is <code>null</code> or if shell.isDisposed() the location and size is left unmodified.
     */
    public void saveState(Shell shell) {
        // A null or disposed shell leaves the stored values unchanged. Without a provider (a table
        // without viewer options gives its multiline editor none) nothing is stored or found.
        if (shell == null || shell.isDisposed() || m_provider == null) {
            return;
        }
        // remember position
        Point location = shell.getLocation();
        m_provider.setInteger(m_dialogX, location.x);
        m_provider.setInteger(m_dialogY, location.y);

        // remember size
        Point size = shell.getSize();
        m_provider.setInteger(m_dialogWidth, size.x);
        m_provider.setInteger(m_dialogHeight, size.y);
    }

    /**
     * Returns the last size found in the configuration.
     * 
     * @return Last stored size within the bounds of the screen size, or <code>null</code> if nothing was stored.
     */
    @SuppressWarnings({ "unqualified-field-access", "boxing" })
    public Point getStoredSize() {
        // Both width and height must be stored, otherwise null.
        if (m_provider == null || !(m_provider.hasOptions(m_dialogWidth) && m_provider.hasOptions(m_dialogHeight))) {
            return null;
        }

        // constrain sizes to screen size, i.e. to display bounds
        Rectangle displayGeometry = Display.getCurrent() != null ? Display.getCurrent().getClientArea() : null;
        // Display.getCurrent() is null off the UI thread; then null is returned even if a size is
        // stored.
        if (displayGeometry == null) {
            return null;
        }
        // width
        int width = m_provider.getInteger(m_dialogWidth);
        // Only values larger than the client area are clamped; e.g. width 2500 on a 1920 wide area
        // gives 1920.
        if (width > displayGeometry.width) {
            width = displayGeometry.width;
        }
        // height
        int height = m_provider.getInteger(m_dialogHeight);
        if (height > displayGeometry.height) {
            height = displayGeometry.height;
        }
        return new Point(width, height);
    }

    /**
     * Returns last stored location or <code>null</code> if nothing was stored. Constrains the location to fit on screen.
     * 
     * @param dialogSize
     *            The new dialog size.
     * @return Last stored location within the bounds of the screen (including the dialog size), or <code>null</code> if nothing was stored.
     */
    @SuppressWarnings({ "unqualified-field-access", "boxing" })
    public Point getStoredLocation(Point dialogSize) {
        // Both coordinates must be stored, otherwise null.
        if (m_provider == null || !(m_provider.hasOptions(m_dialogX) && m_provider.hasOptions(m_dialogY))) {
            return null;
        }
        // constrain location to screen size
        Rectangle displayGeometry = Display.getCurrent() != null ? Display.getCurrent().getClientArea() : null;
        if (displayGeometry == null) {
            return null;
        }
        // x
        int x = m_provider.getInteger(m_dialogX);
        // Right edge first: area x 0, width 1920, dialog width 800, stored x 1500 gives 1500 + 800
        // > 1920, so x becomes 1120. The left check runs only when the right one did not apply.
        if (x + dialogSize.x > displayGeometry.x + displayGeometry.width) {
            x = displayGeometry.x + displayGeometry.width - dialogSize.x;
        } else if (x < displayGeometry.x) {
            x = displayGeometry.x;
        }
        // y
        int y = m_provider.getInteger(m_dialogY);
        // Same rule vertically; dialogSize must not be null.
        if (y + dialogSize.y > displayGeometry.y + displayGeometry.height) {
            y = displayGeometry.y + displayGeometry.height - dialogSize.y;
        } else if (y < displayGeometry.y) {
            y = displayGeometry.y;
        }
        return new Point(x, y);
    }
}
