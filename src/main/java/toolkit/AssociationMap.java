package toolkit;

import java.util.LinkedList;
import java.util.HashMap;

/**
 * Stores values under tuples of keys. Each tuple is keyed by a LinkedList of its parts, so
 * order matters: (a, b) and (b, a) give different keys.
 */
public class AssociationMap {
    private HashMap map;

    public AssociationMap() {
        map = new HashMap();
    }

    public void put(LinkedList keyList, Object o) {
        map.put(getKey(keyList), o);
    }

    public void put(Object key1, Object key2, Object o) {
        map.put(getKey(key1, key2), o);
    }

    public void put(Object key1, Object key2, Object key3, Object o) {
        map.put(getKey(key1, key2, key3), o);
    }

    public Object get(LinkedList keyList) {
        return map.get(getKey(keyList));
    }

    public Object get(Object key1, Object key2) {
        return map.get(getKey(key1, key2));
    }

    public Object get(Object key1, Object key2, Object key3) {
        return map.get(getKey(key1, key2, key3));
    }

    // Keys are copies of the list of component keys
    private Object getKey(LinkedList keyList) {
        return new LinkedList(keyList);
    }

    /**
     * Builds the same list that an explicit put(LinkedList, Object) would use, so a pair entry can
     * also be reached through a two-element list.
     */
    private Object getKey(Object o1, Object o2) {
        LinkedList l = new LinkedList();
        l.add(o1);
        l.add(o2);
        return getKey(l);
    }

    private Object getKey(Object o1, Object o2, Object o3) {
        LinkedList l = new LinkedList();
        l.add(o1);
        l.add(o2);
        l.add(o3);
        return getKey(l);
    }

}
