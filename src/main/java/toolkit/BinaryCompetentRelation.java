/*
 * Extends BinaryRelation with abstract queries for relation properties and for the class it
 * applies to.
 */
package toolkit;

public abstract class BinaryCompetentRelation extends BinaryRelation {

    public abstract boolean isSymmetric();

    public abstract boolean isAntiSymmetric();

    public abstract boolean isTransitive();

    public abstract boolean isReflexive();

    public abstract boolean isTotal();

    public abstract Class forClass();

}
