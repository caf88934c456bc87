package lorlara.tresos.lib2.ui;

import lorlara.tresos.lib2.util.swt.UI;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * A simple confirm dialog consisting of an image, a headline, a message text and <i>Yes</i> /
 * <i>No</i> (and optionally <i>Cancel</i>) buttons.
 * 
 */
public class ConfirmDialog {
    /**
     * Open a confirm dialog and return the selected button if the user selected one,
     * {@link IDialogConstants#CANCEL_ID} otherwise (i.e. user includes the escape key).
     * 
     * @param headline
     *            the headline
     * @param message
     *            the message text
     * @param withCancel
     *            if <code>true</code> there will be a <i>Cancel</i> button
     * @return {@link IDialogConstants#YES_ID}, {@link IDialogConstants#NO_ID} or
     *         {@link IDialogConstants#CANCEL_ID} (see above)
     */
    public static int question(String headline, String message, boolean withCancel) {
        String[] dialogButtonLabels;
        if (withCancel) {
            dialogButtonLabels =
                new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
                              IDialogConstants.CANCEL_LABEL};
        } else {
            dialogButtonLabels = new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
        }
        // The last argument makes button index 1, No, the default, so pressing Enter answers No.
        // The dialog is parented to UI.getShell().
        MessageDialog dialog =
            new MessageDialog(UI.getShell(), headline, null, message, MessageDialog.QUESTION, dialogButtonLabels, 1);
        int returnCode = dialog.open();
        // open() returns the index of the pressed label: 0 = Yes, 1 = No, 2 = Cancel. Any other
        // value, such as closing the window, is reported as CANCEL_ID, the same as the Cancel
        // button.
        switch (returnCode) {
        case 0:
            return IDialogConstants.YES_ID;
        case 1:
            return IDialogConstants.NO_ID;
        default:
            return IDialogConstants.CANCEL_ID;
        }
    }
}
