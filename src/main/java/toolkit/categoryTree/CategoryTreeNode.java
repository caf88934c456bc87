/*
 * A tree node that also keeps the CategoryTree passed to its constructor.
 */
package toolkit.categoryTree;

import toolkit.TreeNode;

public class CategoryTreeNode extends TreeNode {
    

    private CategoryTree myCategoryTree;

    public CategoryTreeNode(CategoryTree tree, String name, Object value) {
        super(name,value);
        myCategoryTree = tree;
    }
    
    public CategoryTree getCategoryTree() {
        return myCategoryTree;
    }
}
