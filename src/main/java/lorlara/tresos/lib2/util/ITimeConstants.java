package lorlara.tresos.lib2.util;

import java.text.SimpleDateFormat;

/**
 * Shared time formats.
 */
public interface ITimeConstants {

	/**
	 * Formats and parses timestamps such as "24-01-31 13:45:10". SimpleDateFormat is not thread
	 * safe, so every thread gets its own instance.
	 */
	ThreadLocal<SimpleDateFormat> TIMESTAMP_YYMMDD_HHMMSS = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yy-MM-dd HH:mm:ss"); //$NON-NLS-1$
		}
	};
}
