package lorlara.tresos.lib2.util;

import lorlara.tresos.lib2.generated.operationstatus.ErrorLogOperationStatus;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;

/**
 * Supposed to be a class for adding an status to a method. Invoking methods supposed to throw an exception in case of explicit error
 * handling, else returning an OperationStatus.
 */
@SuppressWarnings("serial")
public class InvalidOperationException extends Exception {

	private OperationStatus m_status = null;

	public InvalidOperationException(OperationStatus status) {
		setStatus(status);
	}

	public InvalidOperationException(OperationStatus status, Throwable cause) {
		super(cause);
		setStatus(status);
		// The stack trace is replaced by the cause's, so it points to where the cause was thrown,
		// not to this constructor.
		if (cause != null)
			this.setStackTrace(cause.getStackTrace());
	}

	private void setStatus(OperationStatus status) {
		if (status == null)
			throw new IllegalArgumentException("Invalid status"); //$NON-NLS-1$

		// An OK status is not stored directly. It is replaced by a wrapper status built from its
		// detailed message.
		if (status.isOk()) {
			m_status = ErrorLogOperationStatus.STATUS_WRAPPER(status.getDetailedMessage(true));
		} else
			m_status = status;
	}

	public InvalidOperationException(CloneInvalidOperationException exception) {
		super(exception.getCause());
		setStatus(exception.getStatus());
		// The trace is copied from the clone exception, which reports the status's trace when the
		// status has one.
		this.setStackTrace(exception.getStackTrace());
	}

	public String getCode() {
		// Otherwise the code comes from the first entry of getErrors().
		if (m_status.isOk(IStatus.ERROR, false))
			return m_status.getCode();
		else
			return m_status.getErrors().get(0).getCode();
	}

	public OperationStatus getStatus() {
		return m_status;
	}

	@Override
	public String getLocalizedMessage() {
		String prefix = ""; //$NON-NLS-1$
		// For severities other than ERROR and OK, the status's own message is put on a line ahead
		// of the error message.
		if (this.getStatus().getSeverity() != IStatus.ERROR && this.getStatus().getSeverity() != IStatus.OK)
			prefix = this.getStatus().getDetailedMessage(true) + "\n"; //$NON-NLS-1$

		Collection<OperationStatus> errors = m_status.getErrors();
		if (errors.size() > 0)
			return prefix + errors.iterator().next().getDetailedMessage(true);
		else
			return prefix + m_status.getDetailedMessage(true);
	}

	@Override
	public String getMessage() {
		String prefix = ""; //$NON-NLS-1$
		if (this.getStatus().getSeverity() != IStatus.ERROR && this.getStatus().getSeverity() != IStatus.OK)
			prefix = this.getStatus().getDetailedMessage(true) + "\n"; //$NON-NLS-1$

		Collection<OperationStatus> errors = m_status.getErrors();
		// This matches getLocalizedMessage except that the texts are not localized.
		if (errors.size() > 0)
			return prefix + errors.iterator().next().getDetailedMessage(false);
		else
			return prefix + m_status.getDetailedMessage(false);
	}

	/**
	 * Delegates to {@link #getMessage()}
	 */
	@Override
	public String toString() {
		return getMessage();
	}
}
