package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.util.swt.UI;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Provides fonts from a font registry. The registry is used to ensure that
 * each process 'loads' a font at most one time. If there is no active
 * Display, fonts cannot be created and the default font is returned.
 */
public class Fonts {

    // The font registry, created lazily for the current display
    private static FontRegistry s_registry = null;
    
    // Names of commonly used fonts:
    public static final String NAME_CALIBRI = "Calibri";
    public static final String NAME_ARIAL = "Arial";
    public static final String NAME_COURIER = "Courier";
    public static final String DEFAULT_NAME = NAME_ARIAL;
    /**
     * DEFAULT is created by getFont during class initialization, so s_registry must stay declared
     * above it: an initializer placed below would reset a registry created while DEFAULT is built.
     * With no display at that time, getFont falls back to DEFAULT itself, which is still null, so
     * DEFAULT stays null.
     */
    public static final int DEFAULT_SIZE = 10;
    // Default format is non-bold with 10 points
    public static final Font DEFAULT = getFont(DEFAULT_NAME, DEFAULT_SIZE, SWT.NORMAL);

    /**
     * Adds a new font to the font registry unless a font with the given
     * symbolic name is already registered.
     *
     * <P>It does not throw an exception if there is no active display,
     * i.e., if there is no window open.</P>
     *
     * @param symbolicName name of the font
     * @param fontData contains styles and information about font
     */
    public static void addFont(String symbolicName, FontData[] fontData) {
        FontRegistry reg = getFontRegistry();
        if (reg == null)
            return;

        // The first registration of a symbolic name wins; later font data for that name is
        // ignored.
        if (reg.hasValueFor(symbolicName))
            return;
        reg.put(symbolicName, fontData);
    }


    /**
     * Gets a font given a name and a height, specified in printer's points (1/72
     * of an inch).
     * @param name name of the font
     * @param height height of the font in printer's points
     * @return Font
     */
    public static Font getFont(String name, int height){

    	return getFont(name,height, SWT.NORMAL);
    }

    
    /**
     * Gets a font given a name and a height, specified in printer's points (1/72
     * of an inch).
     * @param name name of the font
     * @param height height of the font in printer's points
     * @param style style of font (SWT.NORMAL or SWT.BOLD)
     * @return Font
     */
    public static Font getFont(String name, int height, int style) {

        if (name == null || name.length() == 0)
            return DEFAULT;

        // Name, height and style form the key, e.g. "Arial_10_0" for normal and "Arial_10_1" for
        // bold (SWT.BOLD is 1), so each combination is registered once.
        String symbolicName = name + "_" + Integer.toString(height) + "_" + Integer.toString(style);

        Font font = getFont(symbolicName);

        // A miss registers the font data and reads it back. Without a display both reads give null
        // and DEFAULT is returned.
        if (font == null) {
            addFont(symbolicName, new FontData[]{new FontData(name, height, style)} );
            font = getFont(symbolicName);
        }

        if (font != null)
            return font;
        else
            return DEFAULT;
    }


    /**
     * Gets a font given a symbolic name.
     */
    public static Font getFont(String symbolicName) {
        FontRegistry reg = getFontRegistry();
        if (reg == null)
            return null;

        if (!reg.hasValueFor(symbolicName))
            return null;
        return reg.get(symbolicName);
    }


    /**
     * Returns the font registry. Possibly returns <I>null</I> if there is no
     * active display, i.e., if there is no window open (this case is handled
     * gracefully elsewhere).
     */
    private static FontRegistry getFontRegistry() {

        // The registry is bound to the first display found and kept from then on. Until a display
        // exists, every call retries.
        if (s_registry == null){
            if (UI.getDisplay() == null)
                return null;
            s_registry = new FontRegistry(UI.getDisplay());
        }
        return s_registry;
    }
}
