/*
 * Checks IntegerTextConverter's view and data conversion, its radix display and its edit checks;
 * the static edit helper is shared with FloatTextConverterTest.
 */
package lorlara.tresos.lib2.form.swt;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Needs a display (run under Xvfb): a VerifyEvent needs a widget. */
class IntegerTextConverterTest {

    /** Whether the converter lets the edit replacing original[start, end) by text happen. */
    static boolean edit(ITextConverter converter, String original, int start, int end, String text) {
        // The shell is created and disposed on each call, so no widget outlives one check; doit
        // tells whether the converter let the edit through.
        Shell shell = new Shell(Display.getDefault());
        try {
            Event event = new Event();
            event.widget = shell;
            VerifyEvent e = new VerifyEvent(event);
            e.start = start;
            e.end = end;
            e.text = text;
            e.doit = true;
            converter.verifyValue(original, e);
            return e.doit;
        } finally {
            shell.dispose();
        }
    }

    /** Integers as typed or in a radix, view to data and back, partial input, separators, rejected keys. */
    @Test
    void convertsIntegersBetweenViewAndData() {
        IntegerTextConverter c = new IntegerTextConverter();
        assertEquals("0x1F", c.convertToData(" 0x1F "));
        assertEquals("1000000", c.convertToData("1'000'000"));
        // An unfinished hex prefix reads as 0, and empty text stays empty.
        assertEquals("0", c.convertToData("-0x"));
        assertEquals("", c.convertToData(""));

        c.setAddSeparators(true);
        assertEquals("1'000'000", c.convertToView("1000000"));
        // Binary digits are grouped by four: "101010" gives "10'1010".
        assertEquals("-0b10'1010", c.convertToView("-0b101010"));
        c.setRadix(16);
        assertEquals("-0x2A", c.convertToView("-42"));
        c.setRadix(2);
        assertEquals("0b10'1010", c.convertToView("0x2a"));
        c.setRadix(8);
        // With radix 8, 1000 is shown as octal 1750 with its leading 0, grouped by three.
        assertEquals("01'750", c.convertToView("1000"));
        assertEquals("0", c.convertToView("0"));
        c.setAddSeparators(false);
        c.setRadix(10);
        // "017" is read as octal, so in radix 10 it shows as 15.
        assertEquals("15", c.convertToView("017"));
        assertEquals("12a", c.convertToView("12a"));

        assertTrue(c.verifyValue("-0x") && c.verifyValue("1'000") && c.verifyValue("#ff"));
        // "08" is no valid octal number and "9223372036854775808" is one above Long.MAX_VALUE, so
        // both are refused.
        assertFalse(c.verifyValue("08") || c.verifyValue("12a") || c.verifyValue("9223372036854775808"));
        assertTrue(edit(c, "0", 1, 1, "x"));
        assertTrue(edit(c, "12", 1, 1, "'"));
        assertFalse(edit(c, "0x1", 3, 3, "g"));
        // Replacing "x1F" with "7" leaves "07", a valid octal value.
        assertTrue(edit(c, "0x1F", 1, 4, "7"));
    }
}
