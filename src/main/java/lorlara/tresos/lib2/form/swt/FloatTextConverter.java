/*
 * Converts between the text typed into a field and the stored floating-point string, leaving the
 * parsing and formatting to FloatValues. convertToData and verifyValue share the same steps. They
 * strip spaces, tabs and separators, accept empty input, complete partial entries through
 * guessValue, and drop a trailing exponent marker so half-typed scientific notation still parses.
 * convertToView formats stored text, adding separators when setAddSeparators(true) was called.
 */
package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.util.converters.FloatValues;

import java.util.regex.Pattern;


public class FloatTextConverter extends BasicTextConverter implements ITextConverter {

    private static final String  INFINITY          = String.valueOf(Double.POSITIVE_INFINITY);
    private static final String  NEGATIVE_INFINITY = String.valueOf(Double.NEGATIVE_INFINITY);
    private static final String  NAN               = String.valueOf(Double.NaN);
    private static final String  ZERO              = String.valueOf(0.0D);
    /**
     * Matches an exponent marker with an optional sign, only at the end and after a run of digits,
     * signs or dots. For example, "1.5e-" becomes "1.5", while "1e5" is left alone.
     */
    private static final Pattern PATTERN_SMELLS_SCIENTIFIC = Pattern.compile("(?<=^[-.0-9]+)[eE][+-]?$");

    private boolean m_addSeparators;

    public FloatTextConverter() {
        m_addSeparators = false;
    }

    public void setAddSeparators(boolean addSeparators) {
        m_addSeparators = addSeparators;
    }

    public boolean isAddSeparators() {
        return m_addSeparators;
    }

    /**
     * Empty input stays empty. Text that FloatValues rejects comes back unchanged instead of
     * throwing, so the caller receives the raw text.
     */
    public String convertToData(String value) {

        value = filterSpacesTabsAndSeparators(value);
        if (value.length() == 0)
            return "";

        String guessedValue = guessValue(value);
        if (guessedValue != null)
            return guessedValue;

        value = PATTERN_SMELLS_SCIENTIFIC.matcher(value).replaceFirst("");
        try {
            return FloatValues.toFloatingPoint(value);
        } catch (NumberFormatException ex) {
            return value;
        }
    }

    /**
     * Returns a complete representation for an incomplete input (a lone sign, ".", a prefix of
     * "Infinity" or "NaN"), or null if there is none.
     */
    protected String guessValue(String value) {

        if (value.length() == 0)
            return null;

        char firstChar = value.charAt(0);

        // A lone sign gives "0.0"; otherwise the sign is removed and remembered. For example,
        // "-Inf" becomes "-Infinity", while "-N" becomes plain "NaN" because NaN drops the sign.
        boolean negate = false;
        if (firstChar == '+' || firstChar == '-') {

            if (value.length() == 1)
                return ZERO;

            if (firstChar == '-')
                negate = true;

            value = value.substring(1);
        }

        if (".".equals(value)) {
            return ZERO;
        }

        // A case-sensitive prefix test, so "In" completes to Infinity but "inf" is left to the
        // parser.
        if (INFINITY.startsWith(value)) {
            if (negate)
                return NEGATIVE_INFINITY;
            else
                return INFINITY;
        }

        if (NAN.startsWith(value)) {
            return NAN;
        }

        /* e, E, invalid */
        return null;
    }

    /**
     * @return {@link FloatValues#fromFloatingPoint(String, boolean)}
     */
    public String convertToView(String value) {

        value = filterSpacesTabsAndSeparators(value);
        return FloatValues.fromFloatingPoint(value, m_addSeparators);
    }


    /**
     * Takes the same steps as convertToData but only answers whether the text is acceptable; empty
     * and completable partial input both count as valid.
     */
    public boolean verifyValue(String value) {

        value = filterSpacesTabsAndSeparators(value);
        if (value.length() == 0)
            return true;

        if (guessValue(value) != null)
            return true;

        value = PATTERN_SMELLS_SCIENTIFIC.matcher(value).replaceFirst("");

        return FloatValues.isFloatingPoint(value);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
