package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;

/**
 * Specification of {@link ErrorLogPrinter} delegates.
 * A delegate must be able to print messages to some kind of stream,
 * like a file stream, stdout, stderr, or anything else.
 *
 */
public interface IErrorLogPrinterDelegate {

	/**
	 * Actually print the log message.
	 * @param entry the log-entry to print
	 * @return if the entry was printed by this delegate
	 */
	boolean print(ErrorLogEntry entry);

}
