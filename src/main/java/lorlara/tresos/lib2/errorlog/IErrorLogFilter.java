package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;

/**
 * Interface for an ErrorLog filter.
 */
public interface IErrorLogFilter {

	/**
	 * @param entry an entry
	 * @return true, if this entry should be logged
	 */
	public boolean select(ErrorLogEntry entry);

	/**
	 * Initialize filter by reading configuration information.
	 */
	public default void init() {
		// NOP

	}

}
