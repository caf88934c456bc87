/*
 * Checks typed reads from an option map. String values are parsed, and a value that does not
 * parse, or is not a string at all, yields the given default.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class OptionsTest {

    @Test
    void convertsStringOptionsElseGivesDefault() {
        Options<String, Object> options = new Options<>(Map.of("b", "TRUE", "i", "0x10", "f", "2.5", "s", "x", "n", 3));
        assertTrue(options.getBooleanOption("b", false));
        // 0x10 is read as hexadecimal, giving 16.
        assertEquals(16, options.getIntegerValue("i", 0));
        assertEquals(2.5, options.getFloatValue("f", 0));
        assertEquals("x", options.getStringValue("s", null));
        assertEquals(7, options.getIntegerValue("s", 7));
        assertEquals(7, options.getIntegerValue("n", 7));
        // A null map counts as having no options.
        assertFalse(new Options<String, Object>(null).isOption("b"));
    }
}
