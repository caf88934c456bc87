/*
 * Checks the array helpers that build new arrays, compare arrays with or without order, test for
 * emptiness and reverse an array in place.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArraysTest {

    @Test
    void addsJoinsEditsAndCompares() {
        String[] abc = Arrays.add(new String[] { "a" }, "b", "c");
        assertEquals("a,b,c", Arrays.join(abc, ","));
        // A negative index of -3 on three elements counts from the end, so x lands at position 0.
        assertArrayEquals(new String[] { "x", "a", "b", "c" }, Arrays.insertAt(abc, -3, "x"));
        assertArrayEquals(new String[] { "a", "c" }, Arrays.remove(abc, 1));
        // Without order, equals compares how often each element occurs: a,a,b matches b,a,a but
        // not a,b,b.
        assertTrue(Arrays.equals(new String[] { "a", "a", "b" }, new String[] { "b", "a", "a" }, false));
        assertFalse(Arrays.equals(new String[] { "a", "a", "b" }, new String[] { "a", "b", "b" }, false));
        // x,x against x,y differs, even though every element of the first array occurs in the
        // second.
        assertFalse(Arrays.equalsSame(new String[] { "x", "x" }, new String[] { "x", "y" }, false));
        // With true, an empty string counts as empty just like null.
        assertTrue(Arrays.isEmpty(new Object[] { null, "" }, true));
        Object[] numbers = { 1, 2, 3 };
        Arrays.invert(numbers);
        assertArrayEquals(new Object[] { 3, 2, 1 }, numbers);
    }
}
