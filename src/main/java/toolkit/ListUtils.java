/*
 * Static helpers for LinkedList: merge sort and minimum search driven by a BinaryRelation, ordered
 * insertion, inclusive-range sublists, iterator draining, and union and intersection that keep
 * first-seen order. The Comparable overloads pass BinaryRelation.getLTOERelationForComparables()
 * to the relation versions.
 */
package toolkit;

import java.util.LinkedList;
import java.util.ListIterator;

public class ListUtils {


    /**
     * Sorts l in place: the halves are copied out and sorted recursively, then l is cleared and
     * refilled by moving heads. When r(fo, so) holds, the first-half head goes first, so a
     * relation that also holds for equal elements keeps equal items in their original order.
     */
    public static void mergeSort(LinkedList l, BinaryRelation r) {
        if (l.size() <= 1) {
            return;
        }

        LinkedList firstHalf = firstHalf(l);
        mergeSort(firstHalf, r);

        LinkedList secondHalf = secondHalf(l);
        mergeSort(secondHalf, r);

        l.clear();

        while (firstHalf.size() > 0 || secondHalf.size() > 0) {
            if (firstHalf.size() > 0) {
                if (secondHalf.size() > 0) {
                    Object fo = firstHalf.peek();
                    Object so = secondHalf.peek();
                    if (r.inRelation(fo, so)) {
                        moveFirstToLast(firstHalf, l);
                    } else {
                        moveFirstToLast(secondHalf, l);
                    }
                } else {
                    moveFirstToLast(firstHalf, l);
                }
            } else {
                moveFirstToLast(secondHalf, l);
            }
        }
    }

    public static void mergeSort(LinkedList<Comparable> l) {
        mergeSort(l, BinaryRelation.getLTOERelationForComparables());
    }

    private static void moveFirstToLast(LinkedList l1, LinkedList l2) {
        l2.add(l1.getFirst());
        l1.removeFirst();
    }

    /**
     * For size 5, 5/2 - 1 = 1 gives indices 0..1 and secondHalf takes 2..4; for size 2 the halves
     * are 0..0 and 1..1.
     */
    private static LinkedList firstHalf(LinkedList l) {
        return extractSubList(l, 0, l.size() / 2 - 1);
    }

    private static LinkedList secondHalf(LinkedList l) {
        return extractSubList(l, l.size() / 2, l.size() - 1);
    }

    /**
     * Copies indices start..end inclusive; an out-of-range start gives an empty list, and an end
     * past the last index stops at the list's end.
     */
    public static LinkedList extractSubList(LinkedList l, int start, int end) {
        LinkedList subList = new LinkedList();

        if (start >= l.size() || start < 0) {
            return subList;
        }
        ListIterator iter = l.listIterator(start);
        int count = start;

        while (iter.hasNext() && (count <= end)) {
            subList.add(iter.next());
            count++;
        }

        return subList;
    }



    /**
     * An empty list throws through getFirst. A later element replaces the pick whenever r(a,
     * smallest) holds, so with a relation true for equal elements the last of several minimal
     * elements wins.
     */
    public static Object getSmallestElement(LinkedList l, BinaryRelation r) {
        Object smallest = l.getFirst();

        for (Object a : l) {
            if (r.inRelation(a, smallest)) {
                smallest = a;
            }
        }
        return smallest;
    }

    public static Object getSmallestElement(LinkedList<Comparable> l) {
        return getSmallestElement(l, BinaryRelation.getLTOERelationForComparables());
    }

    /**
     * Puts o before the first element a with r(o, a), or at the end if none; [1, 3, 5] with o = 4
     * and less-or-equal stops at 5 and gives [1, 3, 4, 5].
     */
    public static void insertAtRightPosition(LinkedList l, BinaryRelation r, Object o) {
        if (l.isEmpty()) {
            l.add(o);
        } else {
            ListIterator iter = l.listIterator(0);
            Object a = iter.next();
            while (!r.inRelation(o, a) && iter.hasNext()) {
                a = iter.next();
            }
            // Only step back if o belongs before a; otherwise append after the last element
            if (r.inRelation(o, a)) {
                iter.previous();
            }
            iter.add(o);
        }
    }



    /**
     * A null list is replaced by a new one, so callers must use the returned list.
     */
    public static LinkedList addArrayToList(LinkedList l, Object[] a) {
        if (l == null) {
            l = new LinkedList();
        }
        if (a == null) {
            return l;
        }

        for (int i = 0; i < a.length; i++) {
            l.add(a[i]);
        }
        return l;
    }

    public static LinkedList restList(ListIterator iter) {
        LinkedList l = new LinkedList();

        while (iter.hasNext()) {
            l.add(iter.next());
        }
        return l;
    }

    /**
     * Walks backwards and adds to the front, so the result keeps list order; the iterator ends at
     * the start.
     */
    public static LinkedList prefixList(ListIterator iter) {
        LinkedList l = new LinkedList();

        while (iter.hasPrevious()) {
            l.addFirst(iter.previous());
        }
        return l;
    }

    /**
     * Result follows l1's order with duplicates dropped, comparing every pair of elements.
     */
    public static LinkedList intersection(LinkedList l1, LinkedList l2) {
        LinkedList l = new LinkedList();

        for (Object o1 : l1) {
            for (Object o2 : l2) {
                if (o1.equals(o2) && !l.contains(o1)) {
                    l.add(o1);
                }
            }
        }
        return l;
    }

    public static LinkedList union(LinkedList l1, LinkedList l2) {
        LinkedList l = new LinkedList();

        for (Object o : l1) {
            if (!l.contains(o)) {
                l.add(o);
            }
        }

        for (Object o : l2) {
            if (!l.contains(o)) {
                l.add(o);
            }
        }

        return l;
    }

}
