/*
 * Checks joining a list with a separator, and comparison. With false, order is ignored but each
 * element's count must match; with true, order matters as well.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ListsTest {

    @Test
    void joinsAndComparesWithOrWithoutOrder() {
        assertEquals("a-b", Lists.join(List.of("a", "b"), "-"));
        assertTrue(Lists.equals(List.of("a", "a", "b"), List.of("a", "b", "a"), false));
        assertFalse(Lists.equals(List.of("a", "a", "b"), List.of("a", "b", "b"), false));
        assertFalse(Lists.equals(List.of("a", "b"), List.of("b", "a"), true));
    }
}
