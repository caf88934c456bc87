/*
 * Serves as the single shared registry that turns an element into a category path and per-class
 * values for CategoryTree. Providers are kept in registration order and asked in turn: the first
 * one to return a class list decides the path, which is then sorted by path and stripped of
 * classes hidden by enabled filters. Values are looked up the same way, and the first non-null
 * answer wins. A filter change takes effect on the next path lookup, for example when a tree is
 * rebuilt.
 */
package lorlara.tresos.lib2.categorytree.categories;

import lorlara.tresos.lib2.categorytree.DefaultCategoryTreeFilter;
import lorlara.tresos.lib2.categorytree.ICategorizableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class CategoryRegistry {
    
    public static final CategoryRegistry INSTANCE = new CategoryRegistry();
    
    private Vector<ICategoryProvider> m_categoryProviders = new Vector<ICategoryProvider>();
    private Vector<DefaultCategoryTreeFilter> m_filters = new Vector<DefaultCategoryTreeFilter>();
    private static final PathComparator DEFAULT_PATH_COMPARATOR = new PathComparator();
    
    private CategoryRegistry() {}
    
    public void addCategoryClassProvider(ICategoryProvider provider) {
        // The check and the add run under the same lock, so two threads cannot register one
        // provider twice.
        synchronized(m_categoryProviders) {
            if (m_categoryProviders.contains(provider)) {
                return;
            }
            m_categoryProviders.add(provider);
        }
    }
    
    public void removeCategoryClassProvider(ICategoryProvider provider) {
        m_categoryProviders.remove(provider);
    }
    
    public ICategoryClass[] getCategoriesFor(ICategorizableObject element) {
        ICategoryClass[] classes = null;
        // Loops over a copy, so providers added or removed meanwhile do not disturb the loop.
        ArrayList<ICategoryProvider> providers = new ArrayList<ICategoryProvider>(m_categoryProviders);
        for(ICategoryProvider provider : providers) {
            classes = provider.getCategoryClass(element);
            if (classes != null) {
                break;
            }
        }
        // An element that no provider claims gets no classes.
        ICategoryClass[] sortedCategoryClasses = sortCategoryClasses(element, classes != null ? classes : new ICategoryClass[0]);
        return filterCategoryClasses(sortedCategoryClasses);
    }
    
    private ICategoryClass[] filterCategoryClasses(ICategoryClass[] classes) {
        Vector<ICategoryClass> filtered = new Vector<ICategoryClass>(classes.length);
        for(ICategoryClass clazz : classes) {
            if (!isCategoryClassFiltered(clazz)) {
                filtered.add(clazz);
            }
        }
        return filtered.toArray(new ICategoryClass[filtered.size()]);
    }
    
    public String getCategoryValue(ICategorizableObject element, ICategoryClass category) {
        ArrayList<ICategoryProvider> providers = new ArrayList<ICategoryProvider>(m_categoryProviders);
        for(ICategoryProvider provider : providers) {
            String value = provider.getCategoryValue(element, category);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
    
    public boolean isCategoryClassFiltered(ICategoryClass clazz) {
        for(DefaultCategoryTreeFilter filter : m_filters) {
            // A class is dropped as soon as one enabled filter matches it; disabled filters are
            // ignored.
            if (filter.isEnabled() && filter.filter(clazz)) {
                return true;
            }
        }
        return false;
    }
    
    public void addCategoryTreeFilter(DefaultCategoryTreeFilter filter) {
        m_filters.add(filter);
    }
    
    public void removeCategoryTreeFilter(DefaultCategoryTreeFilter filter) {
        m_filters.remove(filter);
    }
    
    public DefaultCategoryTreeFilter[] getCategoryTreeFilters() {
        return m_filters.toArray(new DefaultCategoryTreeFilter[0]);
    }
    
    private ICategoryClass[] sortCategoryClasses(ICategorizableObject element, ICategoryClass[] unsorted) {
        if (unsorted.length == 0) {
            return unsorted.clone();
        }
        // Sorts a copy, so the provider's own array keeps its original order.
        ICategoryClass[] sorted = unsorted.clone();
        Arrays.sort(sorted, DEFAULT_PATH_COMPARATOR);
        return sorted;
    }
    
    public int compareCategoryClasses(ICategoryClass class1, ICategoryClass class2) {
        // Returns 0 for any two classes with equal paths, whatever their ids; CategoryTree relies
        // on this to match a new class against an existing node.
        return DEFAULT_PATH_COMPARATOR.compare(class1, class2);
    }
}
