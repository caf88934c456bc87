/*
 * A JFace cell editor that edits a boolean cell through an SWT check button. createControl builds
 * the button once and wires its listeners, and losing focus applies the value and deactivates
 * through stopEditing. activate(event) checks whether a single left click landed inside the
 * column's checkbox x-range. If so, it toggles the button and sets m_forceApplyAndDeactivate. The
 * base class's activate(event) then calls the no-argument activate, which sees that flag, applies
 * the toggled value and ends editing at once, so one click edits the cell.
 */
package lorlara.tresos.lib2.ui.tree;

import lorlara.tresos.lib2.util.swt.GUIConnector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Cell editor for table tree columns implemented on a SWT checkbox.
 */
public class SWTCheckboxCellEditor extends CellEditor {
	private Button m_checkbox;
    private final BooleanTreeColumnDefinition m_column;
    private boolean m_forceApplyAndDeactivate=false;
	/**
	 * Creates a new checkbox cell editor parented under the given control. The
	 * cell editor value is a bolean value.
	 * 
	 * @param parent
	 *            the parent control
	 * @param column
	 *            the column definition providing the checkbox position
	 */
	public SWTCheckboxCellEditor(final Composite parent, BooleanTreeColumnDefinition column) {
		super(parent);
		m_column=column;
	}

	protected Control createControl(final Composite parent) {
		// Returning the existing undisposed button keeps the listeners below from being attached
		// twice.
		if ((m_checkbox!=null) && !m_checkbox.isDisposed()) return m_checkbox;
		m_checkbox = new Button(parent, SWT.CHECK);
		GUIConnector.incHandles(m_checkbox);
		m_checkbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Clicks while the editor is inactive are not reported as value changes.
				if (isActivated()) {
					fireEditorValueChanged(true, true);
				}
			}
		});
		m_checkbox.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent e) {
				stopEditing(true);
			}
		});
		m_checkbox.addKeyListener(new KeyAdapter() {
			public void keyReleased(final KeyEvent e) {
				keyReleaseOccured(e);
			}
		});
		m_checkbox.addTraverseListener(new TraverseListener() {
			public void keyTraversed(final TraverseEvent e) {
				if ((e.detail == SWT.TRAVERSE_ESCAPE)
						|| (e.detail == SWT.TRAVERSE_RETURN)) {
					// Cancelling Escape and Return traversal keeps these keys at the button
					// instead of letting them move focus or trigger a default button.
					e.doit = false;
				}
			}
		});
		return m_checkbox;
	}

	private void stopEditing(final boolean apply) {
		// Returning early when already inactive stops apply or cancel from firing a second time,
		// e.g. when focus is lost after activate() already deactivated.
		if (!isActivated()) {
			return;
		}
		if (apply) {		
			fireApplyEditorValue();
		} else {
			fireCancelEditor();
		}
		deactivate();
	}

	protected void doSetFocus() {
		if (m_checkbox != null) {
			m_checkbox.setFocus();
		}
	}

	protected Object doGetValue() {
		return m_checkbox.getSelection();
	}

	protected void doSetValue(Object value) {
		// A null value becomes "", so it parses to false; non-Boolean values go through
		// Boolean.valueOf, so "TRUE" gives true and "yes" gives false.
		if (value == null)
			value = "";  //$NON-NLS-1$
		boolean selected;
		if (value instanceof Boolean)
			selected = ((Boolean)value).booleanValue();
		else
			selected = Boolean.valueOf(value.toString()).booleanValue();
		m_checkbox.setSelection(selected);

	}
	// When the activating click already toggled the checkbox,
	// apply the value and deactivate immediately.
	public void activate() {
		if (this.m_forceApplyAndDeactivate) {
			this.fireApplyEditorValue();
			this.deactivate();
		} else
			super.activate();
	}
	@Override
	public void activate(ColumnViewerEditorActivationEvent activationEvent){
		// The flag is reset on each activation so an earlier click cannot force an apply now.
		this.m_forceApplyAndDeactivate=false;
		if (activationEvent.sourceEvent instanceof MouseEvent){
			MouseEvent mouseEvent=(MouseEvent)activationEvent.sourceEvent;
			Point cbX=this.m_column.getCheckBoxX();
			// The Point is used as an x-range, with x as start and y as end: with (20, 36), a
			// single left click at x=25 toggles, while a click at x=50 or a double-click starts
			// normal editing.
			if (mouseEvent.button==1 && mouseEvent.count==1 && (mouseEvent.x>=cbX.x) && (mouseEvent.x<=cbX.y)){
				// Action executed as a 1-click
				m_forceApplyAndDeactivate=true;
				m_checkbox.setSelection(!m_checkbox.getSelection());
			}
		} 
		// This must come after the flag is set, since the base class calls activate() from here.
		super.activate(activationEvent);
	}
	protected void keyReleaseOccured(final KeyEvent keyEvent) {
		super.keyReleaseOccured(keyEvent);
	}

}
