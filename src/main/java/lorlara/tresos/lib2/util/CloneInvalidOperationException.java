/*
 * A checked clone exception that carries a non-OK OperationStatus, passed directly or taken from
 * an InvalidOperationException. Its code, message and stack trace are read from that status.
 */
package lorlara.tresos.lib2.util;

/**
 * Supposed to be a class for wrapping {@link InvalidOperationException} on a clone invocation.
 */
public class CloneInvalidOperationException extends CloneNotSupportedException {
	
	private OperationStatus m_status = null;

	public CloneInvalidOperationException(OperationStatus status) {
		if (status == null || status.isOk())
			throw new IllegalArgumentException("Invalid status"); //$NON-NLS-1$
		m_status = status;
	}

	public CloneInvalidOperationException(InvalidOperationException exception) {
		if (exception == null)
			throw new IllegalArgumentException("Invalid status"); //$NON-NLS-1$
		m_status = exception.getStatus();
	}

	public String getCode() {
		return m_status.getCode();
	}

	public OperationStatus getStatus() {
		return m_status;
	}

	public String getMessage(boolean localized) {
		return m_status.getMessage(localized);
	}

	@Override
	public StackTraceElement[] getStackTrace() {
		// Uses the status's stack trace when it has one and otherwise falls back to this
		// exception's own.
		if (m_status != null && m_status.getStackTrace() != null)
			return m_status.getStackTrace();
		else
			return super.getStackTrace();
	}

}
