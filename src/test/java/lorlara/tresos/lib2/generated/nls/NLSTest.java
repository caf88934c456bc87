/*
 * Checks that the generated message classes fill their placeholder arguments into English texts.
 * Both localized methods and their NONLS counterparts are called on TestNLS, Lib2NLS, FormNLS and
 * CryptoNLS.
 */
package lorlara.tresos.lib2.generated.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

class NLSTest {

    /** Each NLS class returns its localized and non-localized texts with the arguments filled in. */
    @Test
    void nlsClassesReturnTheirTextsWithArguments() {
        assertEquals("Hello Anna, this is Bob.", TestNLS.HELLO_WORLD("Anna", "Bob"));
        assertEquals("Test 1", TestNLS.NONLS_TEST1("1"));
        assertEquals("Attempted to log an object of the unknown class A: a",
                Lib2NLS.MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_LONG("A", "a"));
        assertEquals("Browse...", Lib2NLS.NONLS_ACTION_BROWSE());
        assertEquals("Hexadecimal", FormNLS.ACTION_AUTODISPLAY_HEX());
        assertEquals("Show Separators", FormNLS.NONLS_ACTION_SHOW_SEPARATORS());
        // A File argument appears by its path, so new File("base") shows up as base in the text.
        assertEquals("Enter the names of the files, relative to base:", CryptoNLS.MSG_ENTER_FILENAMES(new File("base")));
        assertEquals("Usage: <crypto container> <files...>", CryptoNLS.NONLS_MSG_USAGE_SHORT());
    }
}
