package lorlara.tresos.lib2.util;

import java.util.regex.Matcher;

/**
 * Static helpers for splitting, counting and formatting strings.
 */
public class StringUtils {

	/** Maximal length of a row produced by formatMultipleRows. */
	private static final int MAX_ROW_LENGTH = 80;

	private StringUtils() {
	}

	/**
	 * Returns the text before the first separator, or all of s if it contains none. For example,
	 * "a/b/c" with "/" gives "a", "/a" gives "" and "" gives "".
	 */
	public static String getNextField(String s, String separator) {
		int pos = s.indexOf(separator);
		return pos < 0 ? s : s.substring(0, pos);
	}

	/**
	 * Returns the text after the first separator, or "" if s contains none. For example, "a/b/c"
	 * with "/" gives "b/c".
	 */
	public static String eatNextField(String s, String separator) {
		int pos = s.indexOf(separator);
		return pos < 0 ? "" : s.substring(pos + separator.length()); //$NON-NLS-1$
	}

	/**
	 * Returns the number of fields of s, empty ones included, i.e. one more than the number of
	 * separators. For example, "/a/b" with "/" gives 3.
	 */
	public static int getNumberOfEntries(String s, String separator) {
		return countAppearances(s, separator) + 1;
	}

	/**
	 * Returns the n-th field of s, counted from 1, or "" if s has fewer fields. For example,
	 * "a|b|c" with 2 and "|" gives "b".
	 */
	public static String getEntry(String s, int n, String separator) {
		for (int i = 1; i < n; i++) {
			if (s.indexOf(separator) < 0) {
				return ""; //$NON-NLS-1$
			}
			s = eatNextField(s, separator);
		}
		return getNextField(s, separator);
	}

	/**
	 * Returns how often sub occurs in s, counting non-overlapping occurrences from the left.
	 */
	public static int countAppearances(String s, String sub) {
		int count = 0;
		int pos = s.indexOf(sub);
		while (pos >= 0) {
			count++;
			pos = s.indexOf(sub, pos + sub.length());
		}
		return count;
	}

	/**
	 * Replaces each line break ("\r\n", "\r" or "\n") of text by replacement. A null text
	 * returns null.
	 */
	public static String replaceNewlines(String text, String replacement) {
		if (text == null) {
			return null;
		}
		return text.replaceAll("\r\n|\r|\n", Matcher.quoteReplacement(replacement)); //$NON-NLS-1$
	}

	/**
	 * Formats text as rows for a tooltip, without breaking words; see
	 * {@link #formatMultipleRows(String, boolean)}.
	 */
	public static String formatMultipleRows(String text) {
		return formatMultipleRows(text, false);
	}

	/**
	 * Formats text as rows for a tooltip: existing line breaks are kept (as "\n") and every line
	 * longer than 80 characters is broken at its last space within the limit. A word longer than
	 * the limit is cut into pieces if breakLongWords is set, otherwise it stays whole. A null text
	 * returns null.
	 */
	public static String formatMultipleRows(String text, boolean breakLongWords) {
		if (text == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		String[] lines = text.split("\r\n|\r|\n", -1); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				result.append('\n');
			}
			String line = lines[i];
			while (line.length() > MAX_ROW_LENGTH) {
				int pos = line.lastIndexOf(' ', MAX_ROW_LENGTH);
				if (pos <= 0) {
					pos = breakLongWords ? MAX_ROW_LENGTH : line.indexOf(' ', MAX_ROW_LENGTH);
					if (pos < 0) {
						break;
					}
				}
				result.append(line, 0, pos).append('\n');
				line = line.charAt(pos) == ' ' ? line.substring(pos + 1) : line.substring(pos);
			}
			result.append(line);
		}
		return result.toString();
	}

	/**
	 * Escapes s for use inside a Java string literal: backslash, double quote and the usual
	 * control characters get their escape sequences, every other character outside printable
	 * ASCII becomes a unicode escape.
	 */
	public static String escapeJava(String s) {
		StringBuilder result = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				result.append("\\\\"); //$NON-NLS-1$
				break;
			case '"':
				result.append("\\\""); //$NON-NLS-1$
				break;
			case '\n':
				result.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				result.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				result.append("\\t"); //$NON-NLS-1$
				break;
			case '\b':
				result.append("\\b"); //$NON-NLS-1$
				break;
			case '\f':
				result.append("\\f"); //$NON-NLS-1$
				break;
			default:
				if (c < 0x20 || c > 0x7e) {
					result.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
				} else {
					result.append(c);
				}
			}
		}
		return result.toString();
	}
}
