/*
 * Orders category classes by their path arrays, for sorting a category path and for matching tree
 * nodes. Any argument that is not an ICategoryClass counts as null and sorts first.
 */
package lorlara.tresos.lib2.categorytree.categories;

import java.util.Comparator;

public class PathComparator implements Comparator {
    
    public int compare(Object o1, Object o2) {
        ICategoryClass class1 = asCategoryClass(o1);
        ICategoryClass class2 = asCategoryClass(o2);
        if (class1 == null && class2 == null) {
            return 0;
        }
        if (class1 == null) {
            return -1;
        }
        if (class2 == null) {
            return 1;
        }
        String[] path1 = class1.getPath();
        String[] path2 = class2.getPath();
        return comparePaths(path1, path2);
    }
    
    /**
     * Shorter paths come first; equal lengths are compared entry by entry with String.compareTo,
     * recursing on the remaining entries. Example: [a] comes before [a, b]; [a, c] against [a, b]
     * ties on a, then c against b gives a positive result.
     */
    public static int comparePaths(String[] path1, String[] path2) {
        if (path1.length < path2.length) {
            return -1;
        }
        if (path1.length > path2.length) {
            return 1;
        }
        if (path1.length == 0) {
            return 0;
        }
        int arrayLength = path1.length;
        String element1 = path1[0];
        String element2 = path2[0];
        if (arrayLength == 1) {
            return element1.compareTo(element2);
        }
        int compare = element1.compareTo(element2);
        if (compare != 0) {
            return compare;
        }
        String[] newPath1 = new String[arrayLength - 1];
        System.arraycopy(path1, 1, newPath1, 0, arrayLength - 1);
        String[] newPath2 = new String[arrayLength - 1];
        System.arraycopy(path2, 1, newPath2, 0, arrayLength - 1);
        return comparePaths(newPath1, newPath2);
    }
    
    private ICategoryClass asCategoryClass(Object o) {
        if (!(o instanceof ICategoryClass)) {
            return null;
        }
        return (ICategoryClass)o;
    }
}
