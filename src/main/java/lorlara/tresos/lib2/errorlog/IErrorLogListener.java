package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;

/**
 * Implement this interface to get informed via <code>logging</code> about all or some accepted
 * and processed log messages.
 */
public interface IErrorLogListener {

	/**
	 * Called for every accepted and processed log message.
	 *
	 * @param errorLogEntry the entry
	 */
	public void logging(ErrorLogEntry errorLogEntry);

}
