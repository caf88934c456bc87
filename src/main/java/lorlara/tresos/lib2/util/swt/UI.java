package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.job.UIRunnable;
import lorlara.tresos.lib2.platform.Startup;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Provides helpful methods for handling and interacting with User Interface 
 * related tasks.
 */
public class UI {
  
  /**
   * Gets currently active shell if and only if there is one.
   * @return {@link Shell} or null if none is active.
   */
  public static Shell getShell() {
    // getDisplay is null when headless, or when the workbench is closing and this is not the
    // display thread; no shell is looked up then.
    final Display display = getDisplay();
    if (display == null) {
      return null;
    }
    // The active shell is read through run, so the query happens on the display thread; a null
    // result becomes the null fallback passed here.
    return run(new RIR<Shell>() {
      @Override
      public Shell rr() throws Exception {
        return getEnabledShell(display.getActiveShell());
      }
    }, null);
  }
  
  /**
   * Gets the first shell which is set to be modal.
   * 
   * @return {@link Shell}, or null if there is no modal shell open.
   */
  public static Shell getModalShell() {
    final Display display = getDisplay();
    if (display == null) {
      return null;
    }
    Shell[] shells = display.getShells();
    // Any of the three modal styles counts. The first visible shell that carries one wins, in the
    // order getShells lists them.
    int modal = SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL;
    for (Shell shell : shells) {
      if (shell.isVisible() && ((shell.getStyle() & modal) != 0)) {
        return shell;
      }
    }
    return null;
  }
  
  /**
   * Returns the provided shell or its first enabled direct subshell if the 
   * provided shell is disabled and not disposed.
   * 
   * @param shell The shell to check for (dis)abled subshells.
   * @return The first enabled subshell, or the provided shell if it is 
   *         enabled, disposed or has no enabled subshell; null if the 
   *         provided shell is null.
   */
  private static Shell getEnabledShell(Shell shell) {
    if (shell == null) {
      return null;
    }
    // A disposed shell is returned as it is, because asking a disposed widget for its child shells
    // would throw.
    if (shell.isEnabled() || shell.isDisposed()) {
      /* nothing to check here, but return provided shell */
      return shell;
    }
    /* The shell is not enabled. This might be the case because a sub shell of 
     * the provided shell has been opened in modal mode. Therefore, a sub shell 
     * has to be found which is enabled in order to be able to open further 
     * sub shells. */
    for (Shell s : shell.getShells()) {
      // Only direct child shells are searched. If none is enabled, the disabled shell itself is
      // returned.
      if (s.isEnabled()) {
        return s;
      }
    }
    return shell;
  }

  /**
   * Returns the standard display to be used.
   * 
   * @return Standard display, or null when running headless or when called
   *         outside the display thread while the workbench is closing.
   */
  public static Display getDisplay() {
    // Checked before Display.getDefault, which would otherwise create a display in headless mode.
    if (Startup.INSTANCE.isHeadless()) {
      return null;
    }
    Display display = Display.getDefault();
    // On the display thread the display is always returned. Only other threads get null while the
    // workbench is closing.
    if ((Thread.currentThread() != display.getThread()) &&
        (PlatformUI.getWorkbench() != null) && 
        (PlatformUI.getWorkbench().isClosing())) {
      return null;
    }
    return display;
  }

  /**
   * Returns true if workbench is running, not starting and not closing.
   * @return True if workbench is running, not starting and not closing.
   */
  public static boolean isWorkbenchRunning() {
    // All three must hold, so this is false during startup and shutdown even though a workbench
    // exists.
    return PlatformUI.isWorkbenchRunning() 
           && !PlatformUI.getWorkbench().isStarting()
           && !PlatformUI.getWorkbench().isClosing();
  }

