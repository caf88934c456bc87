package lorlara.tresos.lib2.job.internal;

import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.UI;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Dialog with progress bar and cancel button to inform the user about an operation the he initiated. If the parent (modal)
 * shell is null, a busy cursor is shown instead. The initial runnable can be empty. If the execute() method is
 * called the runnable is executed and then the method waits until one using instance has called the release() method.
 * A runnable can use an acquire and a release to indicate that this activity may take some time.
 */
public class ProgressDialog implements IRunnableWithProgress
{
  /**
   * waitForState() compares these with "<", so the values must keep ascending lifecycle order.
   */
  private static final int CREATED = -1;
  private static final int STARTING = 0;
  private static final int EXECUTING = 1;
  private static final int WAITING = 2;
  private static final int TERMINATED = 3;

  // lock for the state and the usage count
  private final Object m_semaphore = new Object();

  // current action this object shall do
  private int m_state = CREATED;

  // count of using runnables
  private int m_usageCount = 0;

  // the ui runnable to execute
  private Runnable m_runnable;

  private IProgressMonitor m_monitor = null;

  /** Constructor */
  public ProgressDialog(Runnable runnable)
  {
    m_runnable = runnable;
  }

  /**
   * Called by the progress service. Publishes the monitor, runs the runnable, then blocks until
   * every acquire() has been released.
   */
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
  {
    m_monitor = monitor;

    // at least one dialog is visible =>
    // set progress service singleton instance
    TresosProgressService.setMonitor(m_monitor);
    try
    {
      setState(EXECUTING);
      if (m_runnable != null)
      {
        m_runnable.run();
      }
      setState(WAITING);

      // to handle, that no acquire() is done
      synchronized (m_semaphore)
      {
        // With no acquire() outstanding, it terminates at once. Otherwise the last release() leads
        // to termination via propagateState().
        if (m_usageCount <= 0) { setState(TERMINATED); };
      }
      waitForState(TERMINATED);
    }
    finally
    {
      // This only clears the global monitor if this dialog's monitor was the one set.
      TresosProgressService.unsetMonitor(monitor);
    }
  }

  /**
   * Open the dialog non modal and if the parent shell is not null a modal parent.
   * Wait until the dialog has been opened.
   * The dialog is not closed as long as countHolders > 0
   * @throws InterruptedException
   * @throws InvocationTargetException
   */
  public void execute () throws InvocationTargetException, InterruptedException
  {
    // make sure, that the operation is only done once
    boolean doExecution = false;
    synchronized (m_semaphore)
    {
      // Only the first execute() opens the dialog. Later calls just wait, and return at once once
      // EXECUTING or TERMINATED is reached.
      if (m_state == CREATED)
      {
        doExecution = true;
        setState(STARTING);
      }
    }

    if (doExecution)
    {
      if (!UI.isCurrentThreadUIThread())
      {
        UI.runAsync (new IR()
        {
          public void r () throws InvocationTargetException, InterruptedException
          {
            doOpen ();
          }
        });
      }
      else
      {
        doOpen();
      }
    }

    // wait until dialog has been opened
    waitForState(EXECUTING);
  }

  /**
   * Count up the number of requestings entities.<br/>
   *
   */
  public void acquire ()
  {
    synchronized (m_semaphore)
    {
      // Acquiring after termination is rejected, since nothing would wait for the matching
      // release().
      if (isFinished()) { throw new IllegalStateException("Progress Dialog already finished"); }
      m_usageCount++;
    }
  }

  /**
   * Count down the number of requesting entities.
   *
   */
  public void release ()
  {
    synchronized (m_semaphore)
    {
      // Surplus release() calls are ignored, so the count never goes negative.
      if (m_usageCount<=0) { return; };
      m_usageCount--;
      if (m_usageCount <= 0)
      {
        // Wakes waitForState(), whose propagateState() does the actual WAITING to TERMINATED step.
        m_semaphore.notifyAll();
      }
    }
  }

  /**
   * Show the progress dialog.
   *
   * @throws InvocationTargetException
   * @throws InterruptedException
   */
  private void doOpen () throws InvocationTargetException, InterruptedException
  {
    IProgressService service = PlatformUI.getWorkbench().getProgressService();

    boolean isModal = UI.getModalShell() != null;

    if (isModal)
    {
      // Runs in the UI thread (fork false) and can be cancelled.
      service.run(false, true, this);
    }
    else
    {
      service.busyCursorWhile(this);
    }
  }

  /**
   * Wait until dialog has the given state.
   * @param state
   */
  private void waitForState (int state)
  {
    synchronized (m_semaphore)
    {
      while (m_state < state)
      {
        try
        {
          // On the UI thread, events keep being dispatched with 10 ms waits so the display does
          // not freeze. Other threads block until notified.
          if (UI.isCurrentThreadUIThread())
          {
            // make sure that propagated jobs can also work ;-)
            UI.getDisplay().readAndDispatch();
            m_semaphore.wait(10);
          }
          else
          {
            try
            {
              m_semaphore.wait();
            }
            catch (InterruptedException e)
            {
              // accepted
            }
          }
        }
        catch (Exception ex)
        {
          // ignore
        }
        // Rechecked after every wake, because release() only notifies and never sets TERMINATED.
        propagateState();
      }
    }
  }

  /**
   * Terminate the dialog if it is waiting and no entity uses it anymore.
   */
  private void propagateState ()
  {
    synchronized (m_semaphore)
    {
      // to handle, that no acquire() is done
      if (m_usageCount <= 0 && m_state == WAITING)
      {
        setState(TERMINATED);
        if (m_monitor != null) { TresosProgressService.unsetMonitor(m_monitor); };
      }
    }
  }

  /**
   * Set the state and notify the waiting threads.
   */
  private void setState (int state)
  {
    synchronized (m_semaphore)
    {
      m_state = state;
      // Several threads may wait in waitForState(), so all are woken.
      m_semaphore.notifyAll();
    }
  }

  /**
   * Is Progress Dialog finished?
   * @return true if finished, false otherwise
   */
  public boolean isFinished ()
  {
    boolean result;
    synchronized (m_semaphore)
    {
      result = m_state == TERMINATED;
    }
    return result;
  }
}
