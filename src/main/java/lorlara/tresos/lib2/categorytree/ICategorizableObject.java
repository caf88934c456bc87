package lorlara.tresos.lib2.categorytree;

/**
 * <p>Instances of this interface can be put in a category tree
 * if an appropriate ICategoryProvider is registered for it at
 * the CategoryRegistry.</p>
 * 
 */
public interface ICategorizableObject {
}
