package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.console.ConsoleService;
import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.SystemProperties;
import lorlara.tresos.lib2.util.eclipse.BundleUtils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Class to implement the complete lifecycle of a platform. Launches/configures
 * non GUI or GUI parts and shuts them down.
 */
public class Startup {

	private String[] m_args;

	private boolean m_headless;

	private boolean m_running;
	
	private IHeadlessRunnable m_headlessRunnable = null;
	
	/**
	 * Group 1 is the key up to the first '='; group 2 is the rest and may contain further '=',
	 * e.g. -Da=b=c sets a to b=c.
	 */
	private static final Pattern PATTERN_SYSTEM_PROPERTY = Pattern.compile("-D([^=]+)=(.*)");
	
	/**
	 * Single shared instance. Headless mode and "not running" hold until one of the launch methods
	 * is called.
	 */
	public static final Startup INSTANCE = new Startup();
	
	public PrintStream m_out = null;

	public PrintStream m_err = null;

	private Startup() {
		m_headless = true;
		m_running = false;
		m_args = new String[0];
		// The console streams are used directly when they are already PrintStreams and are wrapped
		// otherwise.
		OutputStream os = ConsoleService.INSTANCE.getOutputStream("Console");
		m_out = os instanceof PrintStream ? (PrintStream) os
				: new PrintStream(os);
		os = ConsoleService.INSTANCE.getErrorStream("Console");
		m_err = os instanceof PrintStream ? (PrintStream) os
				: new PrintStream(os);
	}
	
	public String[] getArguments() {
		return m_args;
	}
	
	/**
	 * Launches the GUI part of the platform skeleton and configures it.
	 * 
	 * @param args -
	 *            Command line arguments for launching the application
	 * @param advisor -
	 *            the advisor used to create, initialize, and run the workbench
	 * @param display -
	 *            Display to be used for GUI part initialization
	 */
	public int launchGUI(String[] args, WorkbenchAdvisor advisor, Display display) {
		// Log listener and preferences are set up before the flags, so they are also in place if
		// the workbench fails.
		init();

		m_args = args;
		m_headless = false;
		m_running = true;

		// Stays 1 when the workbench throws or returns a code other than OK or restart.
		int exitCode = 1;
		try {
			int ret = PlatformUI.createAndRunWorkbench(display, advisor);
			if (ret == PlatformUI.RETURN_OK) {
				/* The workbench closed normally. */
				exitCode = IExitCode.OK;
				/*
				 * Workbench is not closed through close() which contains
				 * calls to shutdown()
				 */
			} else if (ret == PlatformUI.RETURN_RESTART) {
				exitCode = IExitCode.RELAUNCH;
				/*
				 * Workbench is not closed through close() which contains
				 * calls to shutdown()
				 */
			}
		} catch (Throwable ex) {
			try {
				ErrorLog.INSTANCE.log(ex);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
		// close() clears m_running and saves the state itself, so this check stops the state from
		// being saved twice.
		if (m_running) {
			shutdown();
		}

		return exitCode;
	}

	/**
	 * Launches the GUI part of the platform skeleton and configures it. Does
	 * not use the configurator.
	 */
	public void launchNonConfiguratorGUI() {
		init();

		// In this mode getArguments returns null rather than an empty array.
		m_args = null;
		m_headless = false;
		m_running = true;

		/*
		 * PlatformUI is launched outside, so we don't need to do that here.
		 */
	}

	/**
	 * Launches the non GUI part of the platform skeleton and configures it.
	 * 
	 * @param args -
	 *            Command line arguments for launching the application
	 * @param runnable -
	 *            the runnable to execute
	 */
	public int launchHeadless(String[] args, IHeadlessRunnable runnable) {
		init();
		// Only headless launches check the bundles; problems are logged and do not stop the
		// launch.
		initHeadless();

		m_args = args;
		m_headless = true;
		m_headlessRunnable = runnable;
		m_running = true;

		// Stays 1 when the runnable throws.
		int exitCode = 1;
		try {
			exitCode = runnable.run(m_args, m_out, m_err);
		} catch (Throwable ex) {
			try {
				ErrorLog.INSTANCE.log(ex);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
		if (m_running) {
			shutdown();
		}	

		return exitCode;
	}
	
	/**
	 * Common initialization for GUI and non GUI launches.
	 * 
	 */
	private void init() {
		Platform.addLogListener(ErrorLog.INSTANCE);
		JavaRuntime.savePreferences();
	}

	private void initHeadless() {
		OperationStatus status = OperationStatus.getOkStatus();
		BundleUtils.checkBundles(status);
		if (!status.isOk()) {
			ErrorLog.INSTANCE.log(status);
		}
	}

	private void shutdown() {
		StateManager.INSTANCE.save();
	}
	
	/**
	 * @return the headless mode of the platform, false if in GUI mode
	 */
	public boolean isHeadless() {
		return m_headless;
	}

	/**
	 * @return the running state of the platform
	 */
	public boolean isRunning() {
		return m_running;
	}
	
	public void close() {
		// Cleared first so that a launch method returning afterwards does not call shutdown again.
		// In headless mode this relies on launchHeadless having set the runnable.
		m_running = false;
		if (m_headless) {
			m_headlessRunnable.closeCalled();
		} else {
			PlatformUI.getWorkbench().close();
		}
		// State is saved here once, whether the close comes from GUI or headless mode.
		shutdown();
	}

	/**
	 * Preprocess the command line and look for JVM arguments.
	 * 
	 * @param args The command line originally provided for execution.
	 *            
	 * @return The new set of arguments representing the command line to be used
	 *         for execution, without the handled system property arguments.
	 */
	public static String[] preprocessCommandline(String[] args) {
		// Example: -Dfoo=bar -x file -Dy=z sets foo to bar and returns -x file -Dy=z.
		List<String> remainingArgs = new ArrayList<String>();
	
		for(int i = 0; i < args.length; i++)
		{
			// Once the first argument without a dash is seen, it and everything after it are
			// passed through unchanged.
			if(!args[i].startsWith("-"))
			{
				/* The first non-dash argument switches from system properties to application parameters. */
				remainingArgs.addAll(Arrays.asList(args).subList(i, args.length));
				break;			
			}	
			
			final Matcher argMatcher;
			argMatcher = PATTERN_SYSTEM_PROPERTY.matcher(args[i]);
			// A dashed argument such as -Dfoo, with no '=', does not match and is passed on
			// unchanged.
			if(argMatcher.matches())
			{
				/* handle a JVM argument */
				SystemProperties.setString(argMatcher.group(1), argMatcher.group(2));
			}
			else
			{
				/* add any other argument; we do not want to understand this here. */
				remainingArgs.add(args[i]);
			}
		}
		
		return remainingArgs.toArray(new String[0]);
	}

}
