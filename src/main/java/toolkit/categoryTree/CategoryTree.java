package toolkit.categoryTree;

import lorlara.tresos.lib2.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;

import toolkit.BinaryRelation;
import toolkit.ListUtils;

/**
 * This class can be used to sort a heterogeneous list of objects according to their
 * attributable categories. For every category there is a node in the tree with
 * this category that has as child nodes for all categorizations of the category
 * objects.
 * The order in which the objects of a category should occur in the tree is
 * defined for each category. 
 */
public class CategoryTree {
    /**
     * Leaf names start with this marker. isCategory and isCategorizedObject tell nodes apart by
     * this prefix only, so no category identifier may start with it.
     */
    private static final String LEAFMARKER = "categoryLeaf";
    /**
     * Category node names are identifier + separator + categorization. Leaf names are marker +
     * separator + counter. Identifiers and categorizations must not contain the separator, because
     * both are read back by splitting the name on it.
     */
    private static final String MARKER_SEPARATOR = "|";
    

    
    
    
    private CategoryTreeNode root;
    private ICategoryOrder categoryOrder;
    private TreeMap<String,ICategory> identifierCategoryMap;
    /**
     * Never reset, not even when the tree is rebuilt, so leaf names stay distinct within one tree.
     */
    private long leafNodeCounter;
    /**
     * Maps each object to its own leaf. remove uses this map to find the path to delete.
     */
    private HashMap<ICategorizedObject,CategoryTreeNode> objectNodeMap;

    public CategoryTree(ICategoryOrder order, Object info) {
        root = new CategoryTreeNode(this, "root", info);
        categoryOrder = order;
        leafNodeCounter = 0;
        identifierCategoryMap = new TreeMap<String,ICategory>();
        objectNodeMap = new HashMap<ICategorizedObject,CategoryTreeNode>();
    }

    /**
     * The path follows the object's enabled categories, sorted by categoryOrder, with the first
     * one directly under root. For example, with A < B and an object classified "x" for A and "y"
     * for B, the path is root -> "A|x" -> "B|y" -> "categoryLeaf|0" (if it is the first leaf).
     */
    public void add(ICategorizedObject o) {
        LinkedList l = o.getEnabledCategories();
        ListUtils.mergeSort(l,new BinaryRelation() {
            public boolean inRelation(Object o1,Object o2) {
                return (categoryOrder.compare((ICategory)o1,(ICategory)o2)<0);
            }   
        });
        add(o,root,l);
        // Every category of the object is registered by identifier, disabled ones too. A later
        // category with the same identifier replaces the earlier one.
        rememberCategories(o);
    }
    
    /**
     * The removal mechanism is very simple. There is only a linear path from
     * the leaf node to the root. Every branch is a categorization of an object,
     * if there is only one object with this categorization. This means,
     * there is no other object in the successor set of the node of that
     * category and classification.
     * 
     * The removal of a leaf is done by removing the leaf and all parent nodes
     * that have no child apart from the leaf.
     */
    public void remove(ICategorizedObject o) {
        // o must be in the tree, or node is null and the next call throws a NullPointerException.
        CategoryTreeNode node = objectNodeMap.get(o);
        
        node.removeLinearPath();
        
        objectNodeMap.remove(o);
    }
    
    /**
     * checks whether object is stored in the tree
     * @param o Any object that implements the ICategorizedObject interface
     * @return true if the object is in the tree, false otherwise
     */
    public boolean isObjectInTree(ICategorizedObject o) {
        return (objectNodeMap.containsKey(o));
    }
    
    /**
     * @return A LinkedList of all ICategorizedObjects currently stored in the tree
     */
    public LinkedList<ICategorizedObject> getAllCategorizedObjects() {
        return getCategorizedObjectsInSubTree(root);        
    }
    
