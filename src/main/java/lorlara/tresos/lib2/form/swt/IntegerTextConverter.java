package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.util.converters.IntegerValues;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Converter for integer entries. The value is kept as typed (an optional sign, then "0x" or "#"
 * for hexadecimal, "0b" for binary, a leading "0" for octal, or decimal digits); the view shows
 * it as typed (radix 0) or in the radix set by {@link #setRadix(int)}, with digit separators if
 * asked.
 */
public class IntegerTextConverter extends BasicTextConverter implements ITextConverter {

    private static final String  ZERO              = "0"; //$NON-NLS-1$
    /**
     * Inserted between digit groups when separators are added; removed again by
     * {@link #filterSpacesTabsAndSeparators(String)}.
     */
    private static final char    SEPARATOR         = '\'';
    /**
     * Matches incomplete input that is still typed: a lone sign or a hexadecimal or binary prefix
     * without digits, e.g. "-", "0x", "#", "-0b".
     */
    private static final Pattern PATTERN_PARTIAL   = Pattern.compile("^[+-]?(0[xXbB]|#)?$"); //$NON-NLS-1$
    /**
     * Splits a number as typed into sign, radix prefix and digits; a leading "0" before further
     * digits is the octal prefix.
     */
    private static final Pattern PATTERN_PREFIX    = Pattern.compile("^([+-]?)(0[xXbB]|#|0(?=.))?(.*)$"); //$NON-NLS-1$

    /**
     * the radix of the view: 0 as typed, 2, 8, 10 or 16
     */
    private int m_radix = 0;

    /**
     * Sets the radix the value is shown in.
     *
     * @param radix 0 to show the value as typed, 2 binary ("0b101"), 8 octal ("017"), 10 decimal,
     *              16 hexadecimal ("0x1F")
     */
    public void setRadix(int radix) {
        // Only stored: the text shown is reformatted when the entry next calls convertToView.
        m_radix = radix;
    }

    /**
     * @return the radix the value is shown in: 0 as typed, 2, 8, 10 or 16
     */
    public int getRadix() {
        return m_radix;
    }

    /**
     * Converts the shown text to the value: spaces and separators are removed, incomplete input
     * (a lone sign or prefix) becomes "0", anything else is kept as typed, whatever the radix.
     *
     * @param value the shown text
     * @return the value
     */
    public String convertToData(String value) {

        value = filterSpacesTabsAndSeparators(value);
        if (value.length() == 0)
            return ""; //$NON-NLS-1$

        String guessedValue = guessValue(value);
        if (guessedValue != null)
            return guessedValue;

        return value;
    }

    /**
     * Returns a complete representation for an incomplete input (a lone sign, a "0x", "#" or "0b"
     * prefix without digits), or null if there is none.
     */
    protected String guessValue(String value) {

        // Needed because the pattern also matches "", which would turn empty input into zero.
        if (value.length() == 0)
            return null;

        if (PATTERN_PARTIAL.matcher(value).matches())
            return ZERO;

        return null;
    }

    /**
     * Converts the value to the text to show: with radix 0 the value as typed, otherwise the
     * number in that radix with its prefix ("0b", "0", none, "0x"; upper-case hexadecimal digits,
     * the sign in front of the prefix, e.g. "-0x1F"). With separators the digits after the prefix
     * are grouped from the right by an apostrophe, in fours for binary and hexadecimal and in
     * threes for octal and decimal ("1'000'000", "0xFF'FFFF"). A value that is not an integer is
     * shown as it is.
     *
     * @param value the value
     * @return the text to show
     */
    public String convertToView(String value) {

        value = filterSpacesTabsAndSeparators(value);
        if (value.length() == 0)
            return ""; //$NON-NLS-1$

        long number;
        try {
            number = IntegerValues.toInteger(value);
        } catch (NumberFormatException ex) {
            return value;
        }

        String sign;
        String prefix;
        String digits;
        int radix;
        if (m_radix == 2 || m_radix == 8 || m_radix == 10 || m_radix == 16) {
            radix = m_radix;
            digits = Long.toString(number, radix).toUpperCase();
            sign = ""; //$NON-NLS-1$
            if (digits.charAt(0) == '-') {
                sign = "-"; //$NON-NLS-1$
                digits = digits.substring(1);
            }
            prefix = getPrefix(radix, digits);
        } else {
            // as typed
            Matcher matcher = PATTERN_PREFIX.matcher(value);
            matcher.matches();
            sign = matcher.group(1);
            prefix = (matcher.group(2) != null) ? matcher.group(2) : ""; //$NON-NLS-1$
            digits = matcher.group(3);
            radix = getRadix(prefix);
        }

        if (isAddSeparators()) {
            digits = addSeparators(digits, (radix == 2 || radix == 16) ? 4 : 3);
        }
        return sign + prefix + digits;
    }

    /**
     * @return the prefix of numbers shown in the radix: "0b", "0" (none for the digits "0"), ""
     *         or "0x"
     */
    private static String getPrefix(int radix, String digits) {
        switch (radix) {
            case 2:
                return "0b"; //$NON-NLS-1$
            case 8:
                return ZERO.equals(digits) ? "" : ZERO; //$NON-NLS-1$
            case 16:
                return "0x"; //$NON-NLS-1$
            default:
                return ""; //$NON-NLS-1$
        }
    }

    /**
     * @return the radix a typed prefix stands for
     */
    private static int getRadix(String prefix) {
        if (prefix.length() == 0)
            return 10;
        if (prefix.equals("#")) //$NON-NLS-1$
            return 16;
        if (prefix.length() == 1)
            return 8;
        char c = Character.toLowerCase(prefix.charAt(1));
        return (c == 'x') ? 16 : 2;
    }

    /**
     * Inserts a separator between groups of the given size, counted from the right.
     */
    private static String addSeparators(String digits, int groupSize) {
        StringBuffer buff = new StringBuffer(digits);
        for (int i = digits.length() - groupSize; i > 0; i -= groupSize) {
            buff.insert(i, SEPARATOR);
        }
        return buff.toString();
    }


    /**
     * Accepts, after removing spaces and separators, the empty text, incomplete input (see
     * {@link #convertToData(String)}) and every text {@link IntegerValues#toInteger(String)}
     * reads.
     *
     * @param value the text
     * @return true if the text is acceptable
     */
    public boolean verifyValue(String value) {

        value = filterSpacesTabsAndSeparators(value);
        if (value.length() == 0)
            return true;

        if (guessValue(value) != null)
            return true;

        try {
            IntegerValues.toInteger(value);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * @return a copy of this converter, with its radix and separator setting
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
