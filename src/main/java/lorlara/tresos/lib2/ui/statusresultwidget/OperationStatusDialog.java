package lorlara.tresos.lib2.ui.statusresultwidget;

import lorlara.tresos.lib2.plugin.PlugInLib2;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.MementoHandler;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the results of a verification (method) in a dialog.
 * 
 * Note that the verification can contain multiple methods.
 * In this case the OperationStatus has potentially many childs,
 * which themselves have childs. If no category is given, the message
 * of each child is used as category for its own childs.
 */
public class OperationStatusDialog extends MessageDialog {

	private OperationStatus m_status;
	private String m_category;
	private MementoHandler m_memento;
	
	/**
	 * Creates a status dialog.
	 * It has the RESIZE and MAX flags set.
	 * 
	 * @param parentShell the parent shell
	 * @param dialogTitle the dialog's title, 
	 *   or <code>null</code> if none
	 * @param dialogTitleImage the dialog's title image, 
	 *   or <code>null</code> if none
	 * @param dialogMessage the message
	 * @param dialogImageType one of the following values:
	 *   <ul>
	 *   <li><code>MessageDialog.NONE</code> for a dialog with no image</li>
	 *   <li><code>MessageDialog.ERROR</code> for a dialog with an error image</li>
	 *   <li><code>MessageDialog.INFORMATION</code> for a dialog with an information image</li>
	 *   <li><code>MessageDialog.QUESTION </code> for a dialog with a question image</li>
	 *   <li><code>MessageDialog.WARNING</code> for a dialog with a warning image</li>
	 *   </ul>
	 * @param dialogButtonLabels an array of labels for the buttons in the button bar
	 * @param defaultIndex the index in the button label array of the default button
	 * @param category the category under which the status is shown, or null
	 * @param status the status to be shown
	 */
	public OperationStatusDialog(final Shell parentShell, 
			                     final String dialogTitle, 
			                     final Image dialogTitleImage,
			                     final String dialogMessage, 
			                     final int dialogImageType,
			                     final String[] dialogButtonLabels,
			                     final int defaultIndex,
			                     final String category,
			                     final OperationStatus status) { 
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		m_category = category;
		m_status = status;
		// The memento key is the same for every instance, so each dialog restores the size that
		// the last one saved.
		m_memento = new MementoHandler(PlugInLib2.getDefault(), "OperationStatusDialog");
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	@Override
	protected Control createCustomArea(final Composite parent) {
		StatusResultWidget srw = new StatusResultWidget();
		// With a category, the whole status goes under that single category. A status that is
		// absolutely OK and has no children adds nothing, so the widget stays empty.
		if (m_category!=null) {
			// simple error display
			if (m_status.isAbsolutelyOk() && m_status.getChilds().isEmpty()) {} 
			else {
				srw.addStatus(m_category, m_status);
			}
		} else {
			// for each category (.getMessage()) add the sub-categories
			for (OperationStatus status : m_status.getChilds()) {
				String category = status.getMessage(true, false);
				for (OperationStatus s : status.getChilds()) {
					srw.addStatus(category, s);
				}
			}
		}
		Control content = srw.createContent(parent);
		// An empty widget with a category shows just the category name in a label.
		if (content==null && m_category!=null) {
			content = new Label(parent, SWT.NONE);
			((Label)content).setText(m_category);
		} else {
			// In every other case the shell size is restored from the memento, 550 x 350 by
			// default, and saved again on close.
			m_memento.addControl("OperationStatusDialogShell", new MementoHandler.ShellWrapper(getShell(), 550, 350));
		}
		return content;
    }

	/**
	 * Opens a dialog showing the specified status.
	 * 
	 * The default size is 550 * 350.
	 * 
	 * @param parent shell to parent the dialog on
	 * @param title the title to be displayed
	 * @param message the message to be displayed
	 * @param operationCategory for example use <br>"Plug-Ins activation"; or <br>"Project verification"; <br>or null .
	 * @param status must never be null
	 * @param mode the dialog image type, for example MessageDialog.ERROR, MessageDialog.WARNING, MessageDialog.INFORMATION
	 * @return the return code of the dialog
	 */
	public static int openMode(final Shell parent, 
			                   final String title, 
			                   final String message,
			                   final String operationCategory,
			                   final OperationStatus status,
			                   final int mode) {
		// Single OK button at default index 0 and no title image.
		OperationStatusDialog dialog = new OperationStatusDialog(parent, title, null, message, mode, new String[]{ IDialogConstants.OK_LABEL }, 0, operationCategory, status); 
		return dialog.open();
	}
	
	/**
	 * Opens an error dialog showing the specified status.
	 * 
	 * The default size is 550 * 350.
	 * 
	 * @param parent shell to parent the dialog on
	 * @param title the title to be displayed
	 * @param message the message to be displayed
	 * @param operationCategory for example use <br>"Plug-Ins activation"; or <br>"Project verification"; <br>or null .
	 * @param status must never be null
	 * @return the return code of the dialog
	 */
	public static int openError(final Shell parent, 
			                    final String title, 
			                    final String message,
			                    final String operationCategory,
			                    final OperationStatus status) {
		return openMode(parent, title, message, operationCategory, status, MessageDialog.ERROR);
	}

	/**
	 * Same as openError, with a warning image.
	 */
	public static int openWarning(final Shell parent, 
			                      final String title, 
			                      final String message,
			                      final String operationCategory,
			                      final OperationStatus status) {
		return openMode(parent, title, message, operationCategory, status, MessageDialog.WARNING);
	}
	
	/**
	 * Same as openError, with an information image.
	 */
	public static int openInformation(final Shell parent, 
			                          final String title, 
			                          final String message,
			                          final String operationCategory,
			                          final OperationStatus status) {
		return openMode(parent, title, message, operationCategory, status, MessageDialog.INFORMATION);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#close()
	 */
	public boolean close() {
		// Saved before super.close() disposes the shell, while its current size can still be read.
		m_memento.save();
		return super.close();
	}
	
}
