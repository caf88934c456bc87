package lorlara.tresos.lib2.platform;

import org.eclipse.equinox.app.IApplication;

/**
 * IExitCode contains the exit codes used by applications. Since this is an
 * interface, the declared constants are implicitly public and static.
 * 
 */

public interface IExitCode {

    /** Used returning from a run() method in an IApplication when the
     *  application completed normally. */
    public static final int OK = IApplication.EXIT_OK;
    
    /** Used returning from a run() method in an IApplication when the
     *  application went wrong. */
    public static final int NOT_OK = 1;
    
    /** Used returning from a run() method in an IApplication when the
     *  application wants to be restarted. */
    public static final int RESTART = IApplication.EXIT_RESTART;
    
    /** Used returning from a run() method in an IApplication when the
     *  application wants to be started with a different command line. */
    public static final int RELAUNCH = IApplication.EXIT_RELAUNCH;
}
