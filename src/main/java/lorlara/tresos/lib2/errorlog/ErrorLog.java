package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;
import lorlara.tresos.lib2.errorlog.entry.internal.ErrorLogEntryFactory;
import lorlara.tresos.lib2.errorlog.internal.ErrorLogFileHandler;
import lorlara.tresos.lib2.errorlog.internal.IErrorLogFileHandler;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.SystemProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;

/**
 * Central error log.
 */
public class ErrorLog implements ILogListener {

	/** Platform dependent newline character(s). */
	public static final String PLATFORM_NL = SystemProperties.getString("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

	/** '\n' newline. */
	public static final String NL = "\n"; //$NON-NLS-1$

	/** Filter to select which errors to display in the tracing console and via registered IErrorLogListeners. */
	private IErrorLogFilter m_filter = null;

	/**
	 * Adding a listener that is already registered has no effect, so it is notified only once per
	 * entry.
	 */
	private ListenerList<IErrorLogListener> m_listeners = new ListenerList<>();
	/**
	 * Volatile is needed for the double-checked creation in getLogFileHandler; without it, another
	 * thread could see a half-built handler.
	 */
	private volatile IErrorLogFileHandler m_logFileHandler;

	/** Singleton instance. */
	public static final ErrorLog INSTANCE = new ErrorLog();

	/**
	 * Constructor that allows to inject an {@link IErrorLogFileHandler}.
	 *
	 * @param logFileHandler to inject
	 */
	@Deprecated
	protected ErrorLog(IErrorLogFileHandler logFileHandler) {
		// An injected handler bypasses lazy creation. Passing null here just falls back to
		// creating the default handler on first use.
		this.m_logFileHandler = logFileHandler;
	}

	private ErrorLog() {
		// Enforce singleton class
	}

	/**
	 * Set the maximum size of the logfile.
	 *
	 * @param maxSize the desired maximum size
	 */
	public void setMaxLogfileSize(long maxSize) {
		// note: implicitly creates the file handler
		getLogFileHandler().setMaxLogfileSize(maxSize);
	}

	/**
	 * @param filter Filter to select which errors to display in the tracing console and via registered
	 * IErrorLogListeners.
	 */
	public void setFilter(IErrorLogFilter filter) {
		// Setting the filter that is already set is a no-op, so a caller may repeat it.
		if (m_filter == filter) {
			return;
		}

		// Only one filter may be active: a second non-null filter throws. Passing null clears it,
		// and a new filter may be set after that.
		if (m_filter != null && filter != null) {
			throw new IllegalStateException("Filter already set"); //$NON-NLS-1$
		}
		m_filter = filter;
	}

	/**
	 * @return Filter to select which errors to display in the tracing console and via registered
	 * IErrorLogListeners.
	 */
	public IErrorLogFilter getFilter() {
		return m_filter;
	}

	/**
	 * @param listener add this listener to handle logging events
	 */
	public void addErrorLogListener(IErrorLogListener listener) {
		m_listeners.add(listener);
	}

	/**
	 * @param listener remove this listener to stop handle logging events
	 */
	public void removeErrorLogListener(IErrorLogListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Writes all log entries to the given file, this file is overwritten if it already exists.
	 *
	 * @param file the target file
	 * @param logEntries
	 */
	public static void exportLogEntries(File file, Collection<? extends ErrorLogEntry> logEntries) {
		BufferedWriter writer = null;
		try {
			// The false flag truncates an existing file instead of appending to it.
			writer = new BufferedWriter(new FileWriter(file, false));
			writer.write(ErrorLogEntry.getErrorLogHeader(PLATFORM_NL));
			for (ErrorLogEntry entry : logEntries) {
				entry.writeData(writer, PLATFORM_NL);
			}
			writer.flush();
		} catch (IOException ioE) {
			// An I/O failure is printed and rethrown unchecked. The file may be left partially
			// written.
			System.err.println(ioE.getMessage());
			throw new UncheckedIOException(ioE);
		} finally {
			// This runs on success and failure alike. The writer is still null if opening the file
			// failed.
			Files.close(writer);
		}

	}

	/**
	 * Write a recursive log entry object to the messages file and log console.
	 *
	 * @param status Log this status
	 */
	public void log(OperationStatus status) {
		Assert.isNotNull(status, "Given log-object may never be null"); //$NON-NLS-1$

		// Only leaf statuses produce entries, so the status tree is flattened into independent log
		// lines.
		for (ErrorLogEntry entry : createEntryList(status)) {
			logErrorLogEntry(entry);
		}
	}

	private ArrayList<ErrorLogEntry> createEntryList(OperationStatus status) {
		ArrayList<ErrorLogEntry> entries = new ArrayList<>();
		createEntriesAndAddToList(entries, status);
		return entries;
	}

	private void createEntriesAndAddToList(ArrayList<ErrorLogEntry> entryList, OperationStatus status) {
		// Inner nodes contribute nothing of their own; leaves with OK severity are dropped.
		// Example: root with children [OK leaf, ERROR leaf, node with a WARNING leaf] yields 2
		// entries.
		if (status.getChilds().isEmpty()) {
			if (status.getSeverity() != IStatus.OK) {
				entryList.add(ErrorLogEntryFactory.createErrorLogEntry(status));
			}
		} else {
			for (OperationStatus child : status.getChilds()) {
				createEntriesAndAddToList(entryList, child);
			}
		}
	}

	/**
	 * Write an exception to the messages file and log console.
	 *
	 * @param t Log this exception.
	 */
	public void log(Throwable t) {
		Assert.isNotNull(t, "Given log-object may never be null"); //$NON-NLS-1$
		logErrorLogEntry(ErrorLogEntryFactory.createErrorLogEntry(t));
	}

	/**
	 * Write a status object to the messages file and log console.
	 *
	 * @param status Log this status object.
	 */
	public void log(IStatus status) {
		Assert.isNotNull(status, "Given log-object may never be null"); //$NON-NLS-1$
		logErrorLogEntry(ErrorLogEntryFactory.createErrorLogEntry(status));
	}

	/**
	 * Write an arbitrary object to the messages file and log console.
	 *
	 * @param o Log this object.
	 */
	public void log(Object o) {
		Assert.isNotNull(o, "Given log-object may never be null"); //$NON-NLS-1$
		logErrorLogEntry(ErrorLogEntryFactory.createErrorLogEntry(o));
	}

	/**
	 * Write an ErrorLogEntry object to the messages file and log console.
	 *
	 * @param entry Log this {@link ErrorLogEntry} object.
	 */
	public void log(ErrorLogEntry entry) {
		Assert.isNotNull(entry, "Given log-object may never be null"); //$NON-NLS-1$
		logErrorLogEntry(entry);
	}

	/**
	 * Receives entries from the Eclipse platform log.
	 */
	@Override
	public void logging(IStatus status, String plugin) {
		// Unlike the log methods there is no null assertion here. The origin comes from the
		// status, not from the plugin argument.
		logErrorLogEntry(ErrorLogEntryFactory.createErrorLogEntry(status));
	}

	/**
	 * The common logging code which is used by all log() ... methods.
	 *
	 * @param entry Create custom log entries for this case.
	 */
	private void logErrorLogEntry(ErrorLogEntry entry) {
		// Every entry is written to the file. The filter only decides which listeners see it.
		getLogFileHandler().appendEntry(entry);

		// call registered listener, if there is no filter or filer passes the message
		if (m_filter == null || m_filter.select(entry)) {
			for (IErrorLogListener listener : m_listeners) {
				listener.logging(entry);
			}
		}

	}

	/**
	 * @param t Get the message of this Throwable oder from one of its causes.
	 *
	 * @return The message string, or <code>null</code> if no message was found in the causality chain.
	 */
	public static String getMessage(Throwable t) {
		String message = null;
		// Walks the cause chain and returns the first non-null message, or null if no throwable in
		// the chain has one.
		while (t != null && ((message = t.getMessage()) == null)) {
			t = t.getCause();
		}
		return message;
	}

	/**
	 * @param t Get the localized message of this Throwable oder from one of its causes.
	 *
	 * @return The localized message string, or <code>null</code> if no message was found in the causality chain.
	 */
	public static String getLocalizedMessage(Throwable t) {
		String message = null;
		while (t != null && ((message = t.getLocalizedMessage()) == null)) {
			t = t.getCause();
		}
		return message;
	}

	public Deque<ErrorLogEntry> loadLogEntries(int requestedEntries) {
		return getLogFileHandler().loadLogEntries(requestedEntries);
	}


	/**
	 * Access to file handler.
	 * <p>
	 * Create on first access.
	 *
	 * @return the handler
	 */
	private IErrorLogFileHandler getLogFileHandler() {
		// The volatile field is read once into a local so the fast path costs a single read.
		IErrorLogFileHandler result = m_logFileHandler;
		if (result == null) {
			synchronized (this) {
				result = m_logFileHandler;
				if (result == null) {
					m_logFileHandler = result = new ErrorLogFileHandler();
				}
			}
		}
		return result;
	}

}
