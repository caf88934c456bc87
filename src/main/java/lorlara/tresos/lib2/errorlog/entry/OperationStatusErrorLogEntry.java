package lorlara.tresos.lib2.errorlog.entry;

import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IStatus;

/**
 * Convert an {@link OperationStatus} and its children to an {@link ErrorLogEntry} hierarchy.
 * Empty OK states are skipped.
 */
public class OperationStatusErrorLogEntry extends ErrorLogEntry {

	/** internal constant */
	public static final String ENTRY_TYPE_OPERATION_STATUS = "Tresos Status"; //$NON-NLS-1$


	/**
	 * Constructor.
	 * @param parent if used, creates a parent-child relationship
	 */
	public OperationStatusErrorLogEntry(ErrorLogEntry parent) {
		super(parent);
		// NOP
	}

	/**
	 * Sets specific data for the creation of an OperationStatusLogEntry.
	 * @param status Set data according to this OperationStatus.
	 */
	public void setData(OperationStatus status) {
		setEntryType(ENTRY_TYPE_OPERATION_STATUS);
		setOrigin("Tresos"); //$NON-NLS-1$

		setCode(status.getCode());
		setSeverity(getSeverityAsString(status));
		setTimestamp(status.getTimestamp().getTime());
		setShortMessageLocalized(status.getMessage(true, false));
		setShortMessageNonLocalized(status.getMessage(false, false));
		setLongMessageLocalized(status.getDetailedMessage(true, false, false));
		setLongMessageNonLocalized(status.getDetailedMessage(false, false, false));
		setShortMessageEnrichedLocalized(status.getEnrichedMessage(true, false));
		setShortMessageEnrichedNonLocalized(status.getEnrichedMessage(false, false));
		setLongMessageEnrichedLocalized(status.getDetailedMessage(true, false, true));
		setLongMessageEnrichedNonLocalized(status.getDetailedMessage(false, false, true));
		setStackTrace(status.getStackTrace());
	}

	/**
	 * Helper to convert status enum into string.
	 * @param status get the severity of this status
	 * @return the string representation of the status severity.
	 */
	private static String getSeverityAsString(OperationStatus status) {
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
		// Any severity other than INFO, WARNING or ERROR is reported as "OK".
		return "OK"; //$NON-NLS-1$
	}

	/**
	 * Main method to create a log entry of an operation status.
	 * @param status may contain sub status
	 * @return the created entry for this and all sub-entries
	 */
	public static OperationStatusErrorLogEntry createErrorLogEntry(OperationStatus status) {
		// The subtree for the given status is built first; its ancestors are then stacked above it
		// one at a time.
		OperationStatusErrorLogEntry entry = createSubTreeErrorLogEntry(status, null);
		OperationStatusErrorLogEntry currentEntry = entry;

		// append the parent's state recursively
		while ((status = status.getParent()) != null) {
			// skip empty states, they only add redundant noise
			if (isEmptyOkStatus(status)) {
				// A skipped ancestor keeps currentEntry unchanged, so the next non-empty ancestor
				// adopts it directly.
				continue;
			}
			OperationStatusErrorLogEntry parentEntry = createFlatErrorLogEntry(status, null);
			// Each ancestor entry is flat: only the chain leading to the logged status is shown,
			// not its siblings.
			parentEntry.addChild(currentEntry);

			currentEntry = parentEntry;
		}
		// The result is the entry for the given status itself, not the topmost ancestor entry.
		return entry;
	}

	/**
	 * Convert an {@link OperationStatus} and all its children to {@link OperationStatusErrorLogEntry} instances.
	 * Corresponding child-entries are attached correspondingly.
	 *
	 * @param status Create a hierarchy of ErrorLogEntry objects for this OperationStatus object and all its
	 * child OperationStatus objects.
	 * @param parentEntry set this entry as parent of the entry created for <code>status</code>
	 * @return the created entry
	 */
	private static OperationStatusErrorLogEntry createSubTreeErrorLogEntry(OperationStatus status,
			OperationStatusErrorLogEntry parentEntry) {

		OperationStatusErrorLogEntry entry = null;

		// skip empty nodes
		if (isEmptyOkStatus(status)) {
			// use parent as this entry
			entry = parentEntry;
		}

		// An empty OK node below a parent is collapsed into that parent. An empty root still gets
		// an entry, because parentEntry is null there.
		if (entry == null) {
			entry = createFlatErrorLogEntry(status, parentEntry);
		}
		// create children
		for (OperationStatus child : status.getChilds()) {
			// Children of a collapsed node attach directly to the nearest non-empty entry above
			// them.
			createSubTreeErrorLogEntry(child, entry);
		}

		return entry;
	}

	/**
	 * determines if the current Status object is an empty status for error-log purposes.
	 *
	 * @param currentStatus the OperationStatus to get information from
	 * @return true, if the given status has severity IStatus.OK and no localized message; false, else
	 */
	private static boolean isEmptyOkStatus(OperationStatus currentStatus) {
		boolean originalSeverityIsOK = currentStatus.getSeverity() == IStatus.OK;
		String localizedMsgWithoutCode = currentStatus.getMessage(true, false);
		// An OK status counts as empty only when its localized message is null or empty; an OK
		// status with text is still logged.
		boolean hasNoMessage = (localizedMsgWithoutCode == null) || (localizedMsgWithoutCode.equals(""));  //$NON-NLS-1$

		return originalSeverityIsOK && hasNoMessage;
	}

	/**
	 * Create an ErrorLogEntry and add the corresponding data.
	 * Contrary to {@link #createSubTreeErrorLogEntry} this does not create entries for child statuses.
	 *
	 * @param status to generate entry from
	 * @param parent if <code>null</code>, no parent will be set
	 * @return the entry
	 */
	private static OperationStatusErrorLogEntry createFlatErrorLogEntry(OperationStatus status,
			OperationStatusErrorLogEntry parent) {
		// An empty OK status borrows its data from its first error, or else its first warning, or
		// else its first info. If it has none, its own empty data is used.
		if (isEmptyOkStatus(status)) {
			if (status.getErrors().size() > 0) {
				status = status.getErrors().get(0);
			} else if (status.getWarnings().size() > 0) {
				status = status.getWarnings().get(0);
			} else if (status.getInfos().size() > 0) {
				status = status.getInfos().get(0);
			}
		}

		OperationStatusErrorLogEntry entry = new OperationStatusErrorLogEntry(parent);
		entry.setData(status);
		return entry;
	}
}
