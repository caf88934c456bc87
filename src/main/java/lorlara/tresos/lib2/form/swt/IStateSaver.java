package lorlara.tresos.lib2.form.swt;

/**
 * Saves and loads the display state of an {@link IConvertibleWidget}; supplied by the user of
 * the widget.
 */
public interface IStateSaver {
    /**
     * Loads the saved state into the widget.
     */
    public void doLoadState();

    /**
     * Saves the widget's current state.
     */
    public void doSaveState();
}
