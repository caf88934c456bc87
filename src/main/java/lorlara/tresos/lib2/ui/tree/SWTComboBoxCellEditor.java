/*
 * A JFace cell editor that edits a string cell through a CCombo. The value lives in m_value, which
 * is updated by visible text modifications and again when the edit is applied. Enter (default
 * selection), the Tab key and focus loss all commit through applyEditorValueAndDeactivate, which
 * validates, fires apply and deactivates. Escape cancels. The writeable flag is stored so it also
 * applies to a combo created later, while setItems only fills a combo that already exists.
 */
package lorlara.tresos.lib2.ui.tree;

import lorlara.tresos.lib2.util.swt.GUIConnector;
import lorlara.tresos.lib2.util.swt.SWTUtils;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Cell editor for table tree columns implemented on a SWT combo box.
 */
public class SWTComboBoxCellEditor extends CellEditor {
	private String m_value = null;
	private CCombo m_comboBox;
	private boolean m_writeable = false;

	public SWTComboBoxCellEditor(final Composite parent) {
		this(parent, SWT.NONE);
	}

	public SWTComboBoxCellEditor(final Composite parent, final int style) {
		super(parent, style);
	}

	
	protected Control createControl(final Composite parent) {
		// Reusing the undisposed combo keeps listeners from being registered twice.
		if ((m_comboBox!=null) && !m_comboBox.isDisposed()) return m_comboBox;
		m_comboBox = new CCombo(parent, getStyle());
		GUIConnector.incHandles(m_comboBox);
		m_comboBox.setFont(parent.getFont());
		// The stored flag lets setWriteable take effect even when called before the control
		// exists.
		m_comboBox.setEditable(m_writeable);

		m_comboBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent e) {
				// Key presses, not releases, are forwarded, so Escape and Tab act on press.
				keyReleaseOccured(e);
			}
		});

		m_comboBox.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(final SelectionEvent event) {
				applyEditorValueAndDeactivate();
			}
		});

		m_comboBox.addTraverseListener(new TraverseListener() {
			public void keyTraversed(final TraverseEvent e) {
				if ((e.detail == SWT.TRAVERSE_ESCAPE)
						|| (e.detail == SWT.TRAVERSE_RETURN)) {
					e.doit = false;
				}
			}
		});

		m_comboBox.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent e) {
				SWTComboBoxCellEditor.this.focusLost();
			}
		});
		m_comboBox.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				// Text changes made while the combo is hidden are neither recorded nor reported as
				// edits.
				if (!m_comboBox.isVisible()) {
					return;
				}
				m_value = m_comboBox.getText();
				markDirty();
				fireEditorValueChanged(true, true);
			}
		});

		return m_comboBox;
	}


	protected void doSetValue(final Object value) {
		String newValue;

		// Null is shown as an empty string, and non-strings are shown through toString.
		if (value == null) {
			newValue = "";  //$NON-NLS-1$
		} else if (value instanceof String) {
			newValue = (String) value;
		} else {
			newValue = value.toString();
		}
		
		m_value = newValue;
		m_comboBox.setText(m_value);
	}


	protected Object doGetValue() {
		// This is the last recorded text, which a modify event or an apply updates, not a fresh
		// read of the combo.
		return m_value;
	}


	protected void doSetFocus() {
		if (m_comboBox != null) {
			m_comboBox.setFocus();
		}
	}


	public CellEditor.LayoutData getLayoutData() {
		final CellEditor.LayoutData layoutData = super.getLayoutData();

		// Without a live combo the minimum is a fixed 60 pixels; otherwise it is ten characters
		// plus 10 pixels, e.g. a font width of 7 gives 80.
		if ((m_comboBox == null) || m_comboBox.isDisposed()) {
			layoutData.minimumWidth = 60;
		} else {
			//take the combo's borders into account
			layoutData.minimumWidth = SWTUtils.getFontWidth(m_comboBox) * 10 + 10;
		}
		return layoutData;
	}

	/**
	 * Sets the items of the combo box.
	 * 
	 * @param items the items to set
	 */
	public void setItems(final String[] items) {
		// Items are only set on an existing combo; either way the value is marked valid.
		if ((m_comboBox != null) && !m_comboBox.isDisposed()) {
			m_comboBox.removeAll();
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					
					m_comboBox.add(items[i], i);
				}
			}
		}
		this.setValueValid(true);
	}
	
	/**
	 * Select whether combobox should allow non-item entries.
	 * 
	 * @param writeable
	 *            true if combobox shall allow non-item entries
	 */
	public void setWriteable(final boolean writeable) {
		m_writeable = writeable;
		if ((m_comboBox != null) && !m_comboBox.isDisposed()) {
			m_comboBox.setEditable(writeable);
		}
	}
	
	/**
	 * Return whether combobox allows non-item entries.
	 * 
	 * @return true if combobox is writeable
	 */
	public boolean isWriteable() {
		return m_writeable;
	}
	
	void applyEditorValueAndDeactivate() {
		// Without a live combo nothing is applied or deactivated.
		if ((m_comboBox==null) || (m_comboBox.isDisposed())) return;
		m_value = m_comboBox.getText();
		final Object newValue = doGetValue();
		markDirty();
		// The validator sees the typed text, and a failing result formats the error pattern with
		// that text as argument {0}.
		final boolean isValid = isCorrect(newValue);
		setValueValid(isValid);
		if (!isValid) {
			if (m_comboBox.getItemCount()>0 && !"".equals(this.m_value)) {  //$NON-NLS-1$
				setErrorMessage(MessageFormat.format(getErrorMessage(), m_value));
			} else {
				setErrorMessage(MessageFormat.format(getErrorMessage(), m_comboBox.getText()));
			}
		}
		// Apply fires even for an invalid value, so listeners must check isValueValid.
		fireApplyEditorValue();
		deactivate();
	}


	protected void focusLost() {
		// Only an active editor commits on focus loss, which avoids a second apply after
		// deactivation.
		if (this.isActivated()) {
			applyEditorValueAndDeactivate();
		}
	}

	protected void keyReleaseOccured(final KeyEvent keyEvent) {
		if (keyEvent.character == '\u001b') { // Escape character
			// Escape only fires cancel here and does not deactivate, while Tab commits the typed
			// text.
			fireCancelEditor();
		} else if (keyEvent.character == '\t') { // tab key
			applyEditorValueAndDeactivate();
		}
	}
}
