package lorlara.tresos.lib2.categorytree.categories;

import lorlara.tresos.lib2.categorytree.ICategorizableObject;

/**
 * <p>
 * Instances of this interfaces are able to determine variable values for
 * <code>ICategoryClass</code> objects based on <code>ICategorizableObject</code>
 * instances. Such an instance is not able to provide a mapping between all possible
 * category classes and objects. Therefore a <code>ICategoryProvider</code> instance
 * that offers a mapping between a given object and a given category class should return
 * <code><null></code> for the first method 
 * <code>ICategoryProvider#getCategoryClass(..)</code>.<br />
 * If one invocation of this method returns a non null return value. The whole process of
 * categorization assumes that <b>all</b> <code>ICategoryProvider</code> instance know
 * of this class so that they are able to offer a value to map against the right nodes.
 * <br /></p>
 */
public interface ICategoryProvider {
    
    /**
     * <p>From the given <code>ICategorizableObject</code> derive all
     * <code>ICategoryClass</code> objects the object belongs to. 
     * If this provider is not able to do so return <code>null</code>.
     * If no category class can be determined for the object return an empty array.
     * @return a non empty array of <code>ICategoryClass</code> objects the given element belongs to.
     */
    ICategoryClass[] getCategoryClass(ICategorizableObject element);
    
    /**
     * Returns the variable value for the given pair of ICategorizableObject and
     * ICategoryClass or <code>null</code> if this ICategoryProvider is not able
     * to provide a mapping.
     * 
     * @param element the ICategorizableObject that is to be categorized
     * @param category the ICategoryClass that is to be used to categorized the element.
     * @return the variable value for the given ICategorizableObject / ICategoryClass pair 
     * or <code>null</code> in case that the given pair is not applicable for this provider.
     */
    String getCategoryValue(ICategorizableObject element, ICategoryClass category);
    
}