    /**
     * Disables a category. The category is removed from all categorized objects.
     * The tree is rebuilt.
     * If the category does not exist, nothing happens.
     */
    public void disableCategory(ICategory cat) {
        // The objects are collected from the old root before it is replaced. Re-adding them
        // overwrites their objectNodeMap entries, and the new root keeps the old info value.
        LinkedList<ICategorizedObject> l = getAllCategorizedObjects();
        for (ICategorizedObject obj:l) {
            obj.disableCategory(cat);
        }
        
        // The tree is rebuilt from scratch because every path depends on the object's enabled
        // categories.
        root = new CategoryTreeNode(this,"root",root.getValue());
        for (ICategorizedObject obj:l) {
            add(obj);
        }
    }
    
    /**
     * Enables a category. The category is added to all categorized objects.
     * The tree is rebuilt.
     * If the category does not exist, nothing happens.
     */
    public void enableCategory(ICategory cat) {
        LinkedList<ICategorizedObject> l = getAllCategorizedObjects();
        for (ICategorizedObject obj:l) {
            obj.enableCategory(cat);
        }
        
        root = new CategoryTreeNode(this,"root",root.getValue());
        for (ICategorizedObject obj:l) {
            add(obj);
        }
    }
    
    /**
     * Disables a category. The category is removed from all categorized objects.
     * The tree is rebuilt.
     * If the category does not exist, nothing happens.
     */
    public void disableCategory(String catId) {
        LinkedList<ICategorizedObject> l = getAllCategorizedObjects();
        for (ICategorizedObject obj:l) {
            obj.disableCategory(catId);
        }
        
        root = new CategoryTreeNode(this,"root",root.getValue());
        for (ICategorizedObject obj:l) {
            add(obj);
        }
    }
    
    /**
     * Enables a category. The category is added to all categorized objects.
     * The tree is rebuilt.
     * If the category does not exist, nothing happens.
     */
    public void enableCategory(String catId) {
        LinkedList<ICategorizedObject> l = getAllCategorizedObjects();
        for (ICategorizedObject obj:l) {
            obj.enableCategory(catId);
        }
        
        root = new CategoryTreeNode(this,"root",root.getValue());
        for (ICategorizedObject obj:l) {
            add(obj);
        }
    }
    
    public void setInfoObject(Object newInfo) {
        root.setValue(newInfo);
    }

    public CategoryTreeNode getRootNode() {
        return root;
    }
    
    /**
     * Gets the infoObject that is stored in the root node.
     */
    public Object getInfo() {
        return root.getValue();
    }

    public ICategory getCategory(String identifier) {
        return identifierCategoryMap.get(identifier);
    }
    
    /**
     * Walks depth first, starting at the root's children. A node is included when the object has a
     * category with the node's identifier and the same categorization; nothing below a mismatch is
     * visited. Disabled categories count here too. The result may contain nodes first created by
     * other objects that share that prefix.
     */
    public LinkedList<CategoryTreeNode> getCategoryNodesForObject(ICategorizedObject o) {
        LinkedList<CategoryTreeNode> l = new LinkedList<CategoryTreeNode>();
        LinkedList<CategoryTreeNode> children = root.getChildren();
        LinkedList<ICategory> categories = o.getCategories();
        for (CategoryTreeNode child:children) {
            l.addAll(getCategoryNodesForObject(o,child,categories));
        }
        
        return l;
    }
    private LinkedList<CategoryTreeNode> getCategoryNodesForObject(ICategorizedObject o,CategoryTreeNode node,
                                                                LinkedList<ICategory> categories) {
        LinkedList<CategoryTreeNode> l = new LinkedList<CategoryTreeNode>();
        String categoryId = getCategoryIdentifier(node);
        String categorization = getCategorization(node);
        
        for (ICategory cat:categories) {
            if (categoryId.equals(cat.getIdentifier())) {
                if ((o.getCategorization(cat)).equals(categorization)) {
                    l.add(node);
                    LinkedList<CategoryTreeNode> children = node.getChildren();
                    for (CategoryTreeNode child:children) {
                        l.addAll(getCategoryNodesForObject(o,child,categories));
                    }
                }
                // Only the first category with a matching identifier is compared.
                break;
            }
        }
        
        return l;
    }
        
        
    public static String getCategoryName(CategoryTreeNode node) {
        if ((node != null) && isCategory(node)) {
            // A category node's value is the object that created the node, not every object below
            // it.
            ICategorizedObject catO = (ICategorizedObject)node.getValue();
            ICategory cat = catO.getCategory(StringUtils.getNextField(node.getName(),MARKER_SEPARATOR));
            return cat.getName();
        } else {
            return "";
        }
    }
    
    
    public static String getCategoryIdentifier(CategoryTreeNode node) {
        if ((node != null) && isCategory(node)) {
            return StringUtils.getNextField(node.getName(),MARKER_SEPARATOR);
        } else {
            return "";
        }
    }
    
