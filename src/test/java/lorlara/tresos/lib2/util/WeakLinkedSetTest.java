/*
 * Checks the weak set: equal elements are stored only once, null is refused, and an element with
 * no other reference drops out after garbage collection.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class WeakLinkedSetTest {

    @Test
    void keepsEqualElementsOnceAndDropsCollectedOnes() throws InterruptedException {
        WeakLinkedSet<Object> set = new WeakLinkedSet<>();
        // new String gives a distinct object, held by this local so it stays reachable.
        String kept = new String("a");
        assertTrue(set.add(kept));
        assertFalse(set.add(new String("a")));
        assertFalse(set.add(null));
        set.add(new Object());
        // System.gc is only a request, so the loop retries up to 100 times, with short sleeps,
        // until one element is left.
        for (int i = 0; (i < 100) && (set.get().size() > 1); i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertEquals(List.of(kept), List.copyOf(set.get()));
    }
}
