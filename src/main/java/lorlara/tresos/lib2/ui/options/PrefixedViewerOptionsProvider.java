/*
 * Wraps another options provider and prepends one fixed prefix to every option key before
 * delegating each call, so several users can share one underlying provider under separate key
 * namespaces. Reads, writes and checks all go through the same prefixed key, so a value set here
 * is only visible to readers of the wrapped provider under the prefixed name.
 */
package lorlara.tresos.lib2.ui.options;

public class PrefixedViewerOptionsProvider implements IViewerOptionsProvider {

    private IViewerOptionsProvider m_provider;
    private String m_prefix;

    public PrefixedViewerOptionsProvider(IViewerOptionsProvider provider, String prefix) {
        m_provider = provider;
        // Ensures exactly one separator: prefix "tree" becomes "tree/", so option "sort" maps to
        // "tree/sort", while "tree/" stays as is; a null prefix throws here.
        if (!prefix.endsWith("/")) prefix += "/";
        m_prefix = prefix;
    }

    public Boolean getBoolean(String option) {
        return m_provider.getBoolean(m_prefix + option);
    }

    public Float getFloat(String option) {
        return m_provider.getFloat(m_prefix + option);
    }

    public Integer getInteger(String option) {
        return m_provider.getInteger(m_prefix + option);
    }

    public String getString(String option) {
        return m_provider.getString(m_prefix + option);
    }

    public boolean hasOptions(String option) {
        return m_provider.hasOptions(m_prefix + option);
    }

    public boolean isWritable(String option) {
        return m_provider.isWritable(m_prefix + option);
    }

    /**
     * Load and save are not limited to the prefix; they act on the whole wrapped provider.
     */
    public void load() {
        m_provider.load();
    }

    public void save() {
        m_provider.save();
    }

    public void setBoolean(String option, boolean value) {
        m_provider.setBoolean(m_prefix + option, value);
    }

    public void setFloat(String option, float value) {
        m_provider.setFloat(m_prefix + option, value);
    }

    public void setInteger(String option, int value) {
        m_provider.setInteger(m_prefix + option, value);
    }

    public void setString(String option, String value) {
        m_provider.setString(m_prefix + option, value);
    }

}
