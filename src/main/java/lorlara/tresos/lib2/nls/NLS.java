package lorlara.tresos.lib2.nls;

import lorlara.tresos.lib2.util.ResourceHandler;

/**
 * Base of the generated NLS classes. Each of them registers its bundle with
 * {@link ResourceHandler#registerResourceBundle(String, String, ClassLoader)} and reads its texts
 * through the two lookups below: the localized one and the non-localized one (for the NONLS_
 * variants, e.g. for log files).
 */
public class NLS {

	/**
	 * Returns the text of the default locale.
	 *
	 * @param bundle the name the bundle was registered under
	 * @param classLoader the loader of the calling NLS class, the one it registered the bundle with
	 * @param key the key of the text
	 * @param args the arguments replacing <code>{0}</code>, <code>{1}</code>...
	 * @return the formatted text, or "!key!" if there is none
	 */
	protected static String getLocalizedMessage(String bundle, ClassLoader classLoader, String key, Object... args) {
		return ResourceHandler.getMessage(bundle, key, true, args);
	}

	/**
	 * Returns the non-localized text, i.e. the one of the root bundle.
	 *
	 * @param bundle the name the bundle was registered under
	 * @param classLoader the loader of the calling NLS class, the one it registered the bundle with
	 * @param key the key of the text
	 * @param args the arguments replacing <code>{0}</code>, <code>{1}</code>...
	 * @return the formatted text, or "!key!" if there is none
	 */
	protected static String getMessage(String bundle, ClassLoader classLoader, String key, Object... args) {
		return ResourceHandler.getMessage(bundle, key, false, args);
	}
}
