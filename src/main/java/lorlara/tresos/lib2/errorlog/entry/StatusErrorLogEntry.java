package lorlara.tresos.lib2.errorlog.entry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Convert a {@link IStatus} as used for the Eclipse log to an {@link ErrorLogEntry}.
 */
public class StatusErrorLogEntry extends ErrorLogEntry {

	/** internal constant */
	public static final String ENTRY_TYPE_ISTATUS = "IStatus"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * @param parent if used, creates a parent-child relationship
	 */
	public StatusErrorLogEntry(StatusErrorLogEntry parent) {
		super(parent);
		// NOP
	}

	/**
	 * Sets specific data for the creation of a StatusErrorLogEntry.
	 * @param status Set data according to this IStatus.
	 */
	public void setData(IStatus status) {
		String errorClass = status.getClass().getName();

		setEntryType(errorClass);
		setCode(Integer.toString(status.getCode()));
		setSeverity(statusSeverityAsString(status));

		setEntryType(ENTRY_TYPE_ISTATUS);
		setOrigin(status.getPlugin());

		// The timestamp is the moment of conversion, since the status here carries no time of its
		// own.
		setTimestamp(System.currentTimeMillis());

		setShortMessageLocalized(status.getMessage());
		// Only the status message is copied. The non-localized fields stay empty, not null.
		setShortMessageNonLocalized(""); //$NON-NLS-1$

		setLongMessageLocalized(status.getMessage());
		setLongMessageNonLocalized(""); //$NON-NLS-1$

		// A stack trace is taken only from an exception with a non-empty trace. Otherwise an empty
		// array is set, never null.
		if (status.getException() != null
			&& status.getException().getStackTrace() != null
			&& status.getException().getStackTrace().length != 0) {
			setStackTrace(status.getException());
		} else {
			setStackTrace(new StackTraceElement[] { });
		}
	}

	/**
	 * Helper method to convert the status-int value to the corresponding string.
	 * @param status the status to get the severity from
	 * @return the severity for the given status
	 */
	private String statusSeverityAsString(IStatus status) {
		int severity = status.getSeverity();
		switch (severity) {
			case IStatus.INFO :
				return "INFO"; //$NON-NLS-1$
			case IStatus.WARNING :
				return "WARNING"; //$NON-NLS-1$
			case IStatus.ERROR :
				return "ERROR"; //$NON-NLS-1$
			default :
				break;
		}
		return "OK"; //$NON-NLS-1$
	}

	/**
	 * Main method to create a log entry of a {@link IStatus}.
	 * May contain sub status.
	 * <p>
	 * Compared to {@link #createErrorLogEntry(IStatus, StatusErrorLogEntry)} a parent argument is not exposed.
	 *
	 * @param status the status to parse
	 *
	 * @return the created entry for this and all sub-entries
	 */
	public static StatusErrorLogEntry createErrorLogEntry(IStatus status) {
		// Construct the base entry with no parent; child entries are created recursively
		return createErrorLogEntry(status, null);
	}

	/**
	 * Convert an {@link IStatus} and all its children to {@link StatusErrorLogEntry} instances.
	 * Corresponding child-entries are attached correspondingly.
	 *
	 * @param status Create a hierarchy of ErrorLogEntry objects for this IStatus object and all its
	 * child IStatus objects.
	 * @param parentEntry set this entry as parent of the entry created for <code>status</code>
	 * @return the created entry
	 */
	private static StatusErrorLogEntry createErrorLogEntry(IStatus status, StatusErrorLogEntry parentEntry) {
		// create and fill this entry
		StatusErrorLogEntry parent = new StatusErrorLogEntry(parentEntry);
		parent.setData(status);

		List<ErrorLogEntry> children = new ArrayList<>();

		// create children, if any
		if (status.isMultiStatus()) {
			// Only a multi-status is descended into, and its children keep their order.
			for (IStatus iStatus : status.getChildren()) {
				StatusErrorLogEntry childEntry = createErrorLogEntry(iStatus, parent);
				children.add(childEntry);
			}
		}
		// The children list is attached to the entry in one step after all of them have been
		// built.
		parent.setChildren(children);

		return parent;
	}
}
