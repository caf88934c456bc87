package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.util.swt.UI;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

/**
 * Color provider class.
 * Supplies default colors.
 */
public class Colors
{
	/** Color for error texts */
	public static final RGB COLOR_ERROR = new RGB(255, 50, 50);
	/** Color key for error texts */
	public static final String KEY_ERROR = "error";
	/** Color for warning texts */
	public static final RGB COLOR_WARNING = new RGB(180, 180, 0);
	/** Color key for warning texts */
	public static final String KEY_WARNING = "warm";
	/** Color for modified values */
	public static final RGB COLOR_MODIFIED = new RGB(0, 0, 180);
	/** Color for modified values */
	public static final String KEY_MODIFIED = "mod";
	/** Color for freshly created values */
	public static final RGB COLOR_DIRTY = new RGB(0, 200, 200);
	/** Color for freshly created values */
	public static final String KEY_DIRTY = "dirt";
	/** Color for background of active text fields */
	public static final String KEY_ACTIVE_BG = "actbg";
	public static final RGB COLOR_ACTIVE_BG = new RGB(255, 255, 255);
	/** Color for active text */
	public static final String KEY_ACTIVE = "act";
	public static final RGB COLOR_ACTIVE = new RGB(0, 0, 0);
	/** Color for background of inactive, but at least some what recognizable fields */
	public static final String KEY_INACTIVE_BG = "inactbg";
	public static final RGB COLOR_INACTIVE_BG = new RGB(220, 220, 220);
	/** Color for background of inactive fields that are very dark */
	public static final String KEY_INACTIVE_DARK_BG = "inactdrkbg";
	public static final RGB COLOR_INACTIVE_DARK_BG = new RGB(128, 128, 128);
	/** Color for inactive text */
	public static final String KEY_INACTIVE = "inact";
	public static final RGB COLOR_INACTIVE = new RGB(100, 100, 100);
	/** Color for texts in disabled widgets */
	public static final String KEY_DISABLED = "disabled";
	public static final RGB COLOR_DISABLED = new RGB(196, 196, 196);
	/** Color for background of selected text fields */
	public static final String KEY_SELECTED_BG = "selbg";
	public static final RGB COLOR_SELECTED_BG = new RGB(225, 225, 255);	
	/** Color for background of focused, but not selected text fields e.g. in tables */
	public static final String KEY_INACTIVE_SELECTED_BG = "inactselbg";
	public static final RGB COLOR_INACTIVE_SELECTED_BG = new RGB(230, 230, 200);	

	
	/** Color registries per display */
	private static Map<Display, FormColors> s_formColors = null;
	

	/** Global color registry, keyed by RGB value */
	private static ColorRegistry s_colorRegistry = null;


	/**
	 * Gets a color object or create one.
	 * 
	 * @param display Display to which this color is related.
	 * @param key Key of the color object. A predefined key can be used here or any other one of your choice.
	 * @param color RGB color value to be used, if color object does not exist yet.
	 * @return The color object.
	 */
	public static Color getColor(Display display, String key, RGB color)
	{
		// The components are read from color, so it must not be null.
		return getColor(display, key, color.red, color.green, color.blue);
	}	
	
	/**
	 * Gets a color object or create one.
	 * 
	 * @param display Display to which this color is related.
	 * @param key Key of the color object. A predefined key can be used here or any other one of your choice.
	 * @param red Red part of the RGB color value.
	 * @param green Green part of the RGB color value.
	 * @param blue Blue part of the RGB color value.
	 * @return The color object.
	 */
	public static Color getColor(Display display, String key, int red, int green, int blue)
	{
		// Lookup is by key alone: once a color exists under a key, later calls return it and
		// ignore the given components, so getColor(d, "error", 0, 0, 0) after COLOR_ERROR was
		// registered still yields 255, 50, 50.
		FormColors formColors = getFormColors(display);
		Color c = formColors.getColor(key);

		if(c == null)
			c = formColors.createColor(key, red, green, blue);

		return c;
	}

	/**
	 * Gets global form colors for the given display.
	 * The color objects are associated with the display.
	 * Color objects are created automatically on demand and are reused by all consumers of this class.
	 * They must not be disposed, because they will be disposed automatically when the display disposes.
	 * 
	 * @param display The display to get color objects for.
	 * @return the form colors object for the given display.
	 */
	public static FormColors getFormColors(Display display)
	{
		// Created lazily without locking. Entries are never removed, so each display keeps one
		// FormColors for as long as this class is loaded.
		if(s_formColors == null)
			s_formColors = new HashMap<Display, FormColors>();

		FormColors formColors = s_formColors.get(display);
		if(formColors == null)
		{
			formColors = new FormColors(display);
			s_formColors.put(display, formColors);
		}

		return formColors;
	}
	

	/**
	 * Gets the color equivalent to the given RGB values.
	 * Reuses the color registry, so creates the same color
	 * only once. Colors can/should not be disposed, since 
	 * they will be managed by the color registry as long as
	 * the application is running.
	 * 
	 * @param r Red color component.
	 * @param g Green color component.
	 * @param b Blue color component.
	 * @return The color.
	 * @throws SWTException Error creating the color.
	 */
	public static Color getColor(int r, int g, int b)
		throws SWTException
	{
		// The RGB constructor rejects components outside 0 to 255 with an IllegalArgumentException
		// before the registry is touched.
		RGB rgb = new RGB(r, g, b);
		
		return getColor(rgb);
	}

	/**
	 * Gets the color equivalent to the given RGB value.
	 * Reuses the color registry, so creates the same color
	 * only once. Colors can/should not be disposed, since 
	 * they will be managed by the color registry as long as
	 * the application is running.
	 * 
	 * @param rgb The RGB value to get the color for.
	 * @return The color, or null if no display is available.
	 */
	public static Color getColor(RGB rgb)
	{
		// The registry is bound to the display found on the first successful call. With no
		// display, null is returned and creation is retried on the next call.
		if(s_colorRegistry == null)
		{
			Display display = UI.getDisplay();
			if(display == null)
			  return null;
			
			s_colorRegistry = new ColorRegistry(display);
		}
		
		// Equal RGB values give the same key, for example "RGB {255, 50, 50}", so each distinct
		// value creates one color.
		String key = rgb.toString();
		Color color = s_colorRegistry.get(key);
		// A disposed color is replaced: putting the descriptor again makes the registry hand out a
		// new Color on the next get.
		if((color == null) || color.isDisposed())
		{
			s_colorRegistry.put(key, rgb);
			color = s_colorRegistry.get(key);
		}
			
		return color;
	}	
}
