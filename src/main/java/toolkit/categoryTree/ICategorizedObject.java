package toolkit.categoryTree;

import java.util.LinkedList;

public interface ICategorizedObject {

    /**
     * Assignes an object to a category and a corresponding categorization
     * There can only be one categorization of one category.
     */
    public void addCategory(ICategory c,String classification);

    /**
     * Gets all categories that are assigned for the object.
     */
    public LinkedList getCategories();
    
    /**
     * CategoryTree.add builds the path from this list and removes elements from it, so each call
     * must return a list the caller may modify.
     */
    public LinkedList getEnabledCategories();
    public LinkedList getDisabledCategories();

    public int getNumberOfCategories();

    /**
     * checks whether the object has a categorization of the category with
     * identifier catIdentifier.
     */
    public boolean hasCategory(String catIdentifier);

    /**
     * @return the category with the given identifier for this object
     */
    public ICategory getCategory(String catIdentifier);
    
    /**
     * @return the categorization of a specific category for the object
     * or null if the object is not classified for this category
     */
    public String getCategorization(ICategory cat);
    
    /**
     * Changing a flag directly does not move an existing CategoryTree path.
     * CategoryTree.enableCategory and disableCategory call these methods and then rebuild the
     * tree.
     */
    public void enableCategory(String catIdentifier);
    
    public void disableCategory(String catIdentifier);
    
    public void enableCategory(ICategory category);
    
    public void disableCategory(ICategory category);
    
    public boolean isEnabled(String catIdentifier);
    
    public boolean isEnabled(ICategory category);
}
