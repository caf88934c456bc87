package lorlara.tresos.lib2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Various array utility functions
 *
 */
public class Arrays {
	/**
	 * Returns true if all objects in array are null (or an EmptyString if treatEmptyStringAsNull is true)
	 */
	public static boolean isEmpty(Object[] array, boolean treatEmptyStringAsNull) {
		// A null array counts as empty. With the flag set, {null, ""} is empty but {null, " "} is
		// not. Without the flag, any non-null element, even "", makes the array non-empty.
		if(array==null) return true;
		for(Object obj: array) {
			if(obj==null) continue;
			if(treatEmptyStringAsNull) {
				if(obj instanceof String) {
					if(!"".equals(obj)) return false;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true if flt is contained in floats
	 */
	public static boolean contains(float[] floats, float flt) {
		for(float existing: floats) {
			// This is an exact == comparison, so NaN never matches, not even NaN, and 0.0f matches
			// -0.0f.
			if(existing==flt) return true;
		}
		return false;		
	}

	/**
	 * Returns true if integer is contained in ints
	 */
	public static boolean contains(int[] ints, int integer) {
		for(int existing: ints) {
			if(existing==integer) return true;
		}
		return false;		
	}
	
	/**
	 * Returns true if double is contained in doubles
	 */
	public static boolean contains(double[] doubles, double dbl) {
		for(double existing: doubles) {
			// As for floats, NaN never matches and 0.0 matches -0.0.
			if(existing==dbl) return true;
		}
		return false;		
	}
	
	/**
	 * Returns true if obj is contained in objs (returns false if objs is null)
	 */
	public static <T> boolean contains(T[] objects, T object) {
		if(objects==null) return false;		
		for(T existing: objects) {
			// The reference check comes first, so a null object matches a null element without
			// equals being called.
			if(existing==object || (existing!=null && existing.equals(object))) return true;
		}
		return false;
	}

	/**
	 * Adds the specified strings to the array and returns a new array. A null parameter is treated as an empty array.
	 * @return 	a new array containing the entries of strings followed by the entries of addStrings;
	 * 			an empty array if both parameters are null or empty.
	 */
	public static String[] add(String[] strings, String... addStrings) {
		if(strings==null) strings = new String[0];
		if(addStrings==null) addStrings = new String[0];
		
		// The result is always a new array and the inputs stay unchanged. For example, {"a"} plus
		// "b", "c" gives {"a","b","c"}.
		String[] ret = new String[strings.length+addStrings.length];
		for(int i=0; i<strings.length; i++) {
			ret[i] = strings[i];
		}
		int i=strings.length;
		for(String addString: addStrings) {
			ret[i] = addString;
			i++;
		}
		return ret;
	}

	public static Object[] add(Object[] objs, Object... addObjs) {
		// Null inputs are treated as empty, as in the String variant.
		if(objs==null) objs = new Object[]{};
		if(addObjs==null) addObjs = new Object[]{};
		
		Object[] ret = new Object[objs.length+addObjs.length];
		for(int i=0; i<objs.length; i++) {
			ret[i] = objs[i];
		}
		int i=objs.length;
		for(Object addObj: addObjs) {
			ret[i] = addObj;
			i++;
		}
		return ret;
	}

	public static float[] add(float[] floats, float flt) {
		// This returns a new array one longer, with the value last. For example, {1,2} plus 3
		// gives {1,2,3}.
		float[] ret = new float[floats.length+1];
		for(int i=0; i<floats.length; i++) {
			ret[i] = floats[i];
		}
		ret[floats.length] = flt;
		return ret;
	}
	

	public static int[] add(int[] ints, int integer) {
		int[] ret = new int[ints.length+1];
		for(int i=0; i<ints.length; i++) {
			ret[i] = ints[i];
		}
		ret[ints.length] = integer;
		return ret;
	}
	
	public static double[] add(double[] doubles, double dbl) {
		double[] ret = new double[doubles.length+1];
		for(int i=0; i<doubles.length; i++) {
			ret[i] = doubles[i];
		}
		ret[doubles.length] = dbl;		
		return ret;
	}
	
	public static String join(String[] strings, String separator) {
		if(strings==null) return null;		
		if(strings.length==0) return "";  //$NON-NLS-1$
		StringBuffer buff = new StringBuffer();
		// The separator goes only between elements, so {"a","b","c"} with "," gives "a,b,c". Null
		// elements appear as "null".
		for(int i=0; i<strings.length-1; i++) {
			buff.append(strings[i]);
			buff.append(separator);
		}
		buff.append(strings[strings.length-1]);
		return buff.toString();
	}

	public static String[] copy(String[] array) {
		if(array==null) return null;
		// This is a shallow copy; null in gives null out.
		String[] copy = new String[array.length];
		for(int i=0; i<array.length; i++) {
			copy[i] = array[i];
		}
		return copy;
	}

	/**
	 * Compares two arrays.
	 * 
	 * @param first
	 *            the first array.
	 * @param second
	 *            the second array.
	 * @param enforceSameOrder
	 *            if set to true, also the order of the array entries is taken to be
	 *            significant.
	 * @return true if both arrays contain the same elements. In case the order of the
	 *         array entries should be compared too, you must set
	 *         <code>enforceSameOrder</code> to true.
	 */
	public static <T> boolean equals(T[] first, T[] second, boolean enforceSameOrder) {
		if( (first==null && second==null)) return true;
		if( (first==null || second==null)) return false;

		if (first.length != second.length) {
			return false;
		}

		if (enforceSameOrder) {
			for (int i = 0; i < first.length; i++) {
				// Two nulls at the same position count as equal.
				if(first[i]==null && second[i]==null) continue;
				if(first[i]==null || second[i]==null) return false;
				if (!first[i].equals(second[i])) {
					return false;
				}
			}
		} else {
			// Each element of first removes one equal match from a copy of second, so counts
			// matter and {a,a,b} differs from {a,b,b}. The copy is needed because a list from
			// asList cannot remove.
			List<T> firstL = java.util.Arrays.asList(first);
			List<T> secondL = new ArrayList<T>( java.util.Arrays.asList(second));

			for (T search : firstL) {
				if (!secondL.remove(search)) {
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Checks whether the two arrays (or maybe null objects) contain the same object references.
	 * @param first one object to check (maybe null) 
	 * @param second the other object (maybe null)
	 * @param enforceSameOrder if true check also same position; if false the order will be ignored
	 * @return true if both have the same length and contain the same references, otherwise false 
	 */
	public static <T> boolean equalsSame(T[] first, T[] second, boolean enforceSameOrder) {
		if( (first==null && second==null)) return true;
		if( (first==null || second==null)) return false;

		if (first.length != second.length) {
			return false;
		}

		if (enforceSameOrder) {
			for (int i = 0; i < first.length; i++) {
				if (first[i]!=second[i]) {
					return false;
				}
			}
		} else {
			// Each element of first uses up one matching reference of second, so counts matter.
			boolean[] matched = new boolean[second.length];
			nextItem:
			for (int i = 0; i < first.length; i++) {
				T obj = first[i];
				for (int j = 0; j < second.length; j++) {
					if (obj==second[j] && !matched[j]) {
						matched[j] = true;
						continue nextItem;
					}
				}
				return false;
			}
		}

		return true;
	}


	public static String[] insertAt(String[] args, int pos, String string) {
		// A null array gives a one-element array.
		if(args==null) return new String[]{string};
		// Out-of-range positions are clamped: -3 inserts at the front, and length+5 appends.
		if(pos<0) pos = 0;
		if(pos>args.length) pos = args.length;
		String[] ret = new String[args.length+1];
		if(pos>0) {
			System.arraycopy(args, 0, ret, 0, pos);
		}
		if(pos<args.length) {
			System.arraycopy(args, pos, ret, pos+1, args.length-pos);
		}

		ret[pos] = string;
		return ret;
	}

	public static String[] remove(String[] array, int index) {
		// The result is one shorter. For example, removing index 1 from {"a","b","c"} gives
		// {"a","c"}.
		String[] ret = new String[array.length-1];

		// copy all elements *before* index
		if (index>0) {
			System.arraycopy(array, 0, ret, 0, index);
		}

		// copy all elements *after* index
		if (index<array.length-1) {
			System.arraycopy(array, index+1, ret, index, array.length-index-1);
		}

		return ret;
	}

	public static String[] remove(String[] array, String removeString) {
		if (array == null) 
			return null;

		ArrayList<String> ret = new ArrayList<String>();
		for (String str: array) {
			// A null removeString removes every null entry. Otherwise every equal element is
			// removed, not just the first.
			if (removeString == null) {
				if (str != null)
					ret.add(str);
			} else if (!removeString.equals(str)) {
				ret.add(str);
			}
		}

		return ret.toArray(new String[ret.size()]);
	}

	/**
	 * Returns a string representation of the passed array. 
	 * All array elements are converted to string inside this method, and ", "
	 * is used as a separator.
	 * @param array 
	 * @return The resulting string, "null" if the specified array is null
	 */
	public static String toString(Object[] array) {
		return toString(array, ", ");
	}

	/**
	 * Returns a string representation of the passed array. 
	 * All array elements are converted to string inside this method. 
	 * 
	 * @param array to convert into a string
	 * @param separator string for split values
	 * @return The resulting string, "null" if the specified array is null
	 */
	public static String toString(Object[] array, String separator) {
		// Null elements are printed as "null".
		if(array==null) return "null"; //$NON-NLS-1$

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if(i>0) builder.append(separator);
			builder.append(array[i]);
		}
		
		return builder.toString();
	}

	
	/**
	 * Inverts array values in place.
	 * @param array the array to be inverted (maybe null)
	 */
	public static void invert(Object[] array) {
		if(array==null) return;
		int z = array.length - 1;
		// The indices meet in the middle, so for odd lengths the center element stays put: {1,2,3}
		// becomes {3,2,1}.
		for(int i=0; i<z; i++, z--) {
			Object tmp = array[i];
			array[i] = array[z];
			array[z] = tmp;
		}
	}

	/**
	 * Creates a type-safe list out of the array
	 * 
	 * @param objects 
	 * @return unmodifiable! List<T> with this contents or the empty list if null or empty array was supplied
	 */
	public static <T> List<T> toTypedList(T[] objects) {
		// A non-empty result is backed by the array, so writes go through and the size is fixed.
		if(objects==null || objects.length<1) return Collections.<T>emptyList();
		return java.util.Arrays.asList(objects);
	}

	
	/**
	 * Counts the occurrences of object in array.
	 * @param array the array to search in (maybe null)
	 * @param object the object to count (maybe null)
	 * @return long number of occurrences in array
	 */
	public static long count(Object[] array, String object) {
		if(array == null) return 0;
		else {
			long found = 0;
			// Apart from reference hits, matching uses the given string's equals, so only String
			// elements can match.
			for(Object existingValue: array) {
				if(object==existingValue) found++; // both null or same reference
				else if(object!=null && object.equals(existingValue)) found++;
			}
			return found;
		}
	}	

}
