package lorlara.tresos.lib2.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for stack traces.
 */
public class CallStack {

	private CallStack() {
	}

	/**
	 * @return the stack trace of t, with its causes, as {@link Throwable#printStackTrace()} would
	 *         print it
	 */
	public static String printStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
