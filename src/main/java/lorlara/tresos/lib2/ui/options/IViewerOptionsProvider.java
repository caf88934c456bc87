package lorlara.tresos.lib2.ui.options;

/**
 * Interface for object which provide access to viewer options.
 */
public interface IViewerOptionsProvider {

    /**
     * Checks if an option is specified. This check should return <code>true</code> even if the
     * option value is an empty <code>String</code>.
     * 
     * @param option
     *            the option to be checked
     * @return <code>true</code> if the option is specified, <code>false</code> otherwise
     */
    boolean hasOptions(String option);
    
    /**
     * Checks if the given option is writable.
     * 
     * This is usefull for UI controls. I.e. if the option should only be transient and not store
     * throughout sessions.
     * 
     * @param option
     *            the option to be checked
     * @return <code>true</code> if the option is writable, <code>false</code> otherwise
     */
    boolean isWritable(String option);

    /**
     * @param option
     *            the option to be checked
     * @return the value of the given <code>option</code> or <code>null</code> if the option is
     *         not set
     */
    String getString(String option);

    /**
     * @param option
     *            the option to be set
     * @param value
     *            the value of the given <code>option</code> or <code>null</code> if the option
     *            should be removed
     */
    void setString(String option, String value);

    /**
     * @param option
     *            the option to be checked
     * @return the value of the given <code>option</code> or <code>null</code> if the option is
     *         not set
     */
    Boolean getBoolean(String option);

    /**
     * @param option
     *            the option to be set
     * @param value
     *            the value of the given <code>option</code>
     */
    void setBoolean(String option, boolean value);

    /**
     * @param option
     *            the option to be checked
     * @return the value of the given <code>option</code> or <code>null</code> if the option is
     *         not set
     */
    Integer getInteger(String option);

    /**
     * @param option
     *            the option to be set
     * @param value
     *            the value of the given <code>option</code>
     */
    void setInteger(String option, int value);

    /**
     * @param option
     *            the option to be checked
     * @return the value of the given <code>option</code> or <code>null</code> if the option is
     *         not set
     */
    Float getFloat(String option);

    /**
     * @param option
     *            the option to be set
     * @param value
     *            the value of the given <code>option</code>
     */
    void setFloat(String option, float value);

    /**
     * Loads all values from the underlaying persistency mechanism.
     */
    void load();

    /**
     * Saves all values to the underlaying persistency mechanism.
     */
    void save();
}
