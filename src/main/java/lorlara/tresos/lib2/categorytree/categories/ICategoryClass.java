/*
 * Describes a category: id, label, sort path and an icon per enabled state.
 */
package lorlara.tresos.lib2.categorytree.categories;

import org.eclipse.swt.graphics.Image;

public interface ICategoryClass {
    String getId();
    String getLabel();
    String[] getPath();
    Image getIcon(boolean enabled);
}
