package lorlara.tresos.lib2.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A hash map that holds its values weakly: once a value is no longer used elsewhere, its entry
 * disappears. Keys are held strongly until then. Null values are not supported. Not thread safe.
 */
public class WeakValueHashMap<K, V> extends AbstractMap<K, V> {

	/**
	 * A weak reference to a value that remembers its key, so that the entry can be removed once
	 * the value is collected.
	 */
	private static class ValueReference<K, V> extends WeakReference<V> {
		private final K m_key;

		ValueReference(K key, V value, ReferenceQueue<V> queue) {
			super(value, queue);
			m_key = key;
		}
	}

	private final Map<K, ValueReference<K, V>> m_map = new HashMap<K, ValueReference<K, V>>();
	private final ReferenceQueue<V> m_queue = new ReferenceQueue<V>();

	@Override
	public V put(K key, V value) {
		expungeStaleEntries();
		return valueOf(m_map.put(key, new ValueReference<K, V>(key, value, m_queue)));
	}

	@Override
	public V get(Object key) {
		return valueOf(m_map.get(key));
	}

	@Override
	public V remove(Object key) {
		expungeStaleEntries();
		return valueOf(m_map.remove(key));
	}

	@Override
	public void clear() {
		m_map.clear();
		while (m_queue.poll() != null) {
			// drop the references of the removed entries
		}
	}

	/**
	 * A live view of the entries whose values are still reachable. Removing through its iterator
	 * removes the entry from the map.
	 */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		expungeStaleEntries();
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public int size() {
				int size = 0;
				for (ValueReference<K, V> ref : m_map.values()) {
					if (ref.get() != null) {
						size++;
					}
				}
				return size;
			}

			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				final Iterator<Map.Entry<K, ValueReference<K, V>>> it = m_map.entrySet().iterator();
				return new Iterator<Map.Entry<K, V>>() {
					/** The next entry, holding its value strongly until it is returned. */
					private Map.Entry<K, V> m_next;

					public boolean hasNext() {
						while (m_next == null && it.hasNext()) {
							Map.Entry<K, ValueReference<K, V>> entry = it.next();
							V value = entry.getValue().get();
							if (value != null) {
								m_next = new SimpleImmutableEntry<K, V>(entry.getKey(), value);
							}
						}
						return m_next != null;
					}

					public Map.Entry<K, V> next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						Map.Entry<K, V> next = m_next;
						m_next = null;
						return next;
					}

					public void remove() {
						it.remove();
					}
				};
			}
		};
	}

	private V valueOf(ValueReference<K, V> ref) {
		return ref == null ? null : ref.get();
	}

	/**
	 * Removes the entries whose values have been collected.
	 */
	@SuppressWarnings("unchecked")
	private void expungeStaleEntries() {
		Reference<? extends V> ref;
		while ((ref = m_queue.poll()) != null) {
			ValueReference<K, V> valueRef = (ValueReference<K, V>) ref;
			// The key may have been mapped to a new value in the meantime.
			if (m_map.get(valueRef.m_key) == valueRef) {
				m_map.remove(valueRef.m_key);
			}
		}
	}
}
