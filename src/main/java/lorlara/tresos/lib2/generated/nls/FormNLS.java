/*
 * Gives typed static accessors for the FormNLS message bundle used by the form widgets. The static
 * initializer registers the short bundle name with ResourceHandler, mapped to the same name under
 * the generated resources package and tied to this class's loader. Each entry then has a key
 * constant and two argument-free accessors that pass bundle name, loader and key to the inherited
 * NLS lookups: the plain-named one to getLocalizedMessage, the NONLS_ one to getMessage. Two DUMMY
 * helpers at the end join values into text without consulting the bundle.
 */
package lorlara.tresos.lib2.generated.nls;

import lorlara.tresos.lib2.nls.NLS;
import lorlara.tresos.lib2.util.ResourceHandler;

// generated class, don't edit!!!

public class FormNLS
	extends NLS
{
	private static final String RESOURCE_BUNDLE = "FormNLS";
	
	static {
		// Runs once at class initialization. Since every accessor lives in this class, any first
		// call triggers it, so the bundle is known to ResourceHandler before a lookup needs it.
		ResourceHandler.registerResourceBundle(
			RESOURCE_BUNDLE,
			"lorlara.tresos.lib2.generated.resources" + "." + RESOURCE_BUNDLE,
			FormNLS.class.getClassLoader());
	}
	/**
	 * Each ID_ constant's value is exactly its own name without the prefix, and that string is the
	 * key looked up in the bundle, so renaming the constant alone leaves the lookup unchanged,
	 * while changing the string needs a matching bundle entry.
	 */
	public static final String ID_ACTION_DISABLE_AUTODISPLAY = "ACTION_DISABLE_AUTODISPLAY";
	
	/**
	 * No message arguments are passed, only bundle name, loader and key; it is the same call every
	 * plain accessor in this class makes with its own key.
	 */
	public static final String ACTION_DISABLE_AUTODISPLAY() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_DISABLE_AUTODISPLAY);
	}
	
	/**
	 * Same bundle, loader and key as the accessor above, but routed to getMessage instead of
	 * getLocalizedMessage.
	 */
	public static final String NONLS_ACTION_DISABLE_AUTODISPLAY() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_DISABLE_AUTODISPLAY);
	}
	
	/**
	 * The four ACTION_AUTODISPLAY_ entries share one shape and differ only in their key string.
	 */
	public static final String ID_ACTION_AUTODISPLAY_HEX = "ACTION_AUTODISPLAY_HEX";
	
	public static final String ACTION_AUTODISPLAY_HEX() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_AUTODISPLAY_HEX);
	}
	
	public static final String NONLS_ACTION_AUTODISPLAY_HEX() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_AUTODISPLAY_HEX);
	}
	
	public static final String ID_ACTION_AUTODISPLAY_DEC = "ACTION_AUTODISPLAY_DEC";
	
	public static final String ACTION_AUTODISPLAY_DEC() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_AUTODISPLAY_DEC);
	}
	
	public static final String NONLS_ACTION_AUTODISPLAY_DEC() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_AUTODISPLAY_DEC);
	}
	
	public static final String ID_ACTION_AUTODISPLAY_OCT = "ACTION_AUTODISPLAY_OCT";
	
	public static final String ACTION_AUTODISPLAY_OCT() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_AUTODISPLAY_OCT);
	}
	
	public static final String NONLS_ACTION_AUTODISPLAY_OCT() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_AUTODISPLAY_OCT);
	}
	
	public static final String ID_ACTION_AUTODISPLAY_BIN = "ACTION_AUTODISPLAY_BIN";
	
	public static final String ACTION_AUTODISPLAY_BIN() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_AUTODISPLAY_BIN);
	}
	
	public static final String NONLS_ACTION_AUTODISPLAY_BIN() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_AUTODISPLAY_BIN);
	}
	
	public static final String ID_ACTION_SHOW_SEPARATORS = "ACTION_SHOW_SEPARATORS";
	
	public static final String ACTION_SHOW_SEPARATORS() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_SHOW_SEPARATORS);
	}
	
	public static final String NONLS_ACTION_SHOW_SEPARATORS() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ACTION_SHOW_SEPARATORS);
	}
	
	/**
	 * The MENU_ and ENTRY_ keys follow the same pair pattern; none of them takes arguments.
	 */
	public static final String ID_MENU_GO_TO = "MENU_GO_TO";
	
	public static final String MENU_GO_TO() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_MENU_GO_TO);
	}
	
	public static final String NONLS_MENU_GO_TO() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_MENU_GO_TO);
	}
	
	public static final String ID_MENU_LIST_REFERENCEABLES = "MENU_LIST_REFERENCEABLES";
	
	public static final String MENU_LIST_REFERENCEABLES() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_MENU_LIST_REFERENCEABLES);
	}
	
	public static final String NONLS_MENU_LIST_REFERENCEABLES() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_MENU_LIST_REFERENCEABLES);
	}
	
	public static final String ID_ENTRY_MENU_TOOLTIP = "ENTRY_MENU_TOOLTIP";
	
	public static final String ENTRY_MENU_TOOLTIP() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ENTRY_MENU_TOOLTIP);
	}
	
	public static final String NONLS_ENTRY_MENU_TOOLTIP() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_ENTRY_MENU_TOOLTIP);
	}
	
	public static final String ID_TOOLTIP_ICON_CHECKBOX = "TOOLTIP_ICON_CHECKBOX";
	
	public static final String TOOLTIP_ICON_CHECKBOX() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TOOLTIP_ICON_CHECKBOX);
	}
	
	public static final String NONLS_TOOLTIP_ICON_CHECKBOX() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TOOLTIP_ICON_CHECKBOX);
	}
	
	/**
	 * The TEXT_ entries from here to the end of the key list also take no arguments.
	 */
	public static final String ID_TEXT_CALCULATE = "TEXT_CALCULATE";
	
	public static final String TEXT_CALCULATE() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_CALCULATE);
	}
	
	public static final String NONLS_TEXT_CALCULATE() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_CALCULATE);
	}
	
	public static final String ID_TEXT_DEFAULT = "TEXT_DEFAULT";
	
	public static final String TEXT_DEFAULT() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_DEFAULT);
	}
	
	public static final String NONLS_TEXT_DEFAULT() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_DEFAULT);
	}
	
	public static final String ID_TEXT_EDIT = "TEXT_EDIT";
	
	public static final String TEXT_EDIT() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_EDIT);
	}
	
	public static final String NONLS_TEXT_EDIT() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_EDIT);
	}
	
	public static final String ID_TEXT_NODEFAULT = "TEXT_NODEFAULT";
	
	public static final String TEXT_NODEFAULT() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_NODEFAULT);
	}
	
	public static final String NONLS_TEXT_NODEFAULT() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_NODEFAULT);
	}
	
	public static final String ID_TEXT_AUTOCALCULATE = "TEXT_AUTOCALCULATE";
	
	public static final String TEXT_AUTOCALCULATE() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_AUTOCALCULATE);
	}
	
	public static final String NONLS_TEXT_AUTOCALCULATE() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_AUTOCALCULATE);
	}
	
	public static final String ID_TEXT_DISABLE = "TEXT_DISABLE";
	
	public static final String TEXT_DISABLE() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_DISABLE);
	}
	
	public static final String NONLS_TEXT_DISABLE() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_DISABLE);
	}
	
	public static final String ID_TEXT_ENABLE = "TEXT_ENABLE";
	
	public static final String TEXT_ENABLE() {
		return getLocalizedMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_ENABLE);
	}
	
	public static final String NONLS_TEXT_ENABLE() {
		return getMessage(RESOURCE_BUNDLE, FormNLS.class.getClassLoader(), ID_TEXT_ENABLE);
	}
	
	/**
	 * Returns arg.toString() unchanged and consults no bundle; a null arg throws
	 * NullPointerException.
	 */
	public static final String DUMMY(
		Object arg)
	{
		return arg.toString();
	}

	/**
	 * Joins each argument's toString() with ", ": no arguments give "", ("x", 2) gives "x, 2". A
	 * null element, or a null array, throws NullPointerException.
	 */
	public static final String DUMMY(
			Object ... args)
	{
		StringBuffer result = new StringBuffer();
		if (args.length>0) {
			result.append(args[0].toString());
			for (int i=1; i<args.length; i++) {
				result.append(", ");
				result.append(args[i].toString());
			}
		}
		return result.toString();		
	}

}
