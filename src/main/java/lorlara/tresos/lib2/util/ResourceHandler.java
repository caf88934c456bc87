package lorlara.tresos.lib2.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the resource bundles behind the NLS classes and the operation statuses. A bundle is
 * registered under a short name together with its base name and the class loader that can load
 * it; its texts are then looked up by that name and a key.
 */
public class ResourceHandler {

	/** registration name -> (base name, class loader) */
	private static final Map<String, Pair<String, ClassLoader>> s_bundles = new ConcurrentHashMap<String, Pair<String, ClassLoader>>();

	/**
	 * Registers a resource bundle under a name. Registering a name again replaces the earlier
	 * registration.
	 *
	 * @param name the name the bundle is looked up by, e.g. "Lib2NLS"
	 * @param baseName the base name of the bundle, e.g.
	 *            "lorlara.tresos.lib2.generated.resources.Lib2NLS"
	 * @param classLoader the class loader that loads the bundle
	 */
	public static void registerResourceBundle(String name, String baseName, ClassLoader classLoader) {
		s_bundles.put(name, new Pair<String, ClassLoader>(baseName, classLoader));
	}

	/**
	 * Returns the text stored under a key of a registered bundle, formatted with
	 * {@link MessageFormat} (so <code>{0}</code>... are replaced by the arguments and a single quote
	 * has to be written as two).
	 *
	 * @param name the name the bundle was registered under
	 * @param key the key of the text
	 * @param localized <code>true</code> for the text of the default locale, <code>false</code> for
	 *            the non-localized text of the root bundle
	 * @param args the arguments of the text
	 * @return the formatted text, or "!key!" followed by the arguments if the bundle or the key is
	 *         unknown
	 */
	public static String getMessage(String name, String key, boolean localized, Object... args) {
		Locale locale = localized ? Locale.getDefault() : Locale.ROOT;
		Pair<String, ClassLoader> bundle = s_bundles.get(name);
		try {
			if (bundle != null) {
				String pattern = ResourceBundle.getBundle(bundle.getFirst(), locale, bundle.getLast()).getString(key);
				return new MessageFormat(pattern, locale).format(args);
			}
		} catch (MissingResourceException e) {
			// reported as a missing text below
		}
		return "!" + key + "!" + (args.length > 0 ? " " + Arrays.toString(args) : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
