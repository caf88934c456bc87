package lorlara.tresos.lib2.util.swt.combo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Simple check box which has the possible values {@link #VALUE_TRUE} and
 * {@link #VALUE_FALSE}.
 */
public class CheckBox extends AbstractValueWidget {

  /**
   * Value of the {@link CheckBox} if it is selected.
   */
  public static String VALUE_TRUE = "true";

  /**
   * Value of the {@link CheckBox} if it is not selected.
   */
  public static String VALUE_FALSE = "false";

  /**
   * The check box itself.
   */
  private Button m_widget = null;

  /**
   * Listener notifying value changes when the check box is selected.
   */
  private SelectionListener m_selectionListener = null;

  /**
   * @param parent The parent control.
   * @param text Label text.
   */
  public CheckBox(Composite parent, String text) {
    // Default selection is treated like selection. Each event reports the current value, not the
    // transition.
    m_selectionListener = new SelectionListener() {
      /** {@inheritDoc} */
      public void widgetSelected(SelectionEvent e) {
        notifyValueChange(getValue());
      }
      /** {@inheritDoc} */
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    };
    m_widget = new Button(parent, SWT.CHECK);
    m_widget.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
                                        true, false, 1, 1));
    if (text != null) {
      m_widget.setText(text);
    }
    m_widget.addSelectionListener(m_selectionListener);
  }

  /** {@inheritDoc} */
  public Control getControl() {
    return m_widget;
  }

  /** {@inheritDoc} */
  public String getValue() {
    // A missing or disposed button reads as VALUE_FALSE.
    String value = VALUE_FALSE;
    if (m_widget == null) {
      return value;
    }
    synchronized (m_widget) {
      if (m_widget.isDisposed()) {
        return value;
      }
      value = m_widget.getSelection() ? VALUE_TRUE : VALUE_FALSE;
    }
    return value;
  }

  /** {@inheritDoc} */
  public boolean isEnabled() {
    // With no button this reports true, but a disposed button reports false.
    if (m_widget == null) {
      return true;
    }
    synchronized (m_widget) {
      if (m_widget.isDisposed()) {
        return false;
      }
      return m_widget.isEnabled();
    }
  }

  /** {@inheritDoc} */
  public void resetValue() {
    if (m_widget == null) {
      return;
    }
    synchronized (m_widget) {
      if (m_widget.isDisposed()) {
        return;
      }
      m_widget.setSelection(false);
    }
  }

  /** {@inheritDoc} */
  public void setEnabled(boolean enabled) {
    if (m_widget == null) {
      return;
    }
    synchronized (m_widget) {
      if (m_widget.isDisposed()) {
        return;
      }
      m_widget.setEnabled(enabled);
    }
  }

  /** {@inheritDoc} */
  public String setValue(String value) {
    // With no button, null is returned before the value is validated, so an invalid value is not
    // rejected then.
    if (m_widget == null) {
      return null;
    }
    boolean selected;
    // Only exact, case-sensitive "true" or "false" are accepted. Anything else, including null,
    // throws.
    if (VALUE_TRUE.equals(value)) {
      selected = true;
    } else if (VALUE_FALSE.equals(value)) {
      selected = false;
    } else {
      throw new IllegalArgumentException(
        "New value must be either " + VALUE_TRUE + " or " + VALUE_FALSE);
    }
    synchronized (m_widget) {
      if (m_widget.isDisposed()) {
        return null;
      }
      // Setting the selection programmatically sends no selection event, so listeners are not
      // notified here.
      m_widget.setSelection(selected);
      return value;
    }
  }

  /**
   * @return True if the check box exists and has been disposed.
   */
  public boolean isDisposed() {
    return m_widget != null && m_widget.isDisposed();
  }

}
