/*
 * Checks parsing a version string into an optional prefix, a dotted number and a suffix. It also
 * covers wildcard equality, numeric comparison and the error for a leading wildcard.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void parsesComparesAndMatchesWildcards() {
        Version version = new Version("ASR 4.2.1 beta 3");
        assertEquals("ASR", version.getPrefix());
        assertEquals("4.2.1", version.getVersionString());
        assertEquals("beta 3", version.getSuffix());
        // A lone number after the dotted part becomes the suffix, while a number before a dotted
        // part is taken as the prefix.
        assertEquals("3", new Version("1.2 3").getSuffix());
        assertEquals("1", new Version("1 2.3").getPrefix());
        Version noPrefix = new Version("1.2 beta 3");
        assertNull(noPrefix.getPrefix());
        assertEquals("1.2", noPrefix.getVersionString());
        assertEquals("beta 3", noPrefix.getSuffix());
        assertFalse(new Version("1.2").equals("beta"));
        // * in a part matches any value there, so 1.* equals 1.5.
        assertTrue(new Version("1.*").equals("1.5"));
        // Parts compare as numbers, so 2 sorts below 10.
        assertTrue(new Version("1.2").compareTo("1.10") < 0);
        // A * in the first part throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> new Version("*.2"));
    }
}
