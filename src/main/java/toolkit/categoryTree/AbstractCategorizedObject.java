/*
 * Stores, for one object, a classification string per category in one TreeMap and an enabled flag
 * per category in a second, so a category can be switched off without losing its classification.
 * addCategory fills both maps, identifier lookups scan the category keys, and the enabled and
 * disabled lists filter the full key set by its flag. Both maps sort their ICategory keys by
 * compareTo.
 */
package toolkit.categoryTree;

import java.util.LinkedList;
import java.util.TreeMap;

public class AbstractCategorizedObject implements ICategorizedObject {
    
    /**
     * Each key put here by addCategory also gets a flag in m_enabledMap.
     */
    private TreeMap<ICategory,String> m_categories = new TreeMap<ICategory,String>();
    private TreeMap<ICategory,Boolean> m_enabledMap = new TreeMap<ICategory,Boolean>();
    
    private static final Boolean TRUE = new Boolean(true);
    private static final Boolean FALSE = new Boolean(false);
    
    

    public void addCategory(ICategory c,String classification) {
        // A category with the same identifier, enabled or disabled, stops this put.
        if (getCategory(c.getIdentifier()) == null) {
            // If a later add uses an identifier already present, say with classification "b" after
            // "a", then "a" is kept and the category stays in whatever enabled state it had.
            m_categories.put(c, classification);
            m_enabledMap.put(c,TRUE);
        }
    }

    public LinkedList getCategories() {
        LinkedList l = new LinkedList();
        // Fills a new list in key order, so callers can change the list without touching the map.
        for (ICategory cat : m_categories.keySet()) {
            l.add(cat);
        }
        return l;
    }

    public int getNumberOfCategories() {
        return m_categories.size();
    }

    /**
     * Disabled categories are found too; an unknown identifier yields null. This is a linear scan
     * over all categories.
     */
    public ICategory getCategory(String catIdentifier) {
        if (catIdentifier != null) {
            for (ICategory cat : m_categories.keySet()) {
                if (catIdentifier.equals(cat.getIdentifier())) {
                    return cat;
                }
            }
        }
        
        return null;
    }
    

    public boolean hasCategory(String catName) {
        ICategory c = getCategory(catName);
        return ((c != null) && (isEnabled(c)));
    }

    public String getCategorization(ICategory cat) {
        return m_categories.get(cat);
    }

    public void disableCategory(String catIdentifier) {
        disableCategory(getCategory(catIdentifier));
    }
    
    public void enableCategory(String catIdentifier) {
        enableCategory(getCategory(catIdentifier));
    }

    public void enableCategory(ICategory c) {
        if (c != null && m_categories.containsKey(c)) {
            m_enabledMap.put(c,TRUE);
        }
    }
    
    public void disableCategory(ICategory c) {
        // Unlike enableCategory, there is no membership check, so a category absent from
        // m_categories still gets a FALSE flag, though none of the list methods returns it.
        if (c != null) {
            m_enabledMap.put(c,FALSE);
        }
    }

    public boolean isEnabled(String catIdentifier) {
        ICategory c = getCategory(catIdentifier);
        if (c != null) {
            Boolean b = m_enabledMap.get(c);
            // A category without a flag counts as disabled.
            if (b != null) return (b).booleanValue();
        }
        
        return false;
    }
    
    public boolean isEnabled(ICategory category) {
         if (category != null) {
            Boolean b = m_enabledMap.get(category);
            if (b != null) return (b).booleanValue();
        }
        return false;
    }

    public LinkedList getEnabledCategories() {
        LinkedList<ICategory> l1 = getCategories();
        LinkedList<ICategory> l2 = new LinkedList<ICategory>();
        
        for (ICategory c : l1) {
            if (isEnabled(c)) l2.add(c);
        }
        
        return l2;
    }

    public LinkedList getDisabledCategories() {
        LinkedList<ICategory> l1 = getCategories();
        LinkedList<ICategory> l2 = new LinkedList<ICategory>();
        
        for (ICategory c : l1) {
            if (!isEnabled(c)) l2.add(c);
        }
        
        return l2;        
    }
}
