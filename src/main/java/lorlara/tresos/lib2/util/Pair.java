package lorlara.tresos.lib2.util;

/**
 * An immutable pair of two values.
 */
public class Pair<A, B> {

	private final A m_first;
	private final B m_last;

	public Pair(A first, B last) {
		m_first = first;
		m_last = last;
	}

	/**
	 * @return the first value
	 */
	public A getFirst() {
		return m_first;
	}

	/**
	 * @return the second value
	 */
	public B getLast() {
		return m_last;
	}
}
