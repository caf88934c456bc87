package lorlara.tresos.lib2.util.swt.combo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Wrapper class for a text box that implements the common interface
 */
public class TextBox extends AbstractValueWidget {
	/** the widget illustrating this control */
	private Text m_widget;

	/** Default implementation for a listener */
	private ModifyListener m_selectionListener = null;
	
	/**
	 * Constructor
	 * @param parent the parent to place the control in
	 */
	public TextBox(Composite parent) {
		// The listener is built before createControl so that it exists when it is attached to the
		// text widget.
		m_selectionListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// react to the action by notifying the listeners
				notifyValueChange(getValue());
            }
		};
		
		createControl(parent);
	}

	/**
	 * @see lorlara.tresos.lib2.util.swt.combo.IValueWidget#getControl()
	 */
	@Override
	public Control getControl() {
		// the events always occur in the UI thread, so no new thread can
		// be issued that might also use this resource!
		return m_widget;
	}

	/**
	 * Creates the data that is associated with this box
	 * @param parent
	 * @return the created control
	 */
	private Control createControl(Composite parent) {
		m_widget = new Text(parent, SWT.BORDER);
		m_widget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Text.setText also fires modify events, so setValue and resetValue notify the value
		// listeners too.
		m_widget.addModifyListener(m_selectionListener);

		// return
		return m_widget;
	}

	@Override
	/**
	 * @see lorlara.tresos.lib2.util.swt.combo.IValueWidget#getValue()
	 */
	public String getValue() {
		// Returns the empty string, never null, once the widget is disposed.
		String value = null;
		synchronized (m_widget) {
			if (!m_widget.isDisposed()) {
				value = m_widget.getText();
			}
			if (value == null) {
				value = "";
			}
		}
		return value;
	}

	/**
	 * @see lorlara.tresos.lib2.util.swt.combo.IValueWidget#resetValue()
	 */
	public void resetValue() {
		// Goes through setValue, so clearing the box also notifies the value listeners.
		setValue("");
	}

	/**
	 * @see lorlara.tresos.lib2.util.swt.combo.IValueWidget#setValue(java.lang.String)
	 */
	public String setValue(String value) {
		if (m_widget == null) {
			return null;
		}

		synchronized (m_widget) {
			if (m_widget.isDisposed()) {
				return null;
			}

			m_widget.setText(value);
		}
		// Returns the text as read back from the widget after setting it.
		return m_widget.getText();
	}

	/**
	 * @see lorlara.tresos.lib2.util.swt.combo.IValueWidget#setEnabled(boolean)
	 */
	@Override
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

	/**
	 * @return whether the text box is enabled; true when it is not created,
	 *         false when it is disposed
	 * @see lorlara.tresos.lib2.util.swt.combo.IValueWidget#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		// True before the widget exists and false once it is disposed.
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

	/**
	 * @return true when the control has been created and is disposed
	 */
	public boolean isDisposed() {
		return (m_widget != null) && (m_widget.isDisposed());
	}
}
