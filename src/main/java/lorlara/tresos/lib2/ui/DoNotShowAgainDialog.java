package lorlara.tresos.lib2.ui;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.StateManager;
import lorlara.tresos.lib2.plugin.PlugInLib2;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;

/**
 * This class implements a <i>Do not show again</i> dialog based on
 * <code>MessageDialog</code>.
 * <p>
 * It consists of an image, a headline (the dialog title), a message text and a
 * customizable list of buttons. In addition, there is a separate checkbox
 * <i>Do not show again</i> showing whether the dialog should be shown next
 * time. If a preference constant and an <code>IPreferenceStore</code> are
 * passed to <code>showDialog</code> the return value of the
 * <i>Do not show again</i> checkbox is passed to the preference store at the
 * given preference constant key. The next time the dialog will not be open if
 * the value is set to <code>false</code>.
 * </p>
 */
public class DoNotShowAgainDialog extends MessageDialog {
    /** The key to store the last clicked button. */
    private static final String BUTTON_INDEX = "buttonIndex"; //$NON-NLS-1$

    /** The <i>Do not show again</i> checkbox. */
    private Button m_button;

    /** If set to <code>true</code> the dialog will not be open the next time. */
    private boolean m_disableDialog = false;

    /** The message text will be displayed next to the checkbox. */
    private String m_buttonText = Lib2NLS.MSG_DO_NOT_SHOW_AGAIN();

    /**
     * Displayes a text after the checkbox, containing a hint to the
     * corresponding preference page to re enable the dialog.
     */
    private String m_hintText;
     
    /**
     * Set to <code>true</code> if the dialog can be closed otherwise 
     * to <code>false</code>
     */
    private boolean m_cancelAllowed = true;

    /**
     * Constructor which allows to use custom label text. If you pass
     * <code>null</code> the default text will be used. This parameter also
     * allows to set a preferencepagename. If not <code>null</code> an
     * additional hint text will be displayed.
     * 
     * @param parentShell
     *            The parentShell.
     * @param title
     *            The dialog title (see: <code>MessageDialog</code>).
     * @param dialogImage
     *            The dialog image (see: <code>MessageDialog</code>).
     * @param message
     *            The dialog message (see: <code>MessageDialog</code>).
     * @param type
     *            The dialog type (see: <code>MessageDialog</code>).
     * @param labels
     *            The dialog buttons labels (see: <code>MessageDialog</code>).
     * @param defaultID
     *            The dialog default button ID (see: <code>MessageDialog</code>).
     * @param buttonText
     *            The text which will be used next to the checkbox, use empty
     *            string "" to avoid any text.
     * @param prefPageName
     *            An optional preferencepage name, which name will be added to
     *            the hint text. The argument <code>null</code> avoids any hint
     *            text to be displayed. A preference page with an empty name ("")
     *            will display a hint text without any name.
     * @param cancelAllowed <code>true</code> if the dialog can be closed
     * 		      otherwise <code>false</code>
     */
    protected DoNotShowAgainDialog(Shell parentShell, String title, Image dialogImage, String message, int type, String[] labels,
                                   int defaultID, String buttonText, String prefPageName, boolean cancelAllowed) {
        super(parentShell, title, dialogImage, message, type, labels, defaultID);
        // The shell style must be changed here, before open() creates the shell. Clearing
        // SWT.CLOSE removes the title bar close box.
        if (!cancelAllowed) {
            // remove the close button if cancel is not allowed
            setShellStyle(getShellStyle() & ~SWT.CLOSE);           
        }
        this.m_cancelAllowed = cancelAllowed;
        if (buttonText != null) {
            this.m_buttonText = buttonText;
        }
        if (prefPageName != null) {
            // With prefPageName "Editors" the message receives "/Editors". With "" it receives "",
            // so the hint shows no page name. With null, m_hintText stays null and no hint label
            // is created.
            this.m_hintText = Lib2NLS.MSG_DO_NOT_SHOW_AGAIN_DIALOG_HINT(prefPageName.length() > 0 ? "/"
                                                                                                 + prefPageName
                                                                                                 : ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Returning false makes the window ignore close requests. When cancel is not allowed, the only
     * way out is a button.
     */
    protected boolean canHandleShellCloseEvent() {
        return this.m_cancelAllowed;          
    }   

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createCustomArea(Composite parent) {
        // The checkbox and the hint label are created in parent, after this composite, not inside
        // it. The composite itself only adds margins.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        composite.setLayout(layout);

        GridData data =
            new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL
                         | GridData.GRAB_VERTICAL);
        composite.setLayoutData(data);
        applyDialogFont(composite);
        this.m_button = new Button(parent, SWT.CHECK);
        this.m_button.setText(this.m_buttonText);

        this.m_button.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // The checkbox state is copied into a field because the widget is disposed once
                // open() returns. isDisableDialog() is read after that point.
                DoNotShowAgainDialog.this.m_disableDialog = (DoNotShowAgainDialog.this.m_button == null) ? false :
                                                            DoNotShowAgainDialog.this.m_button.getSelection();
            }

            public void widgetSelected(SelectionEvent e) {
                DoNotShowAgainDialog.this.m_disableDialog = (DoNotShowAgainDialog.this.m_button == null) ? false :
                                                            DoNotShowAgainDialog.this.m_button.getSelection();
            }
        });

