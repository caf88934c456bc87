package toolkit.categoryTree;

import toolkit.BinaryRelation;

/**
 * Categories can be used in a CategoryTree to sort objects according to these
 * categories. There is no further information about the structure of the
 * categories, but the ordering of the objects according to the category.
 */
public interface ICategory extends Comparable {
    
    /**
     * Identifiers are joined into tree node names with "|", so they must not contain it or start
     * with "categoryLeaf".
     */
    public String getIdentifier();    
    public String getName();
    /**
     * The ObjectRelation defines the order in which objects of this category
     * should occur in the CategoryTree
     * @return Returns the objectRelation.
     */
    public BinaryRelation objectRelation();

}
