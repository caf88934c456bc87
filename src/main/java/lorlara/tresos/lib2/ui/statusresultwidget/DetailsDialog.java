/*
 * Shows the details of one operation status in a resizable dialog: a timestamp row, a severity row
 * with icon and text, and a read-only, wrapping, scrollable message area, with a single OK button.
 * The constructor turns the status into an error log entry, and every value shown is read from
 * that entry. When create() runs, the dialog framework calls createDialogArea, which first lays
 * out the widgets in createDetailsSection and then fills them in updateContent. create() then sets
 * the shell to a fixed 600 by 280 and moves focus to OK.
 */
package lorlara.tresos.lib2.ui.statusresultwidget;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;
import lorlara.tresos.lib2.errorlog.entry.internal.ErrorLogEntryFactory;
import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DetailsDialog extends TrayDialog {

	private ErrorLogEntry m_entry;
	private Label m_labelTimestamp;
	private Label m_imageLabelSeverity;
	private Label m_labelSeverity;
	private Text m_textMessage;

	
	/**
     * Constructs a resizable details dialog for an operation status.
     * 
     * @param parentShell the parent shell of this dialog
     * @param entry the status whose details are shown
	 */
	protected DetailsDialog(final Shell parentShell, final OperationStatus entry) {
		super(parentShell);
		// The conversion happens once, here; later changes to the passed status are not reflected
		// in the dialog.
		m_entry = ErrorLogEntryFactory.createErrorLogEntry(entry);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	public void create() {
		super.create();
        // This fixed size replaces the size computed from the layout; the user can still resize
        // because SWT.RESIZE was added to the shell style.
        getShell().setSize(600, 280);
		applyDialogFont(buttonBar);
		// Window.OK and IDialogConstants.OK_ID are both 0, so this finds the button made in
		// createButtonsForButtonBar.
		getButton(Window.OK).setFocus();
	}

	protected Control createDialogArea(final Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);		
		container.setLayoutData(gd);
		createDetailsSection(container);
		// This must follow createDetailsSection, because updateContent writes into the label and
		// text fields created there, which are null before.
		updateContent();
		Dialog.applyDialogFont(container);
		return container;
	}
	
	private void createDetailsSection(final Composite parent) {
		Composite textContainer = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		// Three columns: caption plus timestamp spanning two; caption, icon and severity text;
		// then the message caption and message text each spanning the full row.
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		textContainer.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		textContainer.setLayoutData(gd);

		Label label = new Label(textContainer, SWT.NONE);
		label.setText(Lib2NLS.EO_DIALOG_TIMESTAMP());
		
		m_labelTimestamp = new Label(textContainer, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		m_labelTimestamp.setLayoutData(gd);
		
		label = new Label(textContainer, SWT.NONE);
		label.setText(Lib2NLS.EO_DIALOG_SEVERITY());
		
		m_imageLabelSeverity = new Label(textContainer, SWT.NONE);
		m_labelSeverity = new Label(textContainer, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		m_labelSeverity.setLayoutData(gd);

		label = new Label(textContainer, SWT.NONE);
		label.setText(Lib2NLS.EO_DIALOG_MESSAGE());
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);
		
		m_textMessage = new Text(textContainer, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		m_textMessage.setBackground(Colors.getColor(getShell().getDisplay(), "actbg", Colors.COLOR_ACTIVE_BG));
		m_textMessage.setEditable(false);
		gd = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 3;
		// heightHint gives a preferred height of 120 pixels, and grabExcessVerticalSpace lets the
		// message area take any extra height when the dialog is enlarged.
		gd.heightHint = 120;
		gd.grabExcessVerticalSpace = true;
		m_textMessage.setLayoutData(gd);
	}
	
    /**
     * Creates the OK button of the button bar.
     */
	protected void createButtonsForButtonBar(final Composite parent) {
		// OK is the only button, and passing true makes it the default, so Enter closes the
		// dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	
	protected void okPressed() {
		super.okPressed();
	}
	
	private void updateContent() {
		m_labelTimestamp.setText(m_entry.getTimestamp());
		m_imageLabelSeverity.setImage(m_entry.getImage());
		m_labelSeverity.setText(m_entry.getSeverity(true));
		m_textMessage.setText(m_entry.getLongMessageEnrichedLocalized());
	}

}
