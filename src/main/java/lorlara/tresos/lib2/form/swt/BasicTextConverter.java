package lorlara.tresos.lib2.form.swt;

/**
 * abstract base class for text converters which may add separators
 */
public abstract class BasicTextConverter extends AbstractTextConverter {
    /**
     * member to configure adding of separators
     */
    private boolean m_addSeparators = false;

    /**
     * sets whether separators should be added or not
     *
     * @param addSeparators option indicating whether separators should be added
     *                      or not
     */
    public void setAddSeparators(boolean addSeparators) {
        // This only stores the flag. Text already shown is not reformatted until the converter
        // next produces view text and reads isAddSeparators.
        m_addSeparators = addSeparators;
    }

    /**
     * returns an indication whether separators should be added
     *
     * @return true, if separators should be added, otherwise false
     */
    public boolean isAddSeparators() {
        return m_addSeparators;
    }
}
