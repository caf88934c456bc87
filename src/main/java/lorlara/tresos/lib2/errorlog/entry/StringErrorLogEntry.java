package lorlara.tresos.lib2.errorlog.entry;

/**
 * An ErrorLogEntry that is only based on a message and a log-level/severity.
 * All other fields remain empty.
 */
public class StringErrorLogEntry extends ErrorLogEntry {

	/**
	 * @param message the message
	 * @param severity the severity
	 */
	public StringErrorLogEntry(String message, String severity) {
		// The message goes to the base constructor without a parent. The severity string is taken
		// as given, not checked.
		super(message, null);
		setSeverity(severity);

	}

}
