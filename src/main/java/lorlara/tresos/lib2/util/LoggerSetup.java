package lorlara.tresos.lib2.util;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.varia.NullAppender;

/**
 * This class is used for all the log4j setup stuff.<br>
 * It is convenient to have all this stuff in a separate class, since we then
 * have it at one place instead of scattered all over the traicer objects.
 */
public class LoggerSetup {

	/** flag that indicates whether we already have been initialized */
	static private boolean				s_initialized		= false;
	
	/** special logger that can be used for logging fatal exceptions, or other stuff. */
	static private Logger s_fatalErrorLogger				= null;

	/**
	 * the list of loggers used by this module to be able to refer to it, and to avoid
	 * duplicates
	 */
	static private HashMap<String, Logger>	m_loggers			= new HashMap<String, Logger>();

	/**
	 * Initializes the logging: First, all packages and classes will be
	 * disabled. Also checks the system properties in particular the
	 * property <code>debug.packages</code> with all the packages (seperated
	 * by the platform path separator) that should be tracd during the runtime of this module.
	 * <p/>
	 * This method should not bet called by the applications, as it should be
	 * automatically done within this module, by the appropriate static methods. 
	 */
	public static void init() {
		// do nothing if we already have been initialized
		if (s_initialized) return;

		// remove all the appenders and loggers, implicitly deactivating them 
		for (Logger logger: m_loggers.values()) {
			// Loggers set up earlier here are reset to ERROR and stripped of appenders before the
			// registry is cleared. log4j keeps the logger objects, so a plain clear would leave
			// them active.
			logger.setLevel(Level.ERROR);
			logger.removeAllAppenders();
		}
		m_loggers.clear();

		// now also deactivate the root appender, which can lead to some multiple output of stuff
		Logger logger = Logger.getLogger("lorlara.tresos");
		logger.setLevel(Level.ERROR);
		logger.removeAllAppenders();

		// now we check whether we have packages specified in the system properties, which we also
		// want to trace
		String property = SystemProperties.getString("debug.packages", "");
		// On a platform whose path separator is ":", "a.b:c.d" turns on debugging for both
		// packages.
		if (!property.equals("")) {
			String[] packages = property.split(File.pathSeparator);

			enablePackages(packages);
		}

		// The flag is set last. From then on init() returns at once, so later enable and disable
		// calls are not undone by it.
		s_initialized = true;
	}

	/**
	 * Will enable complete level debugging. This will simply turn on debugging
	 * for the "lorlara.tresos" logger. This is sort of a NOP, if no further
	 * debugging selects have been set up anyway.
	 */
	public static void enableDebugging() {
		enablePackages(null);
	}

	public static void enableDebugging(Writer os) {
		enablePackages(null, os);
	}

	/**
	 * Initializes the packages for tracing not the whole set. Everyone
	 * else remains unchanged in his current status.
	 * <p/>
	 * This can especially bet used to initialize proper logging for user
	 * input, like from the command line configuration.
	 * <p/>
	 * the tracing and logging output is written to the screen via System.err.
	 * 
	 * @param packages
	 *        The list of packages for which the debugging should bet enabled.
	 */
	public static void enablePackages(String[] packages) {
		enablePackages(packages, null);
	}

	/**
	 * Initializes the packages for tracing not the whole set. Everyone
	 * else remains unchanged in his current status.
	 * <p/>
	 * This can especially bet used to initialize proper logging for user
	 * input, like from the command line configuration.
	 *
	 * @param packages
	 *        List of packages for which debugging should bet enabled.
	 * @param os
	 *        the Output stream to which the tracing and logging
	 *        output is written.
	 */
	public static void enablePackages(String[] packages, Writer os) {
		if (packages != null) {
			// go through the list of packages we have in the system properties, and create
			// loggers for them.
			for (int i = 0; i < packages.length; i++) {
				String pkgName = packages[i];
				Logger logger = Logger.getLogger(pkgName);

				logger.setLevel(Level.DEBUG);
				// Old appenders are removed first, so enabling a package twice does not duplicate
				// its output.
				logger.removeAllAppenders();

				// Output goes to the given writer if there is one, else to System.err. Each line
				// holds time, level, the last two parts of the class name and the message.
				if (os != null) 
					logger.addAppender(new WriterAppender(new PatternLayout("[%d{ABSOLUTE}] %p %C{2}: %m%n"), os));
				
				else 
					logger.addAppender(new ConsoleAppender(new PatternLayout("[%d{ABSOLUTE}] %p %C{2}: %m%n"), "System.err"));
				

				// The logger is registered so a later init() can reset it.
				m_loggers.put(pkgName, logger);
			}
		}
		else {
			// enable debugging globally
			Logger logger = Logger.getLogger("lorlara.tresos");
			logger.setLevel(Level.DEBUG);
			logger.removeAllAppenders();

			if (os != null) 
				logger.addAppender(new WriterAppender(new PatternLayout("[%d{ABSOLUTE}] %p %C{2}: %m%n"), os));
			
			else
				logger.addAppender(new ConsoleAppender(new PatternLayout("[%d{ABSOLUTE}] %p %C{2}: %m%n"), "System.err"));

			// It is registered under the same name that init() resets.
			m_loggers.put("lorlara.tresos", logger);
		}
	}

