/*
 * Stores the id, label, sort path and two icons given at construction and returns them unchanged;
 * getIcon picks the enabled or disabled icon by its flag, and getPath returns the stored array
 * itself.
 */
package lorlara.tresos.lib2.categorytree.categories;

import org.eclipse.swt.graphics.Image;

public class DefaultCategoryClass implements ICategoryClass {
    private Image m_enabledIcon;
    private Image m_disabledIcon;
    private String m_id;
    private String m_label;
    private String[] m_path;
    
    public DefaultCategoryClass(String id, String label, String[] path, Image enabledIcon, Image disabledIcon) {
        m_id = id;
        m_label = label;
        m_enabledIcon = enabledIcon;
        m_disabledIcon = disabledIcon;
        m_path = path;
    }
    
    public Image getIcon(boolean enabled) {
        return enabled ? m_enabledIcon : m_disabledIcon;
    }
    public String getLabel() {
        return m_label;
    }
    public String getId() {
        return m_id;
    }
    public String[] getPath() {
        return m_path;
    }
}
