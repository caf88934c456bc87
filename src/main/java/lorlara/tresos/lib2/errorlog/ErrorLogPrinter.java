package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.console.ConsoleService;
import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * To print ErrorLog Entries to std out or std err.
 *
 */
public class ErrorLogPrinter implements IErrorLogListener {

	private static ErrorLogPrinter s_instance = null;

	private Vector<IErrorLogPrinterDelegate> m_printers;

	private boolean m_enabled;

	private PrintStream m_errStream;

	private PrintStream m_outStream;

	/**
	 * When no global instance exists yet, the constructor stores itself as the global one and
	 * registers with ErrorLog.
	 */
	public static ErrorLogPrinter getInstance() {
		return (s_instance != null) ? s_instance : new ErrorLogPrinter();
	}

	/**
	 * default constructor
	 */
	private ErrorLogPrinter() {
		m_printers = new Vector<>();
		m_enabled = false;
		m_errStream = System.err;
		m_outStream = System.out;
		// if there is already a global instance of ErrorLogPrinter, use that one only
		// to avoid side-effects
		if (s_instance != null) {
			// A later instance keeps the System streams and is neither registered nor enabled.
			return;
		}

		/*
		 * If available the Console Plugin should be used as the ErrorStream (instead of std:err) to avoid multiple
		 * Console entries.
		 */
		OutputStream os = ConsoleService.INSTANCE.getOutputStream("Console"); //$NON-NLS-1$
		if (os != null) {
			// A console stream that is not already a PrintStream is wrapped so println and flush
			// can be used.
			m_outStream = (os instanceof PrintStream) ? (PrintStream) os : new PrintStream(os);
		}
		os = ConsoleService.INSTANCE.getErrorStream("Console"); //$NON-NLS-1$
		if (os != null) {
			m_errStream = (os instanceof PrintStream) ? (PrintStream) os : new PrintStream(os);
		}
		s_instance = this;
		enableLogging(true);
	}

	/**
	 * @return the registered printers
	 */
	public IErrorLogPrinterDelegate[] getPrinters() {
		return m_printers.toArray(new IErrorLogPrinterDelegate[0]);
	}

	/**
	 * @return the errStream
	 */
	public PrintStream getErrorStream() {
		return m_errStream;
	}

	/**
	 * @param errStream the errStream to set
	 */
	public void setErrorStream(PrintStream errStream) {
		this.m_errStream = errStream;
	}

	/**
	 * @return the outStream
	 */
	public PrintStream getOutStream() {
		return m_outStream;
	}

	/**
	 * @param outStream the outStream to set
	 */
	public void setOutStream(PrintStream outStream) {
		this.m_outStream = outStream;
	}

	/**
	 * Adds a printer.
	 *
	 * @param printer
	 */
	public void addPrinter(IErrorLogPrinterDelegate printer) {
		m_printers.add(printer);
	}

	/**
	 * Removes a printer.
	 *
	 * @param printer
	 */
	public void removePrinter(IErrorLogPrinterDelegate printer) {
		m_printers.remove(printer);
	}

	/**
	 * Enables/disables logging.
	 *
	 * @param enable
	 */
	public void enableLogging(boolean enable) {
		// Registration only changes on a real state change, so repeated enableLogging(true) never
		// registers twice.
		if (enable && !m_enabled) {
			ErrorLog.INSTANCE.addErrorLogListener(this);
		} else if (!enable && m_enabled) {
			ErrorLog.INSTANCE.removeErrorLogListener(this);
		}
		m_enabled = enable;
	}

	/**
	 * @return true if enabled.
	 */
	public boolean isEnabled() {
		return m_enabled;
	}

	@Override
	public void logging(ErrorLogEntry entry) {
		// This guards against entries still being delivered after logging was disabled.
		if (!m_enabled) {
			return;
		}
		boolean printed = false;

		// use default printer, only if no other printer printed the entry
		{
			// just call printers
			for (IErrorLogPrinterDelegate printer : m_printers) {
				// The first delegate that returns true claims the entry, and the delegates after
				// it are not called.
				printed = printer.print(entry);
				if (printed) {
					break;
				}
			}
		}

		if (!printed) {
			PrintStream stream;
			// Only the exact severity "ERROR" goes to the error stream; everything else goes to
			// the out stream.
			if ("ERROR".equals(entry.getSeverity())) { //$NON-NLS-1$
				stream = m_errStream;
			} else {
				stream = m_outStream;
			}
			stream.println(getHeadlineText(entry));
			String indent = "  "; //$NON-NLS-1$

			for (ErrorLogEntry element : entry.getChildren()) {
				stream.println(getElementText(element, indent));
			}
			stream.flush();
		}

	}

	private static String getHeadlineText(ErrorLogEntry entry) {
		StringBuffer result = new StringBuffer();
		result.append(entry.getSeverity());
		result.append(" "); //$NON-NLS-1$
		result.append(entry.getTimestamp());
		result.append(" ("); //$NON-NLS-1$
		result.append(entry.getCode());
		result.append(") "); //$NON-NLS-1$
		// With children present, the headline shows the first child's message, and every child is
		// also printed indented below.
		if (entry.getChildren() == null || entry.getChildren().isEmpty()) {
			// No children exist, so the first one cannot be taken. Just take this one
			result.append(entry.getLongMessageLocalized());

		} else {
			result.append(entry.getChildren().get(0).getLongMessageLocalized());
		}
		return result.toString();
	}

	private String getElementText(ErrorLogEntry element, String indent) {
		String longMessageLocalized = element.getLongMessageLocalized();
		// Indents every line of the message. Example: "a\nb" becomes "  a\n  b". The indent is a
		// regex replacement string, so it must not contain '$' or '\'.
		longMessageLocalized = indent + longMessageLocalized.replaceAll("\n", "\n" + indent); //$NON-NLS-1$ //$NON-NLS-2$

		return longMessageLocalized;

	}
}
