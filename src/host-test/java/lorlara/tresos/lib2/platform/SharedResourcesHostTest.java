/*
 * Checks that the shared image, color, font and cursor helpers return one instance per key for the
 * display, so the tests can compare them by identity with assertSame. The error icon is fetched
 * once before the UI block, outside Gui.run. Every other check runs inside Gui.run, where the
 * display and its resources are used.
 */
package lorlara.tresos.lib2.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import lorlara.tresos.lib2.IIcons;
import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.hosttest.HostTestRunner;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Images (icons of the lib2 bundle), colors, fonts and cursors made once for the display and shared.
 */
@Tag(HostTestRunner.GUI)
class SharedResourcesHostTest {

    @Test
    void handsOutSharedResourcesForTheDisplay() {
        // asked for on another thread, the icon is made on the UI thread
        Image error = Images.getIcon(IIcons.ICON_ERROR);
        // The same Image object is expected again inside Gui.run, so the helper must return the
        // instance it made here rather than make a new one.
        assertNotNull(error);
        Display display = Gui.display();
        Gui.run(() -> {
            assertSame(error, Images.getIcon(IIcons.ICON_ERROR));
            assertEquals(16, error.getBounds().width);
            // An unknown icon name gives null instead of throwing.
            assertNull(Images.getIcon("no_such_icon.gif"));
            ImageDescriptor warning = Images.getIconDescriptor(IIcons.ICON_WARNING);
            assertSame(warning, Images.getIconDescriptor(IIcons.ICON_WARNING));
            // Passing null as the first argument to getRegisteredImage still returns the same
            // warning image that getIcon returns.
            assertSame(Images.getRegisteredImage(null, IIcons.ICON_WARNING), Images.getIcon(IIcons.ICON_WARNING));

            Color color = Colors.getColor(display, Colors.KEY_ERROR, Colors.COLOR_ERROR);
            assertEquals(Colors.COLOR_ERROR, color.getRGB());
            // Once a color is registered under KEY_ERROR, a later request with other components
            // (0, 0, 0 here) still returns the first color, so the key decides and not the values.
            assertSame(color, Colors.getColor(display, Colors.KEY_ERROR, 0, 0, 0));
            // Without a key, the three-int form and the RGB form of getColor map the same
            // components to one shared Color.
            assertSame(Colors.getColor(1, 2, 3), Colors.getColor(new RGB(1, 2, 3)));

            Font font = Fonts.getFont(Fonts.NAME_COURIER, 12, SWT.BOLD);
            assertSame(font, Fonts.getFont(Fonts.NAME_COURIER, 12, SWT.BOLD));
            assertEquals(12, font.getFontData()[0].getHeight());
            assertEquals(SWT.BOLD, font.getFontData()[0].getStyle());
            assertNotNull(Fonts.DEFAULT);

            // Cursors returns the display's own system cursor, not a new one.
            assertSame(display.getSystemCursor(SWT.CURSOR_WAIT), Cursors.getCursor(SWT.CURSOR_WAIT));
        });
    }
}
