package lorlara.tresos.lib2.util.converters;

/**
 * Converts strings to boolean values.
 */
public class BooleanValues {

	private BooleanValues() {
	}

	/**
	 * Reads "true" or "false", ignoring surrounding whitespace.
	 *
	 * @param value the text to read
	 * @param caseSensitive if false, the case of value is ignored, so "TRUE" counts as well
	 * @param defaultValue returned for any other text, or for null
	 * @return the boolean value of value
	 */
	public static boolean toBoolean(String value, boolean caseSensitive, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		String text = caseSensitive ? value.trim() : value.trim().toLowerCase();
		if ("true".equals(text)) { //$NON-NLS-1$
			return true;
		}
		if ("false".equals(text)) { //$NON-NLS-1$
			return false;
		}
		return defaultValue;
	}
}
