/*
 * Checks line wrapping. In the first case, continuation lines start with six spaces, under the
 * text after "Name: ". In the second, they are indented by the given 2, and an explicit line break
 * starts a new line.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextTest {

    @Test
    void wrapsLongLinesWithIndent() {
        assertEquals("Name: one two\n      three\n      four five\n      six seven\n",
                Text.wrap("Name: one two three four five six seven", 15, 0));
        assertEquals("alpha beta\n  gamma\n  delta\nshort\n", Text.wrap("alpha beta gamma delta\nshort", 11, 2));
    }
}
