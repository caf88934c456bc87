package lorlara.tresos.lib2.job.internal;

import lorlara.tresos.lib2.job.ProgressMonitorWrapper;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Progress service to provide the real progress monitor of an interactive job
 * within the method that is executed by the job.<br/>
 * <br/>
 */
public class TresosProgressService
{
  private static final Object s_semaphore = new Object();

  /**
   * Only one monitor is active at a time. The first setMonitor() wins until the same monitor is
   * unset.
   */
  private static IProgressMonitor s_monitor = null;
  private static ProgressMonitorWrapper s_wrapper = null;

  /**
   * Constructor
   */
  private TresosProgressService() {}

  /**
   * Get the wrapped progress monitor. (Allow only one wrapper instance which
   * prevents too many calls to the wrapped progress monitor.)<br/>
   *
   * @param progressMonitor default
   * @return wrapped progress monitor for the core structure
   */
  public static IProgressMonitor getMonitor (IProgressMonitor progressMonitor)
  {
    synchronized (s_semaphore)
    {
      if (s_monitor != null)
      {
        // While a monitor is set, every caller gets the same shared wrapper, whatever it passes
        // in.
        return s_wrapper;
      }
      else
      {
        return progressMonitor;
      }
    }
  }

  /**
   * Set the s_monitor. On the first call the s_monitor is set. All later calls are ignored
   * until it is unset. Must be unset by the same monitor.
   * @param progressMonitor
   */
  public static void setMonitor (IProgressMonitor progressMonitor)
  {
    if (progressMonitor == null) { throw new IllegalArgumentException("use unset()"); };
    synchronized (s_semaphore)
    {
      // Later calls are ignored while a monitor is set.
      if (s_monitor != null) { return; };
      s_monitor = progressMonitor;
      s_wrapper  = new ProgressMonitorWrapper(s_monitor);
    }
  }

  /**
   * Unset the wrapped progress monitor.
   * @param progressMonitor
   */
  public static void unsetMonitor (IProgressMonitor progressMonitor)
  {
    synchronized (s_semaphore)
    {
      // Compared by identity, so only the monitor that was set can clear it.
      if (s_monitor != progressMonitor) { return; };
      s_wrapper = null;
      s_monitor = null;
    }
  }
}
