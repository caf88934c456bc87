/*
 * Represents a user toggle that hides one category class from category trees, with its label,
 * description, icon and visibility flag. The enabled flag is persisted in a plug-in state memento
 * shared by all filters; the constructor loads it, and every change through setEnabled writes it
 * back. CategoryRegistry consults the enabled filters when it builds category paths.
 */
package lorlara.tresos.lib2.categorytree;

import lorlara.tresos.lib2.categorytree.categories.ICategoryClass;
import lorlara.tresos.lib2.platform.StateManager;
import lorlara.tresos.lib2.plugin.PlugInLib2;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;

public class DefaultCategoryTreeFilter {
    public static final String STATE_ID = "navigator.DefaultCategoryTreeFilter";
    public static final String ENABLEMENT_PREFIX = "enabled_";
    private ICategoryClass m_clazz;
    private String m_label;
    private String m_description;
    private boolean m_defaultEnabled;
    private boolean m_enabled;
    private boolean m_visible;
    private Image m_icon;
    /**
     * Shared by every filter and fetched from the state manager only when the first filter is
     * built.
     */
    private static IMemento m_memento = null;
    
    public DefaultCategoryTreeFilter(ICategoryClass clazz, String label,
            String description, boolean enabledByDefault, boolean visible, Image icon) {
        m_clazz = clazz;
        m_label = label;
        m_description = description;
        m_defaultEnabled = enabledByDefault;
        m_enabled = m_defaultEnabled;
        m_visible = visible;
        m_icon = icon;
        initSettings();        
        loadSettings();
    }
    
    private static void initSettings() {
        if (m_memento != null) {
            return;
        }
        m_memento = StateManager.INSTANCE.getPlugInState(
                PlugInLib2.getDefault(), STATE_ID);
    }
    
    public final void loadSettings() {
        // Reads the key enabled_ plus the class id, for a class with id x that is enabled_x; a
        // stored 1 enables, any other stored number disables, and a missing entry falls back to
        // the default, which setEnabled then stores.
        Integer value = m_memento.getInteger(getFilterId());
        if (value != null) {
            setEnabled(value.intValue() == 1);
        } else {
            setEnabled(m_defaultEnabled);
        }
    }
    
    public final void saveSettings() {
        m_memento.putInteger(getFilterId(), isEnabled() ? 1 : 0);
    }
    
    private String getFilterId() {
        return ENABLEMENT_PREFIX + m_clazz.getId();
    }
    
    public boolean filter(ICategoryClass clazz) {
        return m_clazz.equals(clazz);
    }
    
    public ICategoryClass getClazz() {
        return m_clazz;
    }
    
    public String getId() {
        // Differs from the settings key: class id x gives filterx here but enabled_x in the
        // memento.
        return "filter" + m_clazz.getId();
    }
    
    public String getDescription() {
        return m_description;
    }
    
    public final boolean isEnabled() {
        return m_enabled;
    }
    
    public final void setEnabled(boolean enabled) {
        m_enabled = enabled;
        saveSettings();
    }
    
    public Image getIcon() {
        return m_icon;
    }
    
    public String getLabel() {
        return m_label;
    }
    
    public boolean isVisible() {
        return m_visible;
    }
}
