package toolkit;

/**
 * A binary relation between two objects, such as "less than or equal".
 */
public abstract class BinaryRelation {

    /**
     * @return true if a stands in this relation to b
     */
    public abstract boolean inRelation(Object a, Object b);

    /**
     * @return the "less than or equal" relation of Comparables: a relates to b if
     *         a.compareTo(b) &lt;= 0
     */
    public static BinaryRelation getLTOERelationForComparables() {
        return new BinaryRelation() {
            @Override
            public boolean inRelation(Object a, Object b) {
                return ((Comparable) a).compareTo(b) <= 0;
            }
        };
    }
}
