package lorlara.tresos.lib2.categorytree;

import lorlara.tresos.lib2.categorytree.categories.CategoryRegistry;
import lorlara.tresos.lib2.categorytree.categories.ICategoryClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/**
 * <p>
 * This class implements a simple plain tree that is build of
 * <code>{@link ICategoryClass}</code> objects and
 * <code>{@link ICategorizableObject}</code> objects. Each
 * <code>ICategorizableObject</code> can be added to an instance of this class. <br />
 * While adding several steps occur:
 * </p>
 * <ol>
 * <li>first the list of
 * <code>{@link ICategoryClass}</code> objects that have to be added to the
 * tree is determined. This determination is done by asking all collaborating
 * <code>{@link lorlara.tresos.lib2.categorytree.categories.ICategoryProvider}</code>
 * instances.</li>
 * <li>afterwards the list of <code>ICategoryClasses</code> is sorted.</li>
 * <li>afterwards all categories are matched against the current
 * <code>CategoryTree</code> to find the correct nodes to insert these elements
 * at. Since each node is identified by it's complete categories path only a
 * simple <code>equal</code> operation has to be performed.</li>
 * <li>for each sub-category that does not yet exist in the category tree, a new
 * part of the tree is constructed on-the-fly</li>
 * </ol>
 * <p>
 * Once the object is added to the category tree there are some handy methods that
 * help to deal with the inserted stuff. First you can query if a node exists in the
 * category tree. You can get the CategoryTreeNode for the ICategorizableObject. 
 * <strong>But keep in mind that this <code>CategoryTree</code>
 * instance may change over the time!</strong><br />
 * <strong>Never assume that all CategoryTreeNode objects of this class are still
 * valid after the tree was modified!</strong></p>
 * </p>
 */
public class CategoryTree {
    /**
     * One shared marker class for every root node. isRootCategory checks identity, so only this
     * instance counts, not another class with the id "root".
     */
    private static final RootCategoryClass ROOT_CATEGORY = new RootCategoryClass();
    
    public static boolean isRootCategory(ICategoryClass clazz) {
        return clazz == ROOT_CATEGORY;
    }
    
    
    private CategoryTreeNode m_rootNode;
    /**
     * Maps each added element to the deepest node of its category path. containsElement and
     * getLeafNode rely on this map alone; an element with an empty path has no entry here.
     */
    private LinkedHashMap<ICategorizableObject, CategoryTreeNode> m_leafNodes = new LinkedHashMap<ICategorizableObject, CategoryTreeNode>();
    /**
     * Every element accepted by addElement, in insertion order. rebuild replays the elements from
     * this list.
     */
    private Vector<ICategorizableObject> m_categorizableObjects = new Vector<ICategorizableObject>();
    
    /**
     * <p>
     * Creates a new category tree with the given <code>element</code> as start
     * node.
     * </p>
     * 
     * @param element
     *            the element that is set as start node.
     */
    public CategoryTree(ICategorizableObject element) {
        // The root value comes from the providers like any other category. It is null when no
        // provider maps the root class.
        String value = CategoryRegistry.INSTANCE.getCategoryValue(element, ROOT_CATEGORY);
        m_rootNode = new CategoryTreeNode(null, ROOT_CATEGORY, value);
        Vector<ICategorizableObject> elems = new Vector<ICategorizableObject>();
        elems.add(element);
        // The root's element list holds only this element. Later additions go to the nodes below
        // the root.
        m_rootNode.setAttribute(ICategorizableObject.class, elems);
    }
    
    /**
     * Re-builds the category tree using the same elements that are already members of this
     * category tree, but the tree is updated regarding changes in the category definition
     * since the tree was created.
     */
    public void rebuild() {
        // Take a snapshot first, because both collections are cleared below and addElement appends
        // to m_categorizableObjects again. Current providers and filters are asked anew, so an
        // element may land on a different path.
        ArrayList<ICategorizableObject> categorizableObjects = new ArrayList<ICategorizableObject>(m_categorizableObjects);
        m_leafNodes.clear();
        m_categorizableObjects.clear();
        // Detaches all first-level nodes. Nodes that callers kept from before are no longer part
        // of this tree.
        m_rootNode.removeChildren();
        for(ICategorizableObject element : categorizableObjects) {
            addElement(element);
        }
    }
    
