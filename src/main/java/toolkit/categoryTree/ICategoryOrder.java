package toolkit.categoryTree;

/**
 * Defines an order on categories. This order is used to determine the order
 * of categories in the tree to allow faster finding of objects in the tree.
 * If a category is not comparable by this interface it can never be used in
 * a CategoryTree.
 */
public interface ICategoryOrder {
    
    /**
     * compares two categories
     * @param first The first category
     * @param second the second category
     * @return -1 if first compares less than second, 0 if they both compare
     * right the same, 1 if second compares less than first.
     */
    public int compare(ICategory first,ICategory second);
    
    /**
     * 
     * @param predecessor The category that is queried for its direct successor
     * @param successor A potentially successor category of the predecessor
     * @return true if the successor category follows directly after the
     * predecessor category in the order, false otherwise
     */
    public boolean IsSuccessor(ICategory predecessor, ICategory successor);

}
