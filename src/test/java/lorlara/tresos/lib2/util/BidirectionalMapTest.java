/*
 * Runs the same checks for each map TYPE. Replacing a key's value drops the reverse entry of the
 * old value. Putting an existing value under a new key removes it from its old key, so keys and
 * values stay one to one in both directions.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import org.junit.jupiter.api.Test;

class BidirectionalMapTest {

    @Test
    void mapsBothWaysAndForgetsReplacedValues() {
        for (BidirectionalMap.TYPE type : BidirectionalMap.TYPE.values()) {
            BidirectionalMap<String, String> map = new BidirectionalMap<>(type);
            map.put("k", "old");
            map.put("k", "new");
            assertEquals("new", map.getValue("k"), type.name());
            assertEquals("k", map.getKey("new"), type.name());
            // The reverse lookup of the replaced value is gone, not left pointing at k.
            assertNull(map.getKey("old"), type.name());
            assertEquals(Set.of("new"), map.getValues(), type.name());
            map.put("k2", "new"); // the value moves to k2: k forgets it
            assertNull(map.getValue("k"), type.name());
            assertEquals(Set.of("k2"), map.getKeys(), type.name());
        }
    }
}
