/*
 * Checks FloatTextConverter's conversion between typed text and the data form, its handling of
 * half-typed values, and key-by-key edits through the edit helper of IntegerTextConverterTest.
 */
package lorlara.tresos.lib2.form.swt;

import static lorlara.tresos.lib2.form.swt.IntegerTextConverterTest.edit;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Needs a display (run under Xvfb): a VerifyEvent needs a widget. */
class FloatTextConverterTest {

    /** Floating-point numbers, view to data and back, partial input, separators, rejected keys. */
    @Test
    void convertsFloatsBetweenViewAndData() {
        FloatTextConverter c = new FloatTextConverter();
        assertEquals("1.5", c.convertToData("1.50"));
        assertEquals("1234.5", c.convertToData("1'234.5"));
        assertEquals("1.5", c.convertToData("15e-1"));
        // Half-typed values are completed: a lone sign gives 0.0 and a dangling exponent marker is
        // dropped.
        assertEquals("0.0", c.convertToData("-"));
        assertEquals("1.5", c.convertToData("1.5e-"));
        assertEquals("-Infinity", c.convertToData("-Inf"));
        // Text that cannot be completed passes through unchanged.
        assertEquals("abc", c.convertToData("abc"));
        assertEquals("1234567.5", c.convertToView("1234567.5"));

        c.setAddSeparators(true);
        // "-1234567" becomes "-1234567.0" as data, and the view groups its seven integer digits by
        // three.
        assertEquals("-1'234'567.0", c.convertToView(c.convertToData("-1234567")));
        assertEquals("1.5E-7", c.convertToView("1.5E-7"));

        assertTrue(c.verifyValue("1.5e") && c.verifyValue("Na") && c.verifyValue("1'000.5"));
        assertFalse(c.verifyValue("1.2.3"));
        assertTrue(edit(c, "1.5", 3, 3, "e"));
        assertTrue(edit(c, "1000", 1, 1, "'"));
        assertFalse(edit(c, "1.5", 3, 3, "x"));
    }
}