  /**
   * Executes specified {@link IR} in blocking mode in UI thread. If currently 
   * this thread selected for execution is Display thread, then the method is 
   * called directly. If not, it is executed via UI Job.
   * @param runnable {@link IR} to be executed in UI thread.
   */
  public static void run(IR runnable) {
    // The runnable is not executed at all in this case. A status is logged and the caller gets no
    // exception.
    if (!(Startup.INSTANCE.isRunning()) || Startup.INSTANCE.isHeadless()) {
      ErrorLog.INSTANCE.log(JobOperationStatus
          .CODE_NOT_PERFORMED_IN_HEADLESS_MODE());
      return;
    }
    // getDisplayWithCheck may throw IllegalArgumentException. That happens outside the try below,
    // so it reaches the caller.
    Display display = getDisplayWithCheck();
    if (display == null) {
      return;
    }
    try {
      // On the display thread the runnable is called directly instead of being handed to the
      // thread that is already running.
      if (Thread.currentThread() == display.getThread()) {
        runnable.r();
      } else {
        UIRunnable uiRunnable = new UIRunnable(runnable);
        uiRunnable.runSync(display);
      }
    } catch (Exception ex) {
      // Exceptions are recorded on an RIR and logged but not rethrown, so callers see a failure
      // only through the runnable. Errors are recorded, logged and rethrown.
      if (runnable instanceof RIR<?>) {
        ((RIR<?>) runnable).setThrowableWhileExecution(ex);
      }
      ErrorLog.INSTANCE.log(ex);
    } catch (Error e) {
      if (runnable instanceof RIR<?>) {
        ((RIR<?>) runnable).setThrowableWhileExecution(e);
      }
      ErrorLog.INSTANCE.log(e);
      throw e;
    }
  }

  /**
   * Executes specified {@link RIR} in UI thread. If currently this is
   * Display thread, the method itself is called, if not, 
   * it's executed via UI Job. The result of runnable is then returned.
   * @param <T> The return type.
   * @param runnable {@link RIR} to be run.
   * @param failReturnValue The value to be returned if the runnable provides
   *        no result.
   * @return The result of runnable or <code>failReturnValue</code> if the
   *         result is null.
   */
  public static <T> T run(RIR<T> runnable, T failReturnValue) {
    // A null result and a failed run cannot be told apart; both yield failReturnValue.
    run(runnable);
    if (runnable.getResult() != null) {
      return runnable.getResult();
    }
    return failReturnValue;
  }

  /**
   * Executes specified {@link IR} in asynchronous mode in UI thread. If the 
   * current job is treated as writer, the runnable is executed asynchronously
   * via a {@link UIRunnable}; otherwise it is wrapped into a {@link Runnable}
   * and passed to {@link Display#asyncExec(Runnable)}.
   * @param runnable {@link IR} to be executed in UI thread.
   */
  public static void runAsync(IR runnable) {
    // Unlike run, this returns silently, without logging, when headless or not running.
    if (!(Startup.INSTANCE.isRunning()) || Startup.INSTANCE.isHeadless()) {
      return;
    }
    Display display = getDisplayWithCheck();
    if (display == null) {
      return;
    }
    try {
      // Only exceptions raised while scheduling are caught here. Failures inside the runnable
      // happen later, after this method has returned.
      if (UIRunnable.isCurrentJobTreatedAsWriter()) {
        UIRunnable uiRunnable = new UIRunnable(runnable);
        uiRunnable.runAsync(display);
      } else {
        doRunAsync(display, runnable);
      }
    } catch (Exception ex) {
      ErrorLog.INSTANCE.log(ex);
    }
  }

  private static void doRunAsync(final Display display, 
                                 final IR runnable) {
    // Exceptions from r are logged on the display thread instead of propagating into the event
    // loop. Errors are not caught.
    Runnable r = new Runnable() {
      @Override
      public void run() {
        try {
          runnable.r();
        } catch (Exception ex) {
          ErrorLog.INSTANCE.log(ex);
        }
      }
    };
    display.asyncExec(r);
  }
  
  /**
   * @return Current Display, or null if there is none and the workbench is 
   *         closing.
   * @throws IllegalArgumentException If display is null.
   */
  private static Display getDisplayWithCheck() {
    // A null display is tolerated only while the workbench is closing. Any other null, including
    // getWorkbench failing, becomes IllegalArgumentException.
    Display display = getDisplay();
    if (display == null) {
      try {
        if (PlatformUI.getWorkbench().isClosing()) {
          return null;
        }
      } catch (Exception ex) {
        throw new IllegalArgumentException("No display", ex);
      }
      throw new IllegalArgumentException("No display");
    }
    return display;
  }

  /**
   * Checks if currently execution thread is equal to UI thread.
   * 
   * @return True if current thread is equal to UI thread. False 
   *         otherwise.
   */
  public static boolean isCurrentThreadUIThread() {
    // Headless mode, or a closing workbench seen off the display thread, reports false.
    if (getDisplay() == null) {
      return false;
    }
    return getDisplay().getThread() == Thread.currentThread();
  }

