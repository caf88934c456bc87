package lorlara.tresos.lib2.util.converters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between the text of floating point values and their data form, which is the text
 * {@link Double#toString(double)} gives, e.g. "1500.0", "1.5E-7", "Infinity" or "NaN".
 */
public class FloatValues {

	/** The separator put between groups of three digits for display. */
	private static final char SEPARATOR = '\'';

	/**
	 * Decimal floating point text with optional sign, fraction and exponent, e.g. "-1", "1.",
	 * ".5" or "2.5e-3", or "NaN" or a signed "Infinity".
	 */
	private static final Pattern PATTERN_FLOATING_POINT = Pattern
			.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?|[+-]?Infinity|NaN"); //$NON-NLS-1$

	/** The sign and integer digits at the start of a value. */
	private static final Pattern PATTERN_INTEGER_PART = Pattern.compile("^([+-]?)(\\d+)"); //$NON-NLS-1$

	private FloatValues() {
	}

	/**
	 * @return true if value is decimal floating point text, see {@link #toFloatingPoint(String)}
	 */
	public static boolean isFloatingPoint(String value) {
		return PATTERN_FLOATING_POINT.matcher(value).matches();
	}

	/**
	 * Converts decimal floating point text, e.g. "1.50" or "15e-1", into the data form, here
	 * "1.5".
	 *
	 * @throws NumberFormatException if value is not decimal floating point text
	 */
	public static String toFloatingPoint(String value) {
		if (!isFloatingPoint(value)) {
			throw new NumberFormatException("Not a floating point value: " + value); //$NON-NLS-1$
		}
		return String.valueOf(Double.parseDouble(value));
	}

	/**
	 * Converts a value in data form into text for display. With addSeparators the integer digits
	 * are grouped by three with apostrophes, e.g. "-1234567.5" gives "-1'234'567.5". Otherwise,
	 * or for text that is no floating point value, value is returned unchanged.
	 */
	public static String fromFloatingPoint(String value, boolean addSeparators) {
		if (!addSeparators || !isFloatingPoint(value)) {
			return value;
		}
		Matcher matcher = PATTERN_INTEGER_PART.matcher(value);
		if (!matcher.find()) {
			return value;
		}
		String digits = matcher.group(2);
		StringBuilder grouped = new StringBuilder(matcher.group(1));
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				grouped.append(SEPARATOR);
			}
			grouped.append(digits.charAt(i));
		}
		return grouped.append(value.substring(matcher.end())).toString();
	}
}
