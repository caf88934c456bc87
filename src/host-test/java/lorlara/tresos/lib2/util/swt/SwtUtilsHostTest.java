/*
 * Checks the SWT helper classes by building real widgets and images and reading back sizes, focus
 * order and single pixels. The data and rgb helpers compare colours pixel by pixel, using 24-bit
 * direct palettes and a green marker pixel as the transparent one. The paint helper renders a
 * SolidLineProgressBar into an off-screen image by sending it a Paint event. Every test works
 * inside inShell or run. The memento test builds its widgets twice in one run call, saving in the
 * first round and restoring in the second.
 */
package lorlara.tresos.lib2.util.swt;

import static lorlara.tresos.lib2.hosttest.Gui.flush;
import static lorlara.tresos.lib2.hosttest.Gui.inShell;
import static lorlara.tresos.lib2.hosttest.Gui.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.plugin.PlugInLib2;
import lorlara.tresos.lib2.util.swt.ImageUtils.ImportInfo;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * SWTUtils, OverlayImageIcon and ImageUtils, MementoHandler, SolidLineProgressBar, StyledLabel.
 */
@Tag(HostTestRunner.GUI)
class SwtUtilsHostTest {

    private static final RGB RED = new RGB(255, 0, 0);
    private static final RGB BLUE = new RGB(0, 0, 255);