    public static ICategory getCategory(CategoryTreeNode node) {
        CategoryTree t = node.getCategoryTree();
        String id = getCategoryIdentifier(node);
        return t.getCategory(id);
    }
    
    public static String getCategorization(CategoryTreeNode node) {
        if ((node != null) && isCategory(node)) {
            return StringUtils.getEntry(node.getName(),2,MARKER_SEPARATOR);
        } else {
            return "";
        }
    }
    
    /**
     * Decided by the name prefix alone; see LEAFMARKER.
     */
    public static boolean isCategorizedObject(CategoryTreeNode node) {
         return (node.getName().startsWith(LEAFMARKER));
    }
    
    public static boolean isCategory(CategoryTreeNode node) {
        return (!node.getName().startsWith(LEAFMARKER));
    }
    
    
    
    
    
////////////////////////////////////////////////////////////////////////////////    
// private methods
////////////////////////////////////////////////////////////////////////////////    
    private LinkedList<ICategorizedObject> getCategorizedObjectsInSubTree(CategoryTreeNode node) {
        // Objects are returned depth first, in child order. Passing a leaf yields just its object.
        LinkedList<ICategorizedObject> l = new LinkedList<ICategorizedObject>();
        if (isCategorizedObject(node)) {
            l.add((ICategorizedObject)(node.getValue()));
        } else {
            LinkedList<CategoryTreeNode> children = node.getChildren();
            for (CategoryTreeNode child:children) {
                l.addAll(getCategorizedObjectsInSubTree(child));
            }
        }
        
        return l;
    }
    
    
    private void add(ICategorizedObject o,CategoryTreeNode parent,LinkedList remainingCategories) {
        // remainingCategories is consumed here, one category per tree level.
        if(remainingCategories.size() > 0) {
            ICategory c = (ICategory)(remainingCategories.getFirst());
            remainingCategories.removeFirst();
            String categorization = o.getCategorization(c);
            String childName = (c.getIdentifier()) + MARKER_SEPARATOR + categorization;
            // An existing node with the same identifier and categorization is reused, which is how
            // objects share path prefixes.
            CategoryTreeNode child = (CategoryTreeNode) parent.getChildWithName(childName);
            if (child == null) {
                CategoryTreeNode newChild = new CategoryTreeNode(this, childName, o);
                // The category's objectRelation goes with the new node. Per ICategory, it orders
                // the objects of that category in the tree.
                parent.addChild(newChild, c.objectRelation());
                add(o,newChild,remainingCategories);
            } else {
                add(o,child,remainingCategories);
            }
        } else {
            CategoryTreeNode leaf = new CategoryTreeNode(this, LEAFMARKER + MARKER_SEPARATOR + leafNodeCounter, o);
            parent.addChild(leaf);
            objectNodeMap.put(o,leaf);
            leafNodeCounter++;
        }
    }
    
    private void rememberCategories(ICategorizedObject o) {
        LinkedList l = o.getCategories();
        for (ICategory cat:(LinkedList<ICategory>)l) {
            identifierCategoryMap.put(cat.getIdentifier(), cat);
        }
    }
}
