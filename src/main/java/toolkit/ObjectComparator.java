package toolkit;

import java.util.Comparator;

/**
 * Equal hash codes compare as 0, so a sorted set or map keeps only one such object.
 */
public class ObjectComparator implements Comparator {
    // Orders objects by descending hash code
    @Override
    public int compare(Object o1, Object o2) {
        // Integer.compare avoids the overflow that subtracting hash codes could cause.
        return Integer.compare(o2.hashCode(), o1.hashCode());
    }
}