    /**
     * <p>
     * Adds the given <code>element</code> to the category tree and updates the
     * tree accordingly if needed.
     * </p>
     * 
     * @param element
     *            the ICategorizableObject that is to be added
     * @return true iff the item was added.
     */
    public boolean addElement(ICategorizableObject element) {
        /*
         * If the element is already part of this category tree do nothing!
         */
        if (containsElement(element) || m_categorizableObjects.contains(element)) {
            return false;
        }
        // The registry has already sorted this path and removed the classes of enabled filters.
        ICategoryClass[] categoryPath = CategoryRegistry.INSTANCE
                .getCategoriesFor(element);
        // Every class on the path needs a value from some provider. All values are taken before
        // the tree changes, so a null value aborts the add with IllegalStateException and leaves
        // no nodes.
        Vector<String> values = new Vector<String>();
        for (ICategoryClass categoryClass : categoryPath) {
            String value = CategoryRegistry.INSTANCE.getCategoryValue(element, categoryClass);
            if (value == null) {
                throw new IllegalStateException("value must not be null!");
            }
            values.add(value);
        }
        // Copied into a Vector because the recursion removes the head on each level, and the list
        // from Arrays.asList is fixed-size.
        addElement(m_rootNode, element, new Vector<ICategoryClass>(Arrays
                .asList(categoryPath)), values);
        // Recorded only after the recursion returns. If a provider gives no value, the exception
        // skips this line. With an empty path no leaf is recorded, so containsElement stays false
        // for the element.
        m_categorizableObjects.add(element);
        return true;
    }
    
    /**
     * <p>
     * Removes the given <code>element</code> from the category tree. If parts
     * of the tree become empty they are deleted.
     * </p>
     * 
     * @param element
     *            the element that is to be deleted.
     * @return true iff the element was removed from the tree.
     */
    public boolean removeElement(ICategorizableObject element) {
        if (!m_leafNodes.containsKey(element)) {
            return m_categorizableObjects.remove(element);
        }
        // Takes the element out of its leaf's and its ancestors' element lists and prunes the nodes
        // left without elements, so a leaf shared with other elements stays.
        cleanUpTree(m_leafNodes.get(element), element);
        m_leafNodes.remove(element);
        m_categorizableObjects.remove(element);
        return true;
    }
    
    /**
     * Returns true iff the given element is contained in the category tree.
     * 
     * @param element the ICategorizableObject that is to be looked up.
     * @return true iff element is part of this category tree.
     */
    public boolean containsElement(ICategorizableObject element) {
        return m_leafNodes.containsKey(element);
    }

    /**
     * Returns the tree node that contains the given element. If the element is not
     * contained in this tree then <code>null</code> is returned.
     * @param element the ICategorizableObject that we want the appropriate node for.
     * @return the <code>CategoryTreeNode</code> for the element. If the element is 
     * not contained in this tree <code>null</code> is returned.
     */
    public CategoryTreeNode getLeafNode(ICategorizableObject element) {
        return m_leafNodes.get(element);
    }
    
    /**
     * Returns the top level element of this catrogy tree. This is never
     * <code>null</code>.
     * 
     * @return the top level element of this tree, since its class is
     *         {@link #ROOT_CATEGORY} this node works as helper that simply holds
     *         all categories in the first level.
     */
    public CategoryTreeNode getRootNode() {
        return m_rootNode;
    }
    
