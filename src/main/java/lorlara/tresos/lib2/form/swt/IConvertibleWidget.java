package lorlara.tresos.lib2.form.swt;

/**
 * A widget that shows its value through an {@link ITextConverter} and can save and load its
 * display state (radix, separators) through an {@link IStateSaver}.
 */
public interface IConvertibleWidget {
    /**
     * @return the type of the widget (0 unknown, 1 integer, 2 float, ...)
     */
    public int getType();

    /**
     * @return the converter between shown text and value, or null
     */
    public ITextConverter getConverter();

    /**
     * Sets the converter between shown text and value.
     *
     * @param converter the converter, or null for none
     */
    public void setConverter(ITextConverter converter);

    /**
     * Shows the current value again, converted by the current converter.
     */
    public void refreshComponent();

    /**
     * Saves the display state through the state saver, if any.
     */
    public void doSaveState();

    /**
     * Loads the display state through the state saver, if any.
     */
    public void doLoadState();

    /**
     * Sets the object that saves and loads the display state.
     *
     * @param saver the state saver, or null for none
     */
    public void setStateSaver(IStateSaver saver);
}
