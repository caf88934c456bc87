/*
 * Checks XSD-style value restrictions, where patterns, maximum lengths and enumerations all apply
 * together. A restriction prints as the constructor call that rebuilds it.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RestrictionTest {

    @Test
    void checksXsdPatternsLengthsAndEnumerations() {
        Restriction restriction = new Restriction();
        restriction.addXSDPattern("\\i\\c*"); // XSD-only escapes, no Java regex
        restriction.addMaxLength("8");
        // After adding 8 and then 5, a 6-character value fails, so 5 is in force.
        restriction.addMaxLength("5");
        assertTrue(restriction.isValid("ab-c"));
        // \i does not allow a leading digit, so 1ab fails.
        assertFalse(restriction.isValid("1ab"));
        assertFalse(restriction.isValid("abcdef"));
        restriction.addEnumeration("ab");
        // Once an enumeration exists, only listed values pass, even when other values match the
        // pattern.
        assertTrue(restriction.isValid("ab"));
        assertFalse(restriction.isValid("abc"));
        // An unbalanced group is rejected at the moment it is added.
        assertThrows(RuntimeException.class, () -> restriction.addXSDPattern("(a"));
        restriction.addMaxLength("0"); // XSD allows a maxLength of 0
        assertFalse(restriction.isValid("ab"));

        Restriction generated = new Restriction("[x   y   ]", "[a-z]+", 3);
        // toString prints the enumeration, the pattern and the length as passed to the
        // constructor.
        assertEquals("new Restriction(\"[x   y   ]\", \"[a-z]+\", 3 )", generated.toString());
        assertTrue(generated.isValid("y"));
        assertFalse(generated.isValid("z"));

        Restriction charClass = new Restriction();
        charClass.addPattern("[ab]");
        // The added pattern appears in brackets, followed by three spaces like each enumeration
        // entry, and that string works again as constructor input.
        assertEquals("new Restriction(\"\", \"[[ab]   ]\", -1 )", charClass.toString());
        assertTrue(new Restriction("", "[[ab]   ]", -1).isValid("a"));
    }
}
