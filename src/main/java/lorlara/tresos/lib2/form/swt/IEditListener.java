package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.util.OperationStatus;

/**
 * Receives the edit events of an {@link IEntry}; supplied by the user of the entries.
 */
public interface IEditListener {
    /**
     * The user changed the entry's value (sent after the change is committed).
     *
     * @param entry the entry
     */
    public void valueChanged(IEntry entry);

    /**
     * The user started to edit the entry.
     *
     * @param entry the entry
     */
    public void startEdit(IEntry entry);

    /**
     * The user's edit ends; sent before the edited text is committed.
     *
     * @param entry the entry
     */
    public void stopEdit(IEntry entry);

    /**
     * The entry got the focus.
     *
     * @param entry the entry
     */
    public void focusGained(IEntry entry);

    /**
     * The entry lost the focus.
     *
     * @param entry the entry
     */
    public void focusLost(IEntry entry);

    /**
     * The user asks to set the entry to its default value.
     *
     * @param entry  the entry
     * @param status OK when called; problems computing the default are added to it
     */
    public void requestSetToDefault(IEntry entry, OperationStatus status);

    /**
     * The user asks to have the entry's value calculated automatically.
     *
     * @param entry the entry
     */
    public void requestSetAuto(IEntry entry);

    /**
     * The user asks to mark the entry's value as edited by hand.
     *
     * @param entry the entry
     */
    public void requestSetManuallyEdited(IEntry entry);
}