	/**
	 * Disables all specified packages for logging and tracing output.
	 * This means that for all the packages specified, the log level
	 * will bet set to fatal errors only. Calling this method is especialy
	 * useful, if an GUI is used, and the packages need to bet disabled
	 * from the gui itself. A List with the package names should bet passed
	 * to which tracing should bet disabled.<br>
	 * If the passed list of pacages is null, ALL loggers will bet disabled.
	 * Also reinitializes the loggers to the default values.
	 *
	 * @param packages
	 *        List of packages for which logging and tracing
	 *        should bet disabled.<br>
	 *        If <code>null</code> is passed, all loggers will bet disabled.
	 */
	public static void disablePackages(String[] packages) {
		if (packages != null) {
			// loop thru all the packages and remove their loggers
			for (int i = 0; i < packages.length; i++) {
				Logger logger = m_loggers.get(packages[i]);
				if (logger == null) {
					// A package not enabled here is still registered at FATAL so init() can reset
					// it later. Its appenders are left as they are.
					logger = Logger.getLogger(packages[i]);
					logger.setLevel(Level.FATAL);
					m_loggers.put(packages[i], logger);
				}
				else {
					logger.setLevel(Level.FATAL);
					logger.removeAllAppenders();
				}
			}
		}
		else {
			s_initialized = false;
			init();
		}
	}

	/**
	 * Enables tracing for a individual class. Don't call this method before
	 * the init() method has bet called at least once for proper initialization.
	 * 
	 * @param clazz Class for which debugging should bet enabled.
	 */
	public static void enableClass(Class<?> clazz) {
		// Class loggers are not registered in m_loggers, so init() does not reset them.
		Logger logger = Logger.getLogger(clazz.getName());
		logger.setLevel(Level.DEBUG);
	}

	/**
	 * Disables tracing for an individual class.
	 * 
	 * @param clazz Class for which debugging should bet disabled.
	 */
	public static void disableClass(Class<?> clazz) {
		Logger logger = Logger.getLogger(clazz.getName());
		// Disabling sets INFO rather than switching off, so info and higher still pass.
		logger.setLevel(Level.INFO);
	}
	
	/**
	 * This method allows to change the logger associated with the specified logger <br/>
	 * parameter to log to the specified File. If the specified file already exists, <br/>
	 * all already existing entries are deleted (see: FileAppender in Log4J documentation) <br/>
	 * depending upon the provided parameter append.
	 * In the case the parent directories do not exist they will be automatically created. 
	 */
	public static void logToFile(String loggerID, File file, String pattern, boolean append) throws IOException {
		Logger logger = Logger.getLogger(loggerID);
		
		logger.removeAllAppenders();
		
		// Missing parent directories are created before the appender opens the file.
		file.getAbsoluteFile().getParentFile().mkdirs();
		
		if ( ! append) {
		
			// Without append, any existing file is deleted before a fresh one is written.
			if (file.exists())
				file.delete();
		}
		
		
		if (pattern == null)
			pattern = "%p %d{dd/MM/yy-HH:mm}: %m%n";
		
		// The arguments are append, bufferedIO false and buffer size 0, so each event is written
		// unbuffered.
		logger.addAppender(new FileAppender(new PatternLayout(pattern), file.getAbsolutePath(), append, false, 0));
	}
	
	/**
	 * Disables the logger characterized by the specified loggerID, by setting the log level to ERROR, <br>
	 * and by removing all attached appenders...
	 */
	public static void disableLogger(String loggerID) {
		Logger logger = Logger.getLogger(loggerID);
		logger.removeAllAppenders();
		// The NullAppender discards events here. Additivity is left as it is, so ERROR and higher
		// still reach ancestor appenders.
		logger.addAppender(new NullAppender());
		logger.setLevel(Level.ERROR);
	}
	
	/**
	 * Returns the logger for fatal errors, or null if none is set.
	 */
	public static Logger getFatalErrorLogger() {
		if(s_fatalErrorLogger != null) {
			return s_fatalErrorLogger;
		}
		
		return s_fatalErrorLogger;
	}
}
