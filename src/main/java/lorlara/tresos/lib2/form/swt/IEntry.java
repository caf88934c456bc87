package lorlara.tresos.lib2.form.swt;

import org.eclipse.swt.widgets.Control;

/**
 * An entry field of a form: holds a value as a string, reports edits to its
 * {@link IEditListener} and shows whether it is the active (selected) entry.
 */
public interface IEntry {
    /**
     * Marks this entry as the active one or not; the background colour follows.
     *
     * @param active true to activate the entry
     */
    public void setActive(boolean active);

    /**
     * @return true if this entry is the active one
     */
    public boolean isActive();

    /**
     * Sets the listener that receives this entry's edit events. Only one listener is held.
     *
     * @param listener the listener
     */
    public void setEditListener(IEditListener listener);

    /**
     * Removes the edit listener.
     *
     * @param listener the listener
     */
    public void removeEditListener(IEditListener listener);

    /**
     * @return true if the entry's input widget has the focus
     */
    public boolean hasFocus();

    /**
     * @return the type of the entry (0 unknown, 1 integer, 2 float, ...)
     */
    public int getType();

    /**
     * Sets the value shown by the entry; the listener is not told.
     *
     * @param value the new value, null for ""
     */
    public void setValue(String value);

    /**
     * @return the current (committed) value, never null
     */
    public String getValue();

    /**
     * @return the control that takes part in tab traversal
     */
    public Control getTabControl();

    /**
     * Sets whether the user may edit the entry.
     *
     * @param editable true to allow edits
     */
    public void setEditable(boolean editable);

    /**
     * Ends the edit mode of the entry.
     */
    public void cancelEdit();

    /**
     * Shows the current value again, converted by the entry's converter.
     */
    public void refreshComponent();
}
