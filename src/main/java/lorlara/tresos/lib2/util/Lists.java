package lorlara.tresos.lib2.util;

import java.util.ArrayList;
import java.util.List;

public class Lists {
	
	/**
	 * Joins all strings of strings together using separator.
	 * Returns null if input strings is null, or "" if string is empty.
	 */
	public static String join(List<String> strings, String separator) {
		if(strings==null) return null;		
		if(strings.isEmpty()) return "";  //$NON-NLS-1$
		StringBuilder buff = new StringBuilder();
		// The separator goes only between elements, so [a,b] with "-" gives "a-b". A null
		// separator appears as "null".
		for(int i=0; i<strings.size()-1; i++) {
			buff.append(strings.get(i));
			buff.append(separator);
		}
		buff.append(strings.get(strings.size()-1));
		return buff.toString();
	}	
	
	/**
	 * Compares two lists.
	 * 
	 * @param first
	 *            the first list.
	 * @param second
	 *            the second list.
	 * @param enforceSameOrder
	 *            if set to true, also the order of the list entries is taken to be
	 *            significant.
	 * @return true if both lists contain the same elements. In case the order of the
	 *         list entries should be compared too, you must set
	 *         <code>enforceSameOrder</code> to true.
	 */
	public static boolean equals(List<?> first, List<?> second, boolean enforceSameOrder) {
		// The same reference, including both null, is equal.
		if (first==second) return true;
		if(first==null || second == null) return false;  
		
		if (first.size() != second.size()) return false;  

		if (enforceSameOrder) {
			final int length = first.size();
			for (int i = 0; i < length; i++) {
				Object o1 = first.get(i);
				Object o2 = second.get(i);
				if(o1==null && o2==null) continue;
				if(o1==null || o2==null) return false;
				if (!o1.equals(o2)) return false;
			}
		} else {
			// Each element of first removes one equal element from a copy of second, so counts
			// matter and [a,a,b] differs from [a,b,b]. The list passed as second is not modified.
			List<Object> b2 = new ArrayList<Object>(second);

			for (Object o1: first) {
				if (!b2.remove(o1)) return false;
			}
		}

		return true;
	}

}
