package lorlara.tresos.lib2.util.swt;

/**
 * Helper class for switching on and off features.
 *
 */
public abstract class SelectableFeature {

    /**
     * Enables this feature.
     */
    public abstract void enable();
    /**
     * Disables this feature.
     */
    public abstract void disable();

    /**
     *
     * @return true if this feature is enabled, otherwise false.
     */
    public abstract boolean isEnabled();

    /**
     * @return A label to identify this feature on the gui.
     */
    public abstract String getLabel();

    /**
     * @return An id, which is unique over all features in one group for identifying this
     * feature and persisting the activation state.
     */
    public abstract String getId();
}