    /**
     * Walks upward, removes the element from each node's element list and removes every node left
     * without elements. It stops at a node without a parent, so the root stays in place.
     */
    private void cleanUpTree(CategoryTreeNode currentNode, ICategorizableObject element) {
        // Read the parent before removeChild, which sets the child's parent to null.
        CategoryTreeNode parentNode = currentNode.getParent();
        if (parentNode == null) {
            return;
        }
        Vector<?> elems = (Vector<?>) currentNode.getAttribute(ICategorizableObject.class);
        elems.remove(element);
        if (elems.isEmpty()) {
            parentNode.removeChild(currentNode);
        }
        /*
         * check subtree
         */
        cleanUpTree(parentNode, element);
    }
    
    /**
     * <p>
     * Adds the given <code>element</code> to the category tree at the given
     * position(the <code>parent</code>). This method is recursive and goes
     * through the tree and analyzes the <code>categoryPath</code>.
     * </p>
     */
    private void addElement(CategoryTreeNode parent,
            ICategorizableObject element, Vector<ICategoryClass> categoryPath, Vector<String> values) {
        // An empty path adds nothing and records no leaf.
        if (categoryPath.size() == 0) {
            return;
        }
        /*
         * Get the first path element from the list.
         */
        ICategoryClass categoryClass = categoryPath.remove(0);
        String value = values.remove(0);
        /*
         * Check whether a node on the given path does not yet exist
         */
        CategoryTreeNode childNode = null;
        // Linear scan over a copy of the children, where the first match wins. Matching compares
        // class paths, not identity, so classes with equal paths and equal values share one node.
        for (CategoryTreeNode node : parent.getChildren()) {
            if (categoriesEqual(value, node.getValue(), categoryClass, node.getCategory())) {
                childNode = node;
                break;
            }
        }
        
        if (childNode == null) {
            childNode = createNode(parent, element, categoryClass, value);
        } else {
            /*
             * update the CategorizableElements on the given path
             */
            Vector<ICategorizableObject> elems = (Vector<ICategorizableObject>) childNode
                    .getAttribute(ICategorizableObject.class);
            // The node's element list is changed in place. Putting it back stores the same Vector.
            elems.add(element);
            childNode.setAttribute(ICategorizableObject.class, elems);
        }
        // The last class on the path marks the element's leaf node.
        if (categoryPath.size() == 0) {
            m_leafNodes.put(element, childNode);
            return;
        }
        addElement(childNode, element, categoryPath, values);
    }
    
    private boolean categoriesEqual(String value1, String value2, ICategoryClass class1, ICategoryClass class2) {
        // Two classes count as the same category when their paths compare equal, even if their ids
        // differ.
        boolean classEqual = 0 == CategoryRegistry.INSTANCE.compareCategoryClasses(class1, class2);
        boolean valueEqual = value1.equals(value2);
        return classEqual && valueEqual;
    }

    /**
     * Creates a new CategoryTreeNode for the given category class and variable
     * value. The created Node is inserted as child node of the given parent
     * node.
     * 
     * @param parent the parent node of the node that is about be be inserted.
     * @param element the ICategorizableObject that led to the creation of this node.
     * @param categoryClass the category class of the element.
     * @param value the actual value for the node.
     * @return the CategoryTreeNode for the given parameters.
     */
    private CategoryTreeNode createNode(CategoryTreeNode parent,
            ICategorizableObject element, ICategoryClass categoryClass,
            String value) {
        CategoryTreeNode childNode = new CategoryTreeNode(parent,
                categoryClass, value);
        Vector<ICategorizableObject> elems = new Vector<ICategorizableObject>();
        elems.add(element);
        childNode.setAttribute(ICategorizableObject.class, elems);
        // Appended last, so children keep the order in which their first element arrived.
        parent.addChild(childNode);
        return childNode;
    }
    
    /**
     * <p>Special root category class that is used for the root node of the
     * tree.</p>
     * 
     */
    private static class RootCategoryClass implements ICategoryClass {
        public Image getIcon() {
            return null;
        }
        public String getId() {
            return "root";
        }
        public String getLabel() {
            return "Root";
        }
        public String[] getPath() {
            // An empty path compares equal to that of any other class with an empty path.
            return new String[0];
        }
        public Image getIcon(boolean b) {
            return null;
        }        
    }
}
