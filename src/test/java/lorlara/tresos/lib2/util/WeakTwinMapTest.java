/*
 * Checks a map that files each value under a primary and a secondary key: lookups by both keys,
 * the set of secondary keys under one primary key, the collection of all values, and whether a
 * primary key is still present after its entries are removed.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class WeakTwinMapTest {

    @Test
    void storesPayloadsUnderTwoKeys() {
        WeakTwinMap<String, String, Integer> map = new WeakTwinMap<>();
        map.put("p", "a", 1);
        map.put("p", "b", 2);
        map.put("q", "a", 3);
        assertEquals(2, map.get("p", "b"));
        assertEquals(Set.of("a", "b"), map.getSecondaryKeys("p"));
        assertEquals(6, map.getAllValues().stream().mapToInt(Integer::intValue).sum());
        // Removing q's only entry without the extra flag still leaves q as a key. Once p's two
        // entries are removed with the flag set to true, p is gone.
        map.remove("q", "a");
        assertTrue(map.containsKey("q"));
        map.remove("p", "a", true);
        map.remove("p", "b", true);
        assertFalse(map.containsKey("p"));
    }
}
