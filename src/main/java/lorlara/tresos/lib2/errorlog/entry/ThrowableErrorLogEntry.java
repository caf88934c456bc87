package lorlara.tresos.lib2.errorlog.entry;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.nls.Lib2NLS;

/**
 * Convert a Throwable to an ErrorLogEntry.
 */
public class ThrowableErrorLogEntry extends ErrorLogEntry {

	/** internal constant */
	public static final String TYPE_EXCEPTION = "Exception"; //$NON-NLS-1$
	/** internal constant */
	public static final String TYPE_ERROR = "Error"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public ThrowableErrorLogEntry() {
		// A throwable entry never has a parent and never has child entries.
		super(/* parent */ null);
	}

	/**
	 * Sets specific data for the creation of a ThrowableErrorLogEntry.
	 * @param t Set data according to this Throwable.
	 */
	public void setData(Throwable t) {
		setCode(""); //$NON-NLS-1$
		// Every throwable is logged as "ERROR", so ErrorLogPrinter sends it to the error stream.
		setSeverity("ERROR"); //$NON-NLS-1$

		setOrigin("Java"); //$NON-NLS-1$

		setTimestamp(System.currentTimeMillis());

		// Anything that is not an Exception, such as an Error, gets the error type and wording.
		if (t instanceof Exception) {
			setEntryType(TYPE_EXCEPTION);
			setShortMessageLocalized(Lib2NLS.MSG_EXCEPTION_OCCURED(t.getClass().getName()));
			setShortMessageNonLocalized(Lib2NLS.NONLS_MSG_EXCEPTION_OCCURED(t.getClass().getName()));
		} else {
			setEntryType(TYPE_ERROR);
			setShortMessageLocalized(Lib2NLS.MSG_ERROR_OCCURED(t.getClass().getName()));
			setShortMessageNonLocalized(Lib2NLS.NONLS_MSG_ERROR_OCCURED(t.getClass().getName()));
		}


		// If no throwable in the cause chain has a message, concatenation yields the literal
		// "null", e.g. "java.io.IOException: null".
		setLongMessageLocalized(t.getClass().getName() + ": " + ErrorLog.getLocalizedMessage(t)); //$NON-NLS-1$
		setLongMessageNonLocalized(t.getClass().getName() + ": " + ErrorLog.getMessage(t)); //$NON-NLS-1$


		setStackTrace(t);
	}

	/**
	 * Main method to create a log entry of {@link Throwable}.
	 *
	 * @param t the throwable
	 *
	 * @return the created entry for this throwable
	 */
	public static ThrowableErrorLogEntry createErrorLogEntry(Throwable t) {
		ThrowableErrorLogEntry entry = new ThrowableErrorLogEntry();
		entry.setData(t);
		return entry;
	}

}
