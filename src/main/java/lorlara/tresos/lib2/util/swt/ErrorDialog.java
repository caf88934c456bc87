package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.util.OperationStatus;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Provide support to show error, warning and information messages directly from
 * an OperationStatus
 */
public class ErrorDialog {

    /** An error dialog should always display the first entry */
    public static final int STYLE_SINGLE = 0;

    /** Style for displaying multiple entries; currently shown like STYLE_SINGLE */
    public static final int STYLE_MULTIPLE = 1;

    /**
     * Only the static open methods are used, so no instances are created.
     */
    private ErrorDialog() {
    }

    /**
     * Open an error dialog displaying the first entry of the most severe kind
     * in the passed OperationStatus
     * 
     * @param title
     *            The dialog title
     * @param status
     *            The OperationStatus to read the entries from
     * @param shell
     *            The parent shell
     * @param style
     *            Ignored
     */
    public static void open(final String title, final OperationStatus status, final Shell shell, final int style) {
        // The style argument is ignored, so STYLE_MULTIPLE shows only one entry, like
        // STYLE_SINGLE.
        open(title, status, shell);
    }

    /**
     * Open an error dialog displaying the first entry of the most severe kind
     * in the passed OperationStatus
     * 
     * @param title
     *            The dialog title
     * @param status
     *            The OperationStatus to read the entries from
     * @param shell
     *            The parent shell
     */
    public static void open(final String title, final OperationStatus status, final Shell shell) {
        // The icon chosen here also decides which list getEntries() reads.
        final MessageBox box = new MessageBox(shell, computeStyle(status));
        box.setText(title);
        fillMessageBox(box, status);
        box.open();
    }

    private static int computeStyle(final OperationStatus status) {
        // Severity order is error, then warning, then information. The first non-empty list wins.
        if (status.getErrors().size() > 0) {
            return SWT.ICON_ERROR | SWT.OK;
        }
        if (status.getWarnings().size() > 0) {
            return SWT.ICON_WARNING | SWT.OK;
        }
        return SWT.ICON_INFORMATION | SWT.OK;
    }

    private static void fillMessageBox(final MessageBox box, final OperationStatus status) {
        final OperationStatus[] entries = getEntries(box, status);
        if (entries.length > 0) {
            box.setMessage(renderEntry(entries[0]));
        } else {
            box.setMessage("");
        }
    }

    private static OperationStatus[] getEntries(final MessageBox box, final OperationStatus status) {
        // The icon bits are read back from the box, so they must match what computeStyle() set.
        final int severity = box.getStyle() & (SWT.ICON_ERROR | SWT.ICON_WARNING | SWT.ICON_INFORMATION);
        switch (severity) {
        case SWT.ICON_ERROR:
            // computeStyle() only chooses ICON_ERROR when errors exist, so get(0) cannot fail
            // here. The cast is needed because getErrors() is not typed.
            return new OperationStatus[] { status.getErrors().get(0) };
        case SWT.ICON_WARNING:
            return new OperationStatus[] { status.getWarnings().get(0) };
        default:
            final List<OperationStatus> v = status.getInfos();
            // Information is also the fallback when the status holds no entries at all. The empty
            // array then leads to an empty message.
            return v.size() > 0 ? new OperationStatus[] { v.get(0) } : new OperationStatus[] {};
        }
    }

    private static String renderEntry(final OperationStatus status) {
        return status.getMessage(true, true);
    }

}
