package lorlara.tresos.lib2.util.swt.combo;

import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A combo box which allows to use arbitrary strings as values which are
 * used internally (as the selected value), but another set of strings is
 * displayed. The enablement and preselection for empty or single-item data
 * can be controlled by the <code>FLAG_XYZ</code> values.
 * <p>
 * The number of labels and values provided has to be the same. The 
 * mapping is done using the order of the labels and values. If some combination
 * of values cannot be used, the application has to ensure that the label 
 * combination for the values is updated by calling the method 
 * {@link #updateData(String[], String[])}.</p>
 */
public final class DataMappingCombo extends AbstractValueWidget {

  /** Flag value used for initializing the combo box. If the flag is set in the
   * constructor and the data contains exactly one item, then this item is 
   * selected whenever a selection is set.
   */
  public static final int FLAG_SELECT_FIRST_ON_SINGLE_CHOICE = 2;

  /** Flag value used for initializing the combo box. If the flag is set in the
   * constructor and the updated data to be set by 
   * {@link #updateData(String[], String[])} is one item, then the combo box
   * is disabled.
   */
  public static final int FLAG_DISABLE_ON_SINGLE_CHOICE = 4;

  /** Flag value used for initializing the combo box. If the flag is set in the
   * constructor and the updated data to be set by
   * {@link #updateData(String[], String[])} is empty, then the combo box
   * is disabled.
   */
  public static final int FLAG_DISABLE_ON_EMPTY_CHOICE = 8;

  /** The combo box to be used. */
  private Combo m_combo;

  /** The values to be used (see {@link #m_labels}). */
  private String[] m_values;

  /** The labels to be used (see {@link #m_values}). */
  private String[] m_labels;

  /** The flags to be used (see the <code>FLAG_XYZ</code> values. */
  private int m_flags = 0;

  /** Flag which indicates, whether <i>this</i> widget has been disabled 
   * ({@link #setEnabled(boolean)}) - not whether the current combo is 
   * disabled. */
  private boolean m_enabled = true;

  /** The current index of the combo (which one has been selected). */
  private int m_selection = -1;

  /**
   * Selection listener.
   */
  private SelectionListener m_selectionListener = null;

  /**
   * Modify listener.
   */
  private ModifyListener m_modifyListener = null;

  /**
   * @param parent The parent.
   * @param values The array of string values which can be used as values for
   *        which a differing label can be displayed for the user.
   * @param labels The array of strings of labels which are presented to the
   *        user. Must be of the same length like <code>values</code>.
   * @param flags Initialization behavior - one of the <code>FLAG_XYZ</code>
   *        values.
   */
  public DataMappingCombo(Composite parent, String[] values, String[] labels,
                          int flags) {
    if (values == null) {
      values = new String[0];
    }
    if (labels == null) {
      labels = new String[0];
    }
    if (values.length != labels.length) {
      throw new IllegalArgumentException(
          "The number of labels and values provided must be equal!");
    }
    // Flags are distinct bits and combine with |, e.g. 2 | 4 = 6 preselects and disables a single
    // choice.
    m_flags = flags;
    // Selection and modify events both go to fireSelectionChanged. It notifies only when the index
    // differs from m_selection, so one user change is reported once.
    m_selectionListener = new SelectionAdapter() {
      /** {@inheritDoc} */
      public void widgetSelected(SelectionEvent e) {
        fireSelectionChanged();
      }
    };
    m_modifyListener = new ModifyListener() {
      /** {@inheritDoc} */
      public void modifyText(ModifyEvent e) {
        fireSelectionChanged();
      }
    };
    // READ_ONLY limits input to the listed labels, so the combo index always maps into m_values.
    m_combo = new Combo(parent, SWT.READ_ONLY);
    m_combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // m_values is still null here, so the equality check in updateData fails and the first call
    // always fills the combo.
    updateData(values, labels);
  }

  /** {@inheritDoc} */
  public Control getControl() {
    return m_combo;
  }

  /**
   * Helper method for firing selection changed events.
   */
  private void fireSelectionChanged() {
    int newSelection = m_combo.getSelectionIndex();
    if (newSelection == m_selection) {
      return;
    }
    // m_selection is kept in step with user picks, so a later updateData starts from the value the
    // user chose.
    m_selection = newSelection;
    if (m_selection != -1) {
      notifyValueChange(m_values[m_selection]);
    } else {
      notifyValueChange(null);
    }
  }

  /**
   * Updates the data displayed by the combo box. If the currently selected
   * value is still available, it is kept even though the index may change.
   * <p>
   * If the value is no longer available, the first value is selected, or no
   * value if the updated data is empty. Afterwards the enablement of the
   * combo box is updated according to the number of values and the flags
   * set.</p>
   * <p>
   * The number of labels and values provided has to be the same. The 
   * mapping is done using the order of the labels and values. If some combination
   * of values cannot be used, the application has to ensure that the label 
   * combination for the values is updated by calling this method.</p>
   * 
   * @param values The array of string values which can be used as values for
   *        which a differing label can be displayed for the user.
   * @param labels The array of strings of labels which are presented to the
   *        user. Must be of the same length like <code>values</code>.
   */
  public void updateData(String[] values, String[] labels) {
    if (values == null) {
      values = new String[0];
    }
    if (labels == null) {
      labels = new String[0];
    }
    if (values.length != labels.length) {
      throw new IllegalArgumentException(
          "The number of labels and values provided must be equal!");
    }
    // Identical contents are a no-op: nothing is redrawn and nobody is notified.
    if (Arrays.equals(values, m_values) && Arrays.equals(labels, m_labels)) {
      return;
    }
    boolean hasChanged = false;
    int oldSelection = m_selection;
    // The old value is read before the arrays are replaced, so the selection follows the value,
    // not the index. E.g. ["a","b"] with "b" (index 1) updated to ["b","c"] selects index 0.
    String oldValue = getValue();
    m_values = values;
    m_labels = labels;
    int newSelection = indexOfValue(oldValue);
    if (newSelection == -1) {
      // If the old value is gone, the first item is selected, or nothing if the data is empty.
      // This counts as a change if either the old or new state had a selection.
      m_selection = (m_values == null || m_values.length <= 0) ? -1 : 0;
      if (oldSelection != -1 || m_selection != -1) {
        hasChanged = true;
      }
    } else {
      // a kept value at a new index is no change of the value
      m_selection = newSelection;
    }
    // The widget is updated on the display thread via UI.run. m_values and m_selection have
    // already changed even if UI.run does not execute.
    UI.run(new IR() {
      @Override
      public void r() throws Exception {
        synchronized (m_combo) {
          if (m_combo.isDisposed()) {
            return;
          }
          // Listeners are detached while items and selection are set, so these programmatic
          // changes do not reach fireSelectionChanged. Notification happens once, below.
          m_combo.removeSelectionListener(m_selectionListener);
          m_combo.removeModifyListener(m_modifyListener);
          m_combo.setItems(m_labels);
          setSelectedIndex(m_selection);
          updateEnablement();
          m_combo.addSelectionListener(m_selectionListener);
          m_combo.addModifyListener(m_modifyListener);
        }
      }
    });
    // Notified after the combo has been refilled, on the calling thread.
    if (hasChanged) {
      notifyValueChange(getValue());
    }
  }

  /**
   * Gets the index of the specified value in the list of available 
   * values if there is any, i.e. returns the position of value.
   * The index is 0-based.
   * @param value The value to retrieve the index.
   * @return The index >= 0 if found or -1 if not found.
   */
  private int indexOfValue(String value) {
    if ((value == null) || (m_values == null)) {
      return -1;
    }
    for (int i = 0; i < m_values.length; i++) {
      if (value.equals(m_values[i])) {
        return i;
      }
    }
    return -1;
  }

  /** {@inheritDoc} */
  public String getValue() {
    if (m_selection == -1) {
      return null;
    }
    // Guards against an index that lies beyond the current values.
    if (m_values.length < m_selection + 1) {
      return null;
    }
    return m_values[m_selection];
  }

  /** {@inheritDoc} */
  public String setValue(String value) {
    int idx = indexOfValue(value);
    // An unknown value gives -1 and clears the selection, unless the single-choice flag forces
    // item 0.
    idx = setSelectedIndex(idx);
    if ((idx == -1) || (m_values.length < idx + 1)) {
      return null;
    }
    return m_values[idx];
  }

  /** {@inheritDoc} */
  public void resetValue() {
    // With the single-choice flag and exactly one value, reset selects that value instead of
    // clearing.
    setSelectedIndex(-1);
  }

  /**
   * Selects the item of the combo box provided. The index is 0-based.
   * @param idx The 0-based index of the item to be selected.
   * @return The index finally selected. Can differ from <code>idx</code>.
   */
  public int setSelectedIndex(int idx) {
    if (m_combo == null) {
      return -1;
    }
    synchronized (m_combo) {
      if (m_combo.isDisposed()) {
        return -1;
      }
      if (isFlagSet(FLAG_SELECT_FIRST_ON_SINGLE_CHOICE)) {
        if (m_values.length == 1) {
          idx = 0;
        }
      }
      // Indexes beyond the values are treated as no selection.
      if (idx >= m_values.length) {
        idx = -1;
      }
      if (idx == -1) {
        m_combo.deselectAll();
      } else {
        m_combo.select(idx);
      }
      // The index is read back from the combo, so it reflects what was actually selected, and kept
      // as the selection getValue answers with.
      m_selection = m_combo.getSelectionIndex();
      return m_selection;
    }
  }

  /**
   * Gets the label of the selected value, or null if there is no value
   * selected.
   * 
   * @return label of selected value
   */
  public String getSelectedLabel() {
    if (m_selection == -1) {
      return null;
    }
    return m_labels[m_selection];
  }

  /**
   * Updates enablement of the combo box depending on {@link #m_values} size
   * and {@link #m_flags} set.
   */
  private void updateEnablement() {
    if (m_combo == null) {
      return;
    }
    synchronized (m_combo) {
      if (m_combo.isDisposed()) {
        return;
      }
      // m_enabled is the caller's choice. The flags can only disable further, e.g.
      // setEnabled(true) with one value and flag 4 stays disabled.
      if (m_values.length == 0) {
        m_combo.setEnabled(m_enabled && !isFlagSet(FLAG_DISABLE_ON_EMPTY_CHOICE));
      } else if (m_values.length == 1) {
        m_combo.setEnabled(m_enabled && !isFlagSet(FLAG_DISABLE_ON_SINGLE_CHOICE));
      } else {
        m_combo.setEnabled(m_enabled);
      }
    }
  }

  /**
   * Checks for the <code>FLAG_XYZ</code> flags if they have been set.
   * @param flag The flag to check for one of the <code>FLAG_XYZ</code> 
   *        variables (e.g. {@link #FLAG_SELECT_FIRST_ON_SINGLE_CHOICE}).
   * @return True if the flag is set, false otherwise.
   */
  private boolean isFlagSet(int flag) {
    return (m_flags & flag) != 0;
  }

  /** {@inheritDoc} */
  public void setEnabled(boolean enabled) {
    m_enabled = enabled;
    updateEnablement();
  }

  /** {@inheritDoc} */
  public boolean isEnabled() {
    // Returns the caller's request, not the combo's actual enablement.
    return m_enabled;
  }

  /**
   * @return True if the combo box exists and has been disposed.
   */
  public boolean isDisposed() {
    return m_combo != null && m_combo.isDisposed();
  }

}