        // Present only when a prefPageName was given to the constructor.
        if ((this.m_hintText != null) && (!"".equals(this.m_hintText))) { //$NON-NLS-1$
            Label hint = new Label(parent, SWT.NONE);
            hint.setText(this.m_hintText);
        }

        return composite;
    }

    /**
     * Please override to adapt behaviour.
     * 
     * @return <code>true</code> if the dialog should not be shown again
     */
    protected boolean isDisableDialog() {
        // The callers persist whatever this returns, so an override changes what is stored.
        return this.m_disableDialog;
    }

    /**
     * Helper function for dialogs with a single button (Ok)
     * 
     * @param parentShell
     *            The parentShell
     * @param title
     *            The dialog title (see: <code>MessageDialog</code>)
     * @param dialogImage
     *            The dialog image
     * @param message
     *            The dialog message (see: <code>MessageDialog</code>)
     * @param type
     *            The dialog type (see: <code>MessageDialog</code>)
     * @param store
     *            The plugin preference store
     * @param prefConstant
     *            The preference constant from which the stored value for the
     *            given key is returned
     */
    public static void showDialog(Shell parentShell, String title, Image dialogImage, String message, int type,
                                  IPreferenceStore store, String prefConstant) {
        // The preference is true while the dialog should appear. IPreferenceStore returns false
        // for an unset boolean, so without a registered default of true the dialog is never shown.
        if (!store.getBoolean(prefConstant)) {
            return;
        }

        // One OK button at index 0, which is also the default. Default checkbox text, no hint, and
        // closing is allowed.
        DoNotShowAgainDialog dialog =
            new DoNotShowAgainDialog(parentShell, title, dialogImage, message, type, new String[] {IDialogConstants.OK_LABEL}, 0,
                                     null, null, true);
        // -1 means the window was closed without pressing a button. The preference is then left
        // unchanged even if the box was ticked.
        boolean isCanceled = dialog.open() == -1;
        if (!isCanceled) {
            // The inverse of the checkbox is stored: a ticked box writes false, so the next call
            // returns at once.
            store.setValue(prefConstant, !dialog.isDisableDialog());
        }
    }

    /**
     * Helper function for dialogs with custom buttons.
     * 
     * @param parentShell
     *            <code>Shell</code>
     * @param title
     *            The dialog title (see: <code>MessageDialog</code>)
     * @param dialogImage
     *            The dialog image (can be <code>null</code>)
     * @param message
     *            The dialog message (see: <code>MessageDialog</code>)
     * @param buttonText
     *            The text which will be used next to the checkbox
     * @param type
     *            The dialog type (see: <code>MessageDialog</code>)
     * @param store
     *            The plugin preference store
     * @param prefConstant
     *            The preference constant from which the stored value for the
     *            given key is returned
     * @param prefPageName
     *            The name of a preference page to be displayed, can be <code>null</code>, if there should be no hint text
     * @param labels
     *            The dialog labels (see: <code>MessageDialog</code>)
     * @param defaultIndex
     *            The defaultIndex (index of the default button in the given
     *            labels array)
     * @param cancelIndex
     *            The cancelIndex to which index does the cancel operation
     *            relate. pass -1 if no cancel operation is supported
     * @return the chosen button's label (the remembered one if the dialog was
     *         disabled through the checkbox), or <code>null</code> if the dialog
     *         was canceled.
     */
    public static String showCustomDialog(Shell parentShell, String title, Image dialogImage, String message,
                                          String buttonText, int type, IPreferenceStore store, String prefConstant,
                                          String prefPageName, String[] labels, int defaultIndex, int cancelIndex) {

        Assert.isNotNull(labels, "No button labels set.");
        // Only upper bounds are checked. A cancelIndex of -1 means there is no cancel button.
        Assert.isTrue(defaultIndex < labels.length, "defaultIndex not in range");
        Assert.isTrue(cancelIndex < labels.length, "cancelIndex not in range");
        // This is the plugin state of PlugInLib2, keyed by prefConstant. It holds the last chosen
        // button index and needs the plugin to be running, because getDefault() is null otherwise.
        IMemento memento = StateManager.INSTANCE.getPlugInState(PlugInLib2.getDefault(), prefConstant);
        if (!store.getBoolean(prefConstant)) {
            // When the dialog is disabled, the remembered choice is returned without showing
            // anything. A missing index, -1, or an index beyond the current labels falls through
            // and shows the dialog again.
            Integer value = memento.getInteger(BUTTON_INDEX);
            if ((value != null) && (labels.length > value) && (value >= 0)) {
                return labels[value];
            }
        }
        DoNotShowAgainDialog dialog =
            new DoNotShowAgainDialog(parentShell, title, dialogImage, message, type, labels, defaultIndex, buttonText, prefPageName,
                                     (cancelIndex >= 0));
        int buttonIndex = dialog.open();
        // Pressing the cancel button and closing the window both count as cancel.
        boolean isCanceled = ((buttonIndex == cancelIndex) || (buttonIndex == -1));

        // Only a real choice with the box ticked is remembered. Every other outcome writes -1, so
        // an earlier choice is not replayed. The preference is never set back to true here.
        if (dialog.isDisableDialog() && !isCanceled) {
            store.setValue(prefConstant, false);
            memento.putInteger(BUTTON_INDEX, buttonIndex);
        } else {
            memento.putInteger(BUTTON_INDEX, -1);
        }

        if (isCanceled) {
            return null;
        }
        // Here buttonIndex is the position of the pressed label, so it is within the array.
        return labels[buttonIndex];
    }

}