  /**
   * Sleeps for the specified amount of time (in milliseconds). If the method is
   * called from the UI thread, the UI is still processed in the meantime
   * (remark: this can cause interesting behavior, therefore it is preferred to
   * use {@link #sleep(String, RIR)}).
   * 
   * @param ms The time to sleep in milliseconds.
   */
  public static void sleep(long ms) {
    // Math.abs makes a negative duration wait just as long as the positive one, e.g. -200 waits
    // 200 ms.
    long endTime = System.currentTimeMillis() + Math.abs(ms);

    Display display = getDisplay();
    try {
      while (System.currentTimeMillis() < endTime) {
        // While events are pending they are dispatched without sleeping. Sleeping happens only
        // once the queue is empty.
        if ((display != null) && display.readAndDispatch()) {
          continue;
        }
        // We need to recheck: Maybe time was over in the meantime or we
        // received a shutdown notification (if we currently process the
        // events).
        long timeToWait = endTime - System.currentTimeMillis();
        if (timeToWait < 1) {
          break;
        }
        // The wait is split into slices of at most 50 ms so events arriving meanwhile are handled
        // soon, e.g. 120 ms left sleeps 50, 50, 20.
        timeToWait = (timeToWait > 50) ? 50 : timeToWait;
        Thread.sleep(timeToWait);
      }
    } catch (InterruptedException ex) {
      // An interrupt ends the wait early; it is only logged.
      ErrorLog.INSTANCE.log(ex);
    }
  }

  /**
   * Sleeps until the runnable returns true (the method is then leaving the
   * sleep loop).
   * 
   * @param taskName The name of the task, used in case of an modal dialog.
   * @param runnable The runnable returning a boolean flag. If the flag is true,
   *          then the method leaves the sleep loop.
   */
  public static void sleep(final String taskName, 
                           final RIR<Boolean> runnable) {
    // Polls the runnable every 50 ms. An exception from rr ends the loop as if the condition were
    // met.
    IRunnableWithProgress loop = new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) 
                       throws InvocationTargetException, InterruptedException {
        monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
        try {
          while (true) {
            try {
              if (runnable.rr().booleanValue()) {
                break;
              }
            } catch (Exception ex) {
              ErrorLog.INSTANCE.log(ex);
              break;
            }
            UI.sleep(50);
          }
        } finally {
          monitor.done();
        }
      }
    };

    try {
      // fork false runs the loop in the calling thread, and cancelable false leaves the user no
      // way to cancel. Any failure is only logged.
      PlatformUI.getWorkbench().getProgressService().run(false, false, loop);
    } catch (Exception ex) {
      ErrorLog.INSTANCE.log(ex);
    }
  }
  
  /**
   * <p>Runs the given runnable in a new thread outside of the GUI thread.</p> 
   * <p>The user interface is not blocked while the runnable is executed. The
   * caller waits until the runnable finishes (in contrast to the method
   * {@link #runAsync(IR)} that does not wait).</p>
   * @param taskName The name of the task, used in case of an modal dialog.
   * @param runnable The runnable to be executed in a new thread.
   * @param <T> The return type of the runnable.
   * @return The result of the runnable, only if the runnable returns
   * a result; if nothing is returned by the runnable null is returned.
   */
  public static <T> T runSyncOutsideGUI(final String taskName,
                                        final RIR<T> runnable) 
                                        throws Exception {
    // The worker thread stores any Exception or Error on the runnable. Errors are also rethrown,
    // which ends the thread.
    Thread t = new Thread(taskName) {
      @Override
      public void run() {
        try {
          runnable.r();
        } catch (Exception ex) {
          runnable.setThrowableWhileExecution(ex);
        } catch (Error e) {
          runnable.setThrowableWhileExecution(e);
          throw e;
        }
      }
    };
    t.start();

    // Blocks until the thread has ended, while the progress service keeps the UI processing
    // events.
    UI.sleep(taskName, new RIR<Boolean>() {
      @Override
      public Boolean rr() throws Exception {
        return !t.isAlive();
      }
    });
    Throwable throwable = runnable.getOccurredThrowable();
    // A recorded Exception or Error is rethrown.
    if (throwable instanceof Exception) {
      throw (Exception) throwable;
    }
    if (throwable instanceof Error) {
      throw (Error) throwable;
    }
    return runnable.getResult();
  }

}
