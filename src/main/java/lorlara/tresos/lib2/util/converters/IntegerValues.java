package lorlara.tresos.lib2.util.converters;

/**
 * Converts strings to integer values.
 */
public class IntegerValues {

	private IntegerValues() {
	}

	/**
	 * Reads an integer as typed, ignoring surrounding whitespace: decimal ("42", "-42"),
	 * hexadecimal ("0x2A", "#2A"), octal ("052") or binary ("0b101010"), each with an optional
	 * sign.
	 *
	 * @throws NumberFormatException if value is no such integer or does not fit into a long
	 */
	public static long toInteger(String value) {
		String text = value.trim();
		int signLength = text.startsWith("-") || text.startsWith("+") ? 1 : 0; //$NON-NLS-1$ //$NON-NLS-2$
		if (text.regionMatches(true, signLength, "0b", 0, 2)) { //$NON-NLS-1$
			return Long.parseLong(text.substring(0, signLength) + text.substring(signLength + 2), 2);
		}
		return Long.decode(text);
	}
}
