package lorlara.tresos.lib2.ui.tree;

import lorlara.tresos.lib2.util.swt.SWTUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The MultilineTextCellEditor can be used to edit multiline tree fields.
 * It embeds a dialog in which the Text field is featured.
 * The sizing of the Text field can be determined by setting n
 * rows and nChars.  
 */
public class MultilineTextCellEditor extends DialogCellEditor {

	private static final int DEFAULT_ROWS = 5;
	private static final int DEFAULT_WIDTH = 120;

	/**
	 * One dialog is built in the constructor and reused for every edit, so the title and icon set
	 * once stay in place between openings.
	 */
	private MultilineTextInputDialog m_dialog = null;
	/**
	 * The value -1 means not set, and createDialogArea then falls back to DEFAULT_ROWS or
	 * DEFAULT_WIDTH.
	 */
	private long m_dialogRows = -1;
	private long m_dialogWidth = -1;
	/**
	 * This must be set through setStateSaver before the dialog opens, because getInitialSize,
	 * getInitialLocation and close use it without a null check.
	 */
	private ShellGeometrySaver m_geometrySaver = null;
	private Button m_button = null;

	/**
	 * Constructs a cell editor with a dialog to edit multiline text.
	 *
	 * @param parent the parent composite
	 */
	public MultilineTextCellEditor(final Composite parent) {
		super(parent);
		m_dialog = new MultilineTextInputDialog(parent.getShell());
	}

	protected Button createButton(final Composite parent) {
		m_button = super.createButton(parent);
		// forward traverse events of the button to the parent
		m_button.addListener(SWT.Traverse,new Listener(){
			public void handleEvent(Event event){
				parent.notifyListeners(SWT.Traverse,event);
			}
		});
		return m_button;
	}
	
	public void setDialogRows(final long dialogRows) {
		m_dialogRows = dialogRows;
	}

	public void setDialogWidth(final long dialogWidth) {
		m_dialogWidth = dialogWidth;
	}
	
	public void setStateSaver(ShellGeometrySaver stateSaver) {
		m_geometrySaver = stateSaver;
	}

	public void setTitle(final String title) {
		m_dialog.setTitle(title);
	}
	
	public void setIcon(final Image icon) {
		m_dialog.setIcon(icon);
	}

	protected Object openDialogBox(final Control cellEditorWindow) {
		final Object value = getValue();

		if (value instanceof String) {
			return m_dialog.open((String) value);
		}
		// Any value that is not a String, null included, throws here and does not open the dialog.
		throw new IllegalStateException("Cell value must be a String!");
	}

	private class MultilineTextInputDialog extends Dialog {

		private String m_text = null;
		private String m_title = "";
		private Image m_icon = null;

		private Text m_widget = null;

		public MultilineTextInputDialog(final Shell parent) {
			super(parent);
			setShellStyle(SWT.CLOSE | SWT.MODELESS | getDefaultOrientation() | SWT.RESIZE
					| SWT.BORDER | SWT.TITLE | SWT.SYSTEM_MODAL | SWT.MAX);
		}

		public void setTitle(final String title) {
			m_title = title;
		}
		
		public void setIcon(final Image icon) {
			m_icon = icon;
		}


		protected Control createDialogArea(final Composite parent) {
			// create the top level composite for the dialog area
			final Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			final GridLayout layout = new GridLayout(1, false);
			composite.setLayout(layout);

			// create the dialog area and return it
			m_widget = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			final GridData gd = new GridData(GridData.FILL_BOTH);

			// initialize width
			int width = 0;
			if (m_dialogWidth != -1) {
				width = SWTUtils.getMaximumTextWidth(m_widget, m_dialogWidth);
			} else {
				width = SWTUtils.getMaximumTextWidth(m_widget, DEFAULT_WIDTH);
			}
			// computeTrim adds the Text's border and scrollbar to the client width, so the hint
			// covers the whole widget.
			final Rectangle rect = m_widget.computeTrim(0, 0, width, 0);
			gd.widthHint = rect.width;

			// initialize height
			final int lineHeight = m_widget.getLineHeight();

			int height = 0;
			if (m_dialogRows != -1) {
				// Height is rows times line height; for example 5 rows at a 15 px line height
				// gives 75 px.
				height = (int) (m_dialogRows * lineHeight);
			} else {
				height = DEFAULT_ROWS * lineHeight;
			}
			gd.heightHint = height;

			m_widget.setLayoutData(gd);
			m_widget.setText(m_text);
			m_widget.selectAll();
			applyDialogFont(composite);		
			getShell().setText(m_title);
			getShell().setImage(m_icon);

			return composite;
		}

		protected void okPressed() {
			// save changes
			m_text = m_widget.getText();
			super.okPressed();
		}

		protected Point getInitialSize() {
			final Point storedSize = m_geometrySaver.getStoredSize();
			if (storedSize != null) {
				return storedSize;
			}
			return super.getInitialSize();
		}

		protected Point getInitialLocation(final Point initialSize) {
			final Point storedLocation = m_geometrySaver.getStoredLocation(initialSize);
			if (storedLocation != null) {
				return storedLocation;
			}
			return super.getInitialLocation(initialSize);
		}
		
		public boolean close() {
			// The geometry is saved before super.close() disposes the shell.
			m_geometrySaver.saveState(getShell());
			return super.close();
		}

		/**
		 * Opens the dialog and updates the text field.
		 * 
		 * @param value initial text for the text field 
		 * @return possibly new string constructed by new user input
		 */
		public String open(final String value) {
			m_text = value;
			// open() returns once the dialog is closed. m_text then holds the edited text after
			// OK, or the unchanged input after a cancel.
			open();
			return m_text;
		}
	}
}
