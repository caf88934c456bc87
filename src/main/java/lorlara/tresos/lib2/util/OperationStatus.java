package lorlara.tresos.lib2.util;

import lorlara.tresos.lib2.platform.ContributorOperationStatusFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * The result of an operation: a code, an {@link IStatus} severity (OK, INFO, WARNING or ERROR) and
 * the parameters of its message, plus the statuses added to it (its children), so that one status
 * can collect the results of many sub-operations. The typed statuses are subclasses (see the
 * generated operation status classes); {@link #getOkStatus()} gives an empty container.
 * <p>
 * The message text is looked up in the resource bundle registered with {@link ResourceHandler}
 * under {@link #getResourceBundleName()}, keyed by the code, with <code>{0}</code>,
 * <code>{1}</code>... replaced by the parameters.
 */
public class OperationStatus {

	/** Code of the containers made by {@link #getOkStatus()}. */
	private static final String CODE_OK = "0"; //$NON-NLS-1$

	/** Indentation of a child's lines in the detailed message. */
	private static final String INDENT = "  "; //$NON-NLS-1$

	/**
	 * Formatters rendering the parameters of the enriched messages; the first one able to format a
	 * parameter is used, the last one formats anything.
	 */
	private static final DefaultOperationStatusEnrichFormatter[] s_enrichFormatters = {
			new FileOperationStatusFormatter(), new ContributorOperationStatusFormatter(),
			new DefaultOperationStatusEnrichFormatter() };

	private final String m_code;
	private final int m_severity;
	private final Object[] m_params;
	private final Date m_timestamp;
	private StackTraceElement[] m_stackTrace = null;
	private OperationStatus m_parent = null;
	private final List<OperationStatus> m_childs = new ArrayList<OperationStatus>();

	/**
	 * Creates a status with the current time as its timestamp.
	 *
	 * @param code the code, also the key of the message text
	 * @param severity one of {@link IStatus#OK}, {@link IStatus#INFO}, {@link IStatus#WARNING},
	 *            {@link IStatus#ERROR}
	 * @param params the parameters of the message, may be <code>null</code> for none
	 * @param existAlsoAsErrorDialog whether the status is also shown to the user in a dialog; kept
	 *            for the generated status classes, not evaluated by this class
	 */
	public OperationStatus(String code, int severity, Object[] params, boolean existAlsoAsErrorDialog) {
		this(code, severity, params, existAlsoAsErrorDialog, new Date());
	}

	/**
	 * Creates a status.
	 *
	 * @param code the code, also the key of the message text
	 * @param severity one of {@link IStatus#OK}, {@link IStatus#INFO}, {@link IStatus#WARNING},
	 *            {@link IStatus#ERROR}
	 * @param params the parameters of the message, may be <code>null</code> for none
	 * @param existAlsoAsErrorDialog whether the status is also shown to the user in a dialog; kept
	 *            for the generated status classes, not evaluated by this class
	 * @param timestamp the time the status refers to, e.g. the time of the error
	 */
	public OperationStatus(String code, int severity, Object[] params, boolean existAlsoAsErrorDialog, Date timestamp) {
		m_code = code;
		m_severity = severity;
		m_params = params != null ? params : new Object[0];
		m_timestamp = timestamp;
	}

	/**
	 * Returns a new, empty OK status without a message, to collect the statuses of an operation.
	 *
	 * @return a new OK status on every call
	 */
	public static OperationStatus getOkStatus() {
		return new OperationStatus(CODE_OK, IStatus.OK, null, false);
	}

	/**
	 * Returns the name the resource bundle with this status's texts is registered under at the
	 * {@link ResourceHandler}. Subclasses return their bundle's name.
	 *
	 * @return the bundle name, or <code>null</code> for a status without a text (like
	 *         {@link #getOkStatus()})
	 */
	public String getResourceBundleName() {
		return null;
	}

	/**
	 * Adds a status as a child of this one.
	 *
	 * @param status the status to add; its parent becomes this status
	 */
	public void addStatus(OperationStatus status) {
		status.m_parent = this;
		m_childs.add(status);
	}

	/**
	 * Adds a status caused by an exception as a child of this one; the status takes over the stack
	 * trace of the exception.
	 *
	 * @param status the status to add
	 * @param cause the exception the status reports
	 */
	public void addStatus(OperationStatus status, Throwable cause) {
		status.setStackTrace(cause.getStackTrace());
		addStatus(status);
	}

	/**
	 * Adds the children of another status (not that status itself) to this one.
	 *
	 * @param status the status whose children are added
	 */
	public void addSubStati(OperationStatus status) {
		for (OperationStatus child : new ArrayList<OperationStatus>(status.m_childs)) {
			addStatus(child);
		}
	}

	/**
	 * @return the status this one was last added to, or <code>null</code>
	 */
	public OperationStatus getParent() {
		return m_parent;
	}

	/**
	 * @return the statuses added to this one, in the order they were added (unmodifiable, never
	 *         <code>null</code>)
	 */
	public List<OperationStatus> getChilds() {
		return Collections.unmodifiableList(m_childs);
	}

	/**
	 * @return a new list of the statuses with severity ERROR in this status's tree (this status
	 *         first, then its descendants in depth-first order)
	 */
	public List<OperationStatus> getErrors() {
		return collect(IStatus.ERROR, new ArrayList<OperationStatus>());
	}

	/**
	 * @return a new list of the statuses with severity WARNING in this status's tree, see
	 *         {@link #getErrors()}
	 */
	public List<OperationStatus> getWarnings() {
		return collect(IStatus.WARNING, new ArrayList<OperationStatus>());
	}

	/**
	 * @return a new list of the statuses with severity INFO in this status's tree, see
	 *         {@link #getErrors()}
	 */
	public List<OperationStatus> getInfos() {
		return collect(IStatus.INFO, new ArrayList<OperationStatus>());
	}

	private List<OperationStatus> collect(int severity, List<OperationStatus> result) {
		if (m_severity == severity)
			result.add(this);
		for (OperationStatus child : m_childs) {
			child.collect(severity, result);
		}
		return result;
	}

	/**
	 * @return the code, the key of the message text
	 */
	public String getCode() {
		return m_code;
	}

	/**
	 * @return this status's own severity (its children's are not taken into account)
	 */
	public int getSeverity() {
		return m_severity;
	}

	/**
	 * @return the time the status refers to
	 */
	public Date getTimestamp() {
		return m_timestamp;
	}

	/**
	 * @return the stack trace of where the reported problem occurred, or <code>null</code> if unset
	 */
	public StackTraceElement[] getStackTrace() {
		return m_stackTrace;
	}

	/**
	 * @param stackTrace the stack trace of where the reported problem occurred
	 */
	public void setStackTrace(StackTraceElement[] stackTrace) {
		m_stackTrace = stackTrace;
	}

	/**
	 * @param localized <code>true</code> for the text of the default locale, <code>false</code> for
	 *            the non-localized text
	 * @return this status's own message without its code ("" if it has none)
	 */
	public String getMessage(boolean localized) {
		return getMessage(localized, false);
	}

	/**
	 * @param localized <code>true</code> for the text of the default locale, <code>false</code> for
	 *            the non-localized text
	 * @param withCode <code>true</code> to prefix the message with "[code] "
	 * @return this status's own message ("" if it has none)
	 */
	public String getMessage(boolean localized, boolean withCode) {
		return getText(localized, withCode, false, false);
	}

	/**
	 * Returns this status's own message with its parameters rendered by the enrich formatters
	 * ({@link FileOperationStatusFormatter}, {@link ContributorOperationStatusFormatter},
	 * {@link DefaultOperationStatusEnrichFormatter}), long ones shortened.
	 *
	 * @param localized <code>true</code> for the text of the default locale, <code>false</code> for
	 *            the non-localized text
	 * @param withCode <code>true</code> to prefix the message with "[code] "
	 * @return the enriched message ("" if there is none)
	 */
	public String getEnrichedMessage(boolean localized, boolean withCode) {
		return getText(localized, withCode, true, true);
	}

	/**
	 * Same as {@link #getDetailedMessage(boolean, boolean, boolean)} without codes and not enriched.
	 */
	public String getDetailedMessage(boolean localized) {
		return getDetailedMessage(localized, false, false);
	}

	/**
	 * Returns the messages of this status and of all its descendants, one per line, each child's
	 * lines indented below its parent's message. Statuses without a message (like
	 * {@link #getOkStatus()}) add no line, their children stay at their level.
	 *
	 * @param localized <code>true</code> for the texts of the default locale, <code>false</code> for
	 *            the non-localized texts
	 * @param withCode <code>true</code> to prefix each message with "[code] "
	 * @param enriched <code>true</code> to render the parameters, in full, by the enrich formatters
	 *            (see {@link #getEnrichedMessage(boolean, boolean)})
	 * @return the detailed message ("" if there is none)
	 */
	public String getDetailedMessage(boolean localized, boolean withCode, boolean enriched) {
		StringBuilder result = new StringBuilder();
		appendDetailedMessage(result, "", localized, withCode, enriched); //$NON-NLS-1$
		return result.toString();
	}

	private void appendDetailedMessage(StringBuilder result, String indent, boolean localized, boolean withCode,
			boolean enriched) {
		String message = getText(localized, withCode, enriched, false);
		String childIndent = indent;
		if (message.length() > 0) {
			if (result.length() > 0)
				result.append('\n');
			result.append(indent).append(message);
			childIndent = indent + INDENT;
		}
		for (OperationStatus child : m_childs) {
			child.appendDetailedMessage(result, childIndent, localized, withCode, enriched);
		}
	}

	/**
	 * Returns this status's own message.
	 *
	 * @param enriched render the parameters by the enrich formatters
	 * @param brief let the enrich formatters shorten long parameters
	 */
	private String getText(boolean localized, boolean withCode, boolean enriched, boolean brief) {
		String bundle = getResourceBundleName();
		if (bundle == null)
			return ""; //$NON-NLS-1$
		Object[] params = m_params;
		if (enriched) {
			params = new Object[m_params.length];
			for (int i = 0; i < params.length; i++) {
				params[i] = getEnrichFormatter(m_params[i]).formatParameter(m_params[i], localized, brief);
			}
		}
		String message = ResourceHandler.getMessage(bundle, m_code, localized, params);
		return withCode ? "[" + m_code + "] " + message : message; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static DefaultOperationStatusEnrichFormatter getEnrichFormatter(Object param) {
		for (DefaultOperationStatusEnrichFormatter formatter : s_enrichFormatters) {
			if (formatter.canFormatParameter(param))
				return formatter;
		}
		// not reached: the last formatter formats anything
		return s_enrichFormatters[s_enrichFormatters.length - 1];
	}

	/**
	 * @return <code>true</code> if there is no ERROR in this status's tree
	 */
	public boolean isOk() {
		return isOk(IStatus.ERROR, false);
	}

	/**
	 * @return <code>true</code> if every status in this status's tree is OK
	 */
	public boolean isAbsolutelyOk() {
		return isOk(IStatus.OK, true);
	}

	/**
	 * @param severity the severity to compare with
	 * @param inclusive <code>true</code> to count statuses of that very severity as ok
	 * @return <code>true</code> if every status in this status's tree has a severity below
	 *         <code>severity</code> (or equal to it if inclusive)
	 */
	public boolean isOk(int severity, boolean inclusive) {
		int worst = getWorstSeverity();
		return inclusive ? worst <= severity : worst < severity;
	}

	/**
	 * @return <code>true</code> if there is an ERROR in this status's tree
	 */
	public boolean isError() {
		return !isOk();
	}

	/**
	 * @return <code>true</code> if the most severe status in this status's tree is a WARNING
	 */
	public boolean isWarning() {
		return getWorstSeverity() == IStatus.WARNING;
	}

	/**
	 * @return <code>true</code> if the most severe status in this status's tree is an INFO
	 */
	public boolean isInfo() {
		return getWorstSeverity() == IStatus.INFO;
	}

	private int getWorstSeverity() {
		int worst = m_severity;
		for (OperationStatus child : m_childs) {
			worst = Math.max(worst, child.getWorstSeverity());
		}
		return worst;
	}
}
