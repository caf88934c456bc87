/*
 * Holds one node of a category tree: a category class, a string value, a parent link, an ordered
 * child list and a map of attributes keyed by class. CategoryTree stores each node's element list
 * under the ICategorizableObject class key. Parent links are set only by the constructor and
 * cleared when a child is removed, so a detached node reports itself as a root. Equality walks up
 * the parent chain, so two nodes are equal only when their categories, values, attribute maps and
 * parents all match, up to the root.
 */
package lorlara.tresos.lib2.categorytree;

import lorlara.tresos.lib2.categorytree.categories.ICategoryClass;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.PlatformObject;

public class CategoryTreeNode extends PlatformObject {
    private CategoryTreeNode m_parent = null;
    private Vector<CategoryTreeNode> m_children = new Vector<CategoryTreeNode>();
    private HashMap<Class<?>, Object> m_attributes = new HashMap<Class<?>, Object>();
    private ICategoryClass m_category;
    private final String m_value;
    
    public CategoryTreeNode(CategoryTreeNode parent, ICategoryClass category, String value) {
        m_parent = parent;
        m_category = category;
        m_value = value;
    }
    public ICategoryClass getCategory() {
        return m_category;
    }
    public String getValue() {
        return m_value;
    }
    public void addChild(CategoryTreeNode child) {
        m_children.add(child);
    }
    public boolean removeChild(CategoryTreeNode child) {
        boolean removed = m_children.remove(child);
        if (removed && child != null) {
            // The parent link is cleared only when the child was in this node's list.
            child.m_parent = null;
        }
        return removed;
    }
    public void removeChildren()  {
        // Each former child is unlinked first, so neither it nor its subtree reaches this node
        // through getParent any more.
        for(CategoryTreeNode child : m_children) {
            child.m_parent = null;
        }
        m_children.removeAllElements();
    }
    public boolean isLeaf() {
        return m_children.size() == 0;
    }
    public boolean isRootNode() {
        // True for the tree's root and also for any node detached by removeChild or
        // removeChildren.
        return m_parent == null;
    }
    public CategoryTreeNode[] getChildren() {
        // Returns a new array, so adding or removing children does not disturb a loop over the
        // result.
        return m_children.toArray(new CategoryTreeNode[0]);
    }
    public CategoryTreeNode getParent() {
        return m_parent;
    }
    
    public Object getAttribute(Class<?> key) {
        return m_attributes.get(key);
    }
    
    public void setAttribute(Class<?> key, Object value) {
        m_attributes.put(key, value);
    }
    
    /**
     * <p>Compares this tree node for equality with the other one.</p>
     * <p>To be equal two category tree nodes have to
     * <ul>
     * <li>have categories that are equal</li>
     * <li>have the same value in case of Strings</li>
     * <li>have a parent that <code>equals</code> the parent of this one</li>
     * <li>have the same attributes assigned</li>
     * </ul>
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof CategoryTreeNode)) {
            return false;
        }
        CategoryTreeNode node = (CategoryTreeNode)obj;
        // Parents are compared with equals, which recurses up to the root, so a comparison costs
        // one step per ancestor.
        return (m_parent == node.m_parent || (m_parent != null && m_parent.equals(node.m_parent)))
        && (m_category == node.m_category || (m_category != null && m_category.equals(node.m_category)))
        && (m_value == node.m_value || (m_value != null && m_value.equals(node.m_value)))
        && equalAttributes(node);
    }
    
    synchronized private boolean equalAttributes(CategoryTreeNode node) {
        // Works on a copy of this node's map: each key of the other node is checked and crossed
        // off, and any key left over exists only here, so the maps differ. Example: this {A:x,
        // B:y} and other {A:x} leave B behind and return false.
        HashMap<Class<?>, Object> thisAttributes = new HashMap<Class<?>, Object>(m_attributes);
        for(Class<?> clazz : node.m_attributes.keySet()) {
            Object thisValue = thisAttributes.get(clazz);
            Object thatValue = node.m_attributes.get(clazz);
            boolean equal = (thisValue == thatValue) || (thisValue != null && thisValue.equals(thatValue));
            if (!equal) {
                return false;
            }
            thisAttributes.remove(clazz);
        }
        if (thisAttributes.size() > 0) {
            return false;
        }
        return true;
    }
    
    public int hashCode() {
        // Uses only the value, which equals also requires to match, so equal nodes share a hash;
        // nodes with the same value on different paths collide.
        int hash = 123;
        hash = 31 * hash + (m_value == null ? 0 : m_value.hashCode());
        return hash;
    }
}
