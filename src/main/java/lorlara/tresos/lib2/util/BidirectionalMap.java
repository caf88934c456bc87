package lorlara.tresos.lib2.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map in which the keys and values can be accessed.
 * 
 * 
 */
public class BidirectionalMap<K, V> {
	/**
	 * Enum to define the treatment of keys and values.
	 */
	public static enum TYPE {
		/** Both keys and values are in normal map-objects */
		NORMAL,
		/** Both keys and values are in weak map-objects */
		WEAK,
		/** Both keys and values are in concurrent map-objects */
		CONCURRENT
	}

	private final TYPE	mapType;
	/**
	 * m_keys maps key to value and m_values maps value back to key. Every put and clear must touch
	 * both maps.
	 */
	private final Map<K, V>	m_keys;
	private final Map<V, K>	m_values;

	public BidirectionalMap() {
		this(TYPE.NORMAL);
	}

	/**
	 * Allocates a new map that keeps the key/value pairs using a weak reference
	 * (if weak is true). Compatibility constructor for constructor accepting a
	 * MapType enum
	 * 
	 * @param weak
	 *            if true the entries are kept only as long as anyone else uses the key/value
	 */
	public BidirectionalMap(boolean weak) {
		this(weak ? TYPE.WEAK : TYPE.NORMAL);
	}

	/**
	 * Creates a new instance of this class with the given MapType. The MapType has TYPE.NORMAL,
	 * TYPE.WEAK or TYPE.CONCURRENT
	 * 
	 * @param type
	 *            the type to be used
	 */
	public BidirectionalMap(TYPE type) {
		mapType = type;
		switch (type) {
		case WEAK:
			m_keys = new WeakHashMap<K, V>();
			// In WEAK mode the forward map holds its keys weakly.
			m_values = new WeakValueHashMap<V, K>();
			break;
		case CONCURRENT:
			m_keys = new ConcurrentHashMap<K, V>();
			m_values = new ConcurrentHashMap<V, K>();
			break;
		case NORMAL:
		default:
			m_keys = new HashMap<K, V>();
			m_values = new HashMap<V, K>();
			break;
		}
	}

	public void put(K key, V value) {
		// Each concurrent map is thread safe on its own. The lock makes the two writes one unit
		// against other put and clear calls. Getters take no lock, so a reader may see one map
		// updated before the other.
		if (mapType == TYPE.CONCURRENT) {
			synchronized (this) {
				putBothWays(key, value);
			}
		} else {
			putBothWays(key, value);
		}
	}

	/**
	 * Puts the pair into both maps and removes the key's old value and the value's old key.
	 */
	private void putBothWays(K key, V value) {
		V old = m_keys.put(key, value);
		if (old != null) {
			m_values.remove(old);
		}
		K oldKey = m_values.put(value, key);
		if (oldKey != null && !oldKey.equals(key)) {
			m_keys.remove(oldKey);
		}
	}

	public V getValue(K key) {
		return m_keys.get(key);
	}

	public K getKey(V value) {
		return m_values.get(value);
	}

	public Set<K> getKeys() {
		// The returned sets are the live key sets of the underlying maps.
		return m_keys.keySet();
	}

	public Set<V> getValues() {
		return m_values.keySet();
	}

	public void clear() {
		if (mapType == TYPE.CONCURRENT) {
			synchronized (this) {
				m_keys.clear();
				m_values.clear();
			}
		} else {
			m_keys.clear();
			m_values.clear();
		}
	}
}