    /** @return image data of one colour; a pixel given by transparentAt is transparent */
    private static ImageData data(int width, int height, RGB rgb, Point transparentAt) {
        // With these masks a pixel value is the colour packed as red, green and blue bytes, so RED
        // becomes 0xFF0000.
        ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                data.setPixel(x, y, data.palette.getPixel(rgb));
            }
        }
        if (transparentAt != null) {
            // Pure green marks transparency; the colours the tests paint are red, blue and black,
            // so the marker never clashes with them.
            data.transparentPixel = 0x00FF00;
            data.setPixel(transparentAt.x, transparentAt.y, 0x00FF00);
        }
        return data;
    }

    /** @return the colour of a pixel, or null where it is transparent */
    private static RGB rgb(ImageData data, int x, int y) {
        // A zero alpha counts as transparent and gives null; any other pixel is mapped back
        // through the palette to its colour.
        return data.getAlpha(x, y) == 0 ? null : data.palette.getRGB(data.getPixel(x, y));
    }

    @Test
    void swtUtilsMeasureLayOutAndOrderTabs() {
        inShell(shell -> {
            shell.setLayout(new GridLayout(3, false));
            Text a = new Text(shell, SWT.BORDER), b = new Text(shell, SWT.BORDER), c = new Text(shell, SWT.BORDER);
            // The maximum width for 4 characters is expected to equal the measured width of
            // "XXXX".
            assertEquals(SWTUtils.getExpectedTextWidth(a, "XXXX"), SWTUtils.getMaximumTextWidth(a, 4));

            // Added one at a time, the texts end up in their creation order a, b, c, not in the
            // order of the calls.
            SWTUtils.addToTabList(shell, c);
            assertArrayEquals(new Control[] { c }, shell.getTabList());
            SWTUtils.addToTabList(shell, a);
            SWTUtils.addToTabList(shell, b);
            assertArrayEquals(new Control[] { a, b, c }, shell.getTabList());

            shell.setSize(200, 100);
            SWTUtils.centerShell(shell);
            Rectangle screen = Gui.display().getBounds();
            // The shell is centred on the display with integer division; for a 1920x1080 display
            // the expected location is (860, 490).
            assertEquals(new Point((screen.width - 200) / 2, (screen.height - 100) / 2), shell.getLocation());

            ScrolledComposite scrolled = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
            Composite content = new Composite(scrolled, SWT.NONE);
            content.setLayout(new GridLayout());
            new Label(content, SWT.NONE).setText("a label wider than the scrolled composite");
            scrolled.setContent(content);
            // The horizontal increment is 5 and the vertical increment is 7.
            SWTUtils.fixScrolledComposite(scrolled, 5, 7);
            shell.open();
            // After the shell opens, the minimum size is expected to equal the content's preferred
            // size.
            assertEquals(content.computeSize(SWT.DEFAULT, SWT.DEFAULT),
                    new Point(scrolled.getMinWidth(), scrolled.getMinHeight()));
            scrolled.setSize(60, 80);
            flush(); // the increments are set after the resize
            assertEquals(7, scrolled.getVerticalBar().getIncrement());
            assertEquals(5, scrolled.getHorizontalBar().getIncrement());
            // The page increment is the client height less one vertical step; for example, a
            // client area 70 high gives 63.
            assertEquals(scrolled.getClientArea().height - 7, scrolled.getVerticalBar().getPageIncrement());
        });
    }

    @Test
    void imagesAreCombinedAndOverlaid() {
        run(() -> {
            Image red = new Image(Gui.display(), data(4, 4, RED, null));
            // The 2x2 blue image has its transparent marker at its top-left corner.
            Image blue = new Image(Gui.display(), data(2, 2, BLUE, new Point(0, 0)));
            // blue's transparent corner lands on red, its other pixels cover red and widen the image
            ImageData combined = ImageUtils.combineImages(red, blue, 3, 1).getImageData();
            // At offset (3,1), blue covers columns 3 to 4 and rows 1 to 2, so the width is max(4,
            // 3+2) = 5 and the height is max(4, 1+2) = 4. Pixel (3,1) is blue's transparent
            // corner, so red shows through; (4,0) lies outside both images and is transparent.
            assertEquals(new Point(5, 4), new Point(combined.width, combined.height));
            assertEquals(RED, rgb(combined, 0, 0));
            assertEquals(RED, rgb(combined, 3, 1));
            assertEquals(BLUE, rgb(combined, 4, 1));
            assertNull(rgb(combined, 4, 0));
            // black is kept
            Image black = new Image(Gui.display(), data(2, 2, new RGB(0, 0, 0), null));
            // A black pixel of the second image still covers red; black is not treated as
            // transparent.
            assertEquals(new RGB(0, 0, 0), rgb(ImageUtils.combineImages(red, black, 1, 1).getImageData(), 1, 1));
            // negative offsets move the first image instead
            combined = ImageUtils.combineImages(red, blue, -1, 0).getImageData();
            // With dx -1, red starts at column 1 and blue at the origin. Pixel (0,0) is blue's
            // transparent corner with nothing beneath it, and red's last pixel lands at (4,3).
            assertNull(rgb(combined, 0, 0));
            assertEquals(BLUE, rgb(combined, 1, 0));
            assertEquals(RED, rgb(combined, 4, 3));

            Image base = new Image(Gui.display(), data(16, 16, RED, null));
            ImageDescriptor overlay = ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data(4, 4, BLUE, null) : null);
            ImageData shown = new OverlayImageIcon(base, overlay, OverlayImageIcon.BOTTOM_RIGHT).createImage().getImageData();
            // A 4x4 overlay at the bottom right of a 16x16 base covers columns and rows 12 to 15,
            // so (12,12) is blue and (11,15), one column to the left, stays red.
            assertEquals(BLUE, rgb(shown, 12, 12));
            assertEquals(RED, rgb(shown, 11, 15));
            // an overlay larger than the base is left out
            ImageDescriptor large = ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data(20, 20, BLUE, null) : null);
            // A 20x20 overlay on the 16x16 base is expected to be left out entirely, so the
            // top-left pixel is still red.
            assertEquals(RED, rgb(new OverlayImageIcon(base, large, OverlayImageIcon.TOP_LEFT).createImage().getImageData(), 0, 0));
        });

        // the import-info overlays named for the state switch icon are icons of the bundle
        assertEquals(ImportInfo.CALC, ImportInfo.get("@CALC"));
        assertEquals(ImportInfo.IMPORT, ImportInfo.get("file.xdm"));
        for (ImportInfo info : ImportInfo.values()) {
            // Every ImportInfo value, and the null case with the flag set, must name a file under
            // icons/ in the plug-in's bundle.
            assertNotNull(Platform.getBundle(PlugInLib2.ID).getEntry("icons/" + ImageUtils.getImportInfoOverlayIcon(info, false)));
        }
        assertNotNull(Platform.getBundle(PlugInLib2.ID).getEntry("icons/" + ImageUtils.getImportInfoOverlayIcon(null, true)));
    }

    @Test
    void mementoHandlerRestoresSashesAndShells() {
        run(() -> {
            Rectangle area = Gui.display().getClientArea();
            // Carries the weights read back in round 0 into round 1, which compares the restored
            // sash against them.
            int[] weights = null;
            for (int round = 0; round < 2; round++) {
                Shell shell = new Shell(Gui.display());
                SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
                new Label(sash, SWT.NONE);
                new Label(sash, SWT.NONE);
                // Both rounds use the same name, so round 1 reads what round 0 saved.
                MementoHandler handler = new MementoHandler(PlugInLib2.getDefault(), "SwtUtilsHostTest");
                handler.addControl("sash", new MementoHandler.SashFormWrapper(sash, new int[] { 30, 70 }));
                handler.addControl("shell", new MementoHandler.ShellWrapper(shell, 300, 200, 10, 20));
                if (round == 0) {
                    // nothing stored yet: the defaults
                    weights = sash.getWeights();
                    // The default 30/70 split is compared as a rounded percentage, since the sash
                    // may hold scaled weights.
                    assertEquals(30, Math.round(100f * weights[0] / (weights[0] + weights[1])));
                    assertEquals(new Rectangle(10, 20, 300, 200), shell.getBounds());
                    sash.setWeights(new int[] { 60, 40 });
                    // The weights are read back after setting, because round 1 compares with what
                    // the sash actually holds.
                    weights = sash.getWeights();
                    // The x leaves 220 of the 320 pixels beyond the right edge, and the y lies 300
                    // pixels above the top.
                    shell.setBounds(area.x + area.width - 100, area.y - 300, 320, 210);
                    handler.save();
                } else {
                    // a stored place beyond the right and top edges is moved in
                    assertArrayEquals(weights, sash.getWeights());
                    // Restoring is expected to pull the shell in to x = right edge - 320, so that
                    // its whole width fits, and up to the top of the area, keeping the size
                    // 320x210.
                    assertEquals(new Rectangle(area.x + area.width - 320, area.y, 320, 210), shell.getBounds());
                }
                shell.dispose();
            }
        });
    }

    /** @return what the bar paints on a 102x30 image */
    private static ImageData paint(SolidLineProgressBar bar) {
        // One border pixel on each side of the 102 columns leaves exactly 100 pixels to fill.
        Image image = new Image(Gui.display(), 102, 30);
        Event paint = new Event();
        paint.gc = new GC(image);
        // Sending Paint with the image's GC makes the bar draw into the image without being shown
        // on screen.
        bar.notifyListeners(SWT.Paint, paint);
        paint.gc.dispose();
        ImageData shown = image.getImageData();
        // The image is disposed after its data is copied out; the returned ImageData does not
        // depend on it.
        image.dispose();
        return shown;
    }

    @Test
    void solidLineProgressBarPaintsItsShare() {
        inShell(shell -> {
            SolidLineProgressBar bar = new SolidLineProgressBar(shell, SWT.NONE);
            bar.setBounds(0, 0, 102, 30);
            bar.setMaximum(200);
            // A selection of 250 above the maximum of 200 is clamped to 200, and a minimum of 201
            // above the maximum is rejected.
            bar.setSelection(250);
            assertEquals(200, bar.getSelection());
            bar.setSelection(50);
            assertThrows(IllegalArgumentException.class, () -> bar.setMinimum(201));
            bar.setColorBorder(Gui.display().getSystemColor(SWT.COLOR_BLACK));
            bar.setForeground(Gui.display().getSystemColor(SWT.COLOR_RED));
            bar.setBackground(Gui.display().getSystemColor(SWT.COLOR_WHITE));

            ImageData shown = paint(bar);
            // border, then 50 of 200 of the 100 pixels inside it filled, the rest background, 24 pixels high
            assertEquals(new RGB(0, 0, 0), rgb(shown, 0, 0));
            // 50 of 200 is a quarter of 100 pixels, so columns 1 to 25 are red and column 26 is
            // background; row 23 is the bottom border line.
            assertEquals(RED, rgb(shown, 1, 1));
            assertEquals(RED, rgb(shown, 25, 22));
            assertEquals(new RGB(255, 255, 255), rgb(shown, 26, 1));
            assertEquals(new RGB(0, 0, 0), rgb(shown, 50, 23));
            // the share counts from the minimum: 100 of 50..150 fills half
            bar.setMaximum(150);
            bar.setMinimum(50);
            bar.setSelection(100);
            shown = paint(bar);
            // (100-50)/(150-50) is a half, so columns 1 to 50 are red and column 51 is white.
            assertEquals(RED, rgb(shown, 50, 1));
            assertEquals(new RGB(255, 255, 255), rgb(shown, 51, 1));
            // a lower maximum lowers the selection too: the fill stays inside the border
            bar.setMaximum(80);
            assertEquals(80, bar.getSelection());
            // With the selection clamped to the maximum of 80, the fill spans all 100 inner
            // pixels, and column 101 is still the black border.
            assertEquals(new RGB(0, 0, 0), rgb(paint(bar), 101, 1));
        });
    }

    @Test
    void styledLabelShowsFormatsAndTooltips() {
        inShell(shell -> {
            Composite narrow = new Composite(shell, SWT.NONE);
            narrow.setSize(10, 50);
            // Inside the "|" delimiters, \b starts bold, \r starts red and \E ends a run; the
            // delimiters and codes are not shown.
            String formatted = "|a \\bBOLD\\E and \\rRED\\E|";
            StyledLabel label = new StyledLabel(narrow, null, formatted);
            StyledText text = (StyledText) label.getControl();
            assertEquals("a BOLD and RED", label.getPlainText());
            assertEquals(formatted, label.getText());
            StyleRange[] ranges = text.getStyleRanges();
            assertEquals(2, ranges.length);
            // "a " is 2 characters, so BOLD starts at 2 with length 4; "a BOLD and " is 11
            // characters, so RED starts at 11 with length 3.
            assertEquals(new Point(2, 4), new Point(ranges[0].start, ranges[0].length));
            assertEquals(SWT.BOLD, ranges[0].fontStyle);
            assertEquals(new Point(11, 3), new Point(ranges[1].start, ranges[1].length));
            assertEquals(Colors.COLOR_ERROR, ranges[1].foreground.getRGB());
            // too wide for its parent: the whole text as tooltip
            assertEquals("a BOLD and RED", text.getToolTipText());

            // Once the parent is wide enough for the text, the next setText leaves the tooltip
            // null.
            narrow.setSize(1000, 50);
            // On a label created as styled, setText formats even without the delimiters: \i gives
            // italic.
            label.setText("x \\iit\\E");
            assertEquals("x it", text.getText());
            assertEquals(SWT.ITALIC, text.getStyleRanges()[0].fontStyle);
            assertNull(text.getToolTipText());
            // a path ending with a backslash
            label.setText("dir\\");
            assertEquals("dir", text.getText());

            // without the "|" delimiters: a plain text showing the codes
            StyledLabel plain = new StyledLabel(narrow, null, "p \\bq\\E");
            // A label created from a text without delimiters uses a plain Text control and shows
            // the codes literally.
            assertEquals("p \\bq\\E", ((Text) plain.getControl()).getText());
        });
    }
}
