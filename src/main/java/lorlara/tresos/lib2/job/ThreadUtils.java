/*
 * Static helpers around the Eclipse job manager and the JobWrapper/IWorkerJob pairing. Queries
 * start from JobManager.find and classify each wrapper as running and as reader or writer by its
 * WorkerThread. The current thread's job comes from the Eclipse current job or, failing that, from
 * a running wrapper that executes this thread. The rest cancels jobs and notifies listeners, polls
 * until reader jobs finish, and runs runnables or callables on one shared bounded pool, handing
 * calls made on the UI thread to UI.runSyncOutsideGUI.
 */
package lorlara.tresos.lib2.job;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.job.IWorkerJob.STATE;
import lorlara.tresos.lib2.job.WorkerThread.THREAD;
import lorlara.tresos.lib2.job.internal.JobWrapper;
import lorlara.tresos.lib2.platform.Startup;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.SystemProperties;
import lorlara.tresos.lib2.util.swt.RIR;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.jobs.Job;

public class ThreadUtils {
  public final static String PROPERTY_DEBUG_THREADS = "DebugThreads";

  /**
   * Read once at class load from the DebugThreads system property, default false; it gates debug
   * output and the cancel traces.
   */
  public static boolean s_debugThreadAndJobs = SystemProperties.getBoolean(PROPERTY_DEBUG_THREADS, false);
  /**
   * Number of spaces debug prints before each message.
   */
  public static int s_indent = 0;

  private ThreadUtils()
  {
    // Throws so that even a reflective instantiation fails.
    throw new IllegalStateException("no need for instanciation");
  }

  public static boolean isThreadCurrentlyRunning(THREAD threadName) {
    // Enum identity check against every running reader and writer thread.
    for (WorkerThread thread : getRunningThreads(true, true)) {
      if (threadName == thread.getName()) {
        return true;
      }
    }
    return false;
  }
  public static Set<WorkerThread> getRunningThreads(boolean reader, boolean writer) {
    Set<WorkerThread> threads = new HashSet<WorkerThread>();
    for (JobWrapper job : getRunningJobs(reader, writer)) {
      threads.add(job.getWorkerThread());
    }
    return threads;
  }

  /**
   * A wrapper counts as running when Eclipse reports it RUNNING, or when its worker job is RUNNING
   * without that, as for a job run inside another; the two flags then select writer threads,
   * non-writer threads or both.
   */
  public static Set<JobWrapper> getRunningJobs(boolean reader, boolean writer) {
    Set<JobWrapper> jobs = new HashSet<JobWrapper>();
    for (JobWrapper jobWrapper : JobManager.find()) {
      IWorkerJob workerJob = jobWrapper.getWorkerJob();
      boolean runningInsideOtherJob = workerJob != null && workerJob.getState() == STATE.RUNNING;
      if (jobWrapper.getState() == Job.RUNNING || runningInsideOtherJob) {
        WorkerThread workerThread = jobWrapper.getWorkerThread();
        boolean isWriter = workerThread.isWriter();
        if (isWriter && writer || !isWriter && reader) {
          jobs.add(jobWrapper);
        }
      }
    }

    return jobs;
  }

  /**
   * return the current thread, even if it is called within a job.
   */
  public static WorkerThread getCurrentThread() {
    JobWrapper jobWrapper = getJobWrapperOfCurrentThread();
    return jobWrapper != null ? jobWrapper.getWorkerThread() : null;
  }
  
  public static IWorkerJob getJobOfCurrentThread() {
    JobWrapper jobWrapper = getJobWrapperOfCurrentThread();
    return jobWrapper != null ? jobWrapper.getWorkerJob() : null;
  }
  
  /**
   * Tries the Eclipse current job first, mapping an IWorkerJob to its wrapper; otherwise, off the
   * UI thread, it scans running jobs for one executed by this thread, such as pool threads
   * registered by getRunnableWrapper.
   */
  private static JobWrapper getJobWrapperOfCurrentThread()
  {
    Job currentJob = Job.getJobManager().currentJob();
    if (currentJob instanceof JobWrapper) {
      return (JobWrapper) currentJob;
    } else if (currentJob instanceof IWorkerJob) {
      return ((IWorkerJob) currentJob).getJobWrapper();
    }
    // the UI thread is never treated as part of a job
    if (UI.isCurrentThreadUIThread())
      return null;
    // otherwise look for a running job that is executed by this thread
    for (JobWrapper wrapper : getRunningJobs(true, true)) {
      if (wrapper.isExecutedByCurrentThread()) {
        return wrapper;
      }
    }
    return null;
  }

  /**
   * Unknown jobs give Job.NONE, while a known wrapper that Eclipse reports as NONE comes back as
   * WAITING, so callers can tell queued-but-unscheduled from unknown.
   */
  public static int getState(IWorkerJob job) {
    JobWrapper jobWrapper = JobManager.find(job);
    if (jobWrapper == null)
      return Job.NONE;
    int ret = jobWrapper.getState();
    if (ret == Job.NONE)
      ret = Job.WAITING;
    return ret;
  }

  public static List<IWorkerJob> getQueuedJobs(WorkerThread thread) {
    List<IWorkerJob> workerJobs = new ArrayList<IWorkerJob>();
    for (JobWrapper jobWrapper : JobManager.find(thread)) {
      workerJobs.add(jobWrapper.getWorkerJob());
    }
    return workerJobs;
  }

  public static List<IWorkerJob> getAllJobs() {
    Vector<IWorkerJob> workerJobs = new Vector<IWorkerJob>();
    for (JobWrapper jobWrapper : JobManager.find()) {
      workerJobs.add(jobWrapper.getWorkerJob());
    }
    return workerJobs;
  }

  /**
   * First wrapper for the thread that Eclipse reports RUNNING and whose own thread name matches;
   * null when none runs.
   */
  public static IWorkerJob getExecutingJob(WorkerThread thread) {
    for (JobWrapper jobWrapper : JobManager.find(thread)) {
      if (jobWrapper.getState() == Job.RUNNING
          && thread.getName() == jobWrapper.getWorkerThread().getName()) {
        return jobWrapper.getWorkerJob();
      }
    }
    return null;
  }

  /**
   * Listeners get jobCanceled if the job was removed from the waiting queue or a wrapper was found
   * and stopped; otherwise nothing is fired.
   */
  public static void cancelJob(IWorkerJob job) {
    boolean fireCanceled = false;
    if(JobManager.cancelWaiting(job)) {
      fireCanceled = true;
    }

    // if it is currently running, cancel it and join
    JobWrapper jobWrapper = JobManager.find(job);
    // a job run inline (headless) is not known to the Eclipse job manager
    if (jobWrapper == null && job.getState() == STATE.RUNNING) {
      jobWrapper = job.getJobWrapper();
    }
    if (jobWrapper != null) {
      fireCanceled = true;
      if (s_debugThreadAndJobs) {
        debug("Cancel certain job: " + jobWrapper.getWorkerJob().getName());
      }

      // Job.cancel() returns false for a running job, and true for an inline one, which it does not
      // know. The worker job is then asked to stop, and this call blocks until it ends.
      if (!jobWrapper.cancel() || job.getState() == STATE.RUNNING) {
        // could not be canceled directly: cancel the worker job and wait for it
        jobWrapper.getWorkerJob().cancel();
        jobWrapper.joinJob();
      }
      // Set after joinJob returns, so it replaces whatever state the ended job left.
      job.setState(STATE.CANCELED);

    }
    if (fireCanceled) {
      for (IWorkerJobListener listener : job.getWorkerJobListeners()) {
        listener.jobCanceled(job);
      }
    }
  }

  /**
   * This method cancels all running verifier jobs and MergedJobHandler jobs
   * which conflict with the given job.
   * 
   * @param job
   */

  public static void cancelConflictingJobs(IWorkerJob job) {
    // Scans every Eclipse job, not only those from JobManager; only running wrappers on the
    // READER_VERIFIER thread or holding a MergedJobHandler are touched.
    for (Job j : Job.getJobManager().find(null)) {
      if (j instanceof JobWrapper) {
        boolean isVerifier = ((JobWrapper) j).getWorkerThread().getName() == THREAD.READER_VERIFIER;
        boolean isMergedJobHandler = ((JobWrapper) j).getWorkerJob() instanceof MergedJobHandler;
        if (isVerifier || isMergedJobHandler) {
          if (j.getState() == Job.RUNNING) {
            if (s_debugThreadAndJobs) { 
              debug("Cancel conflicting job for \"" + job.getName() + "\": " + ((JobWrapper) j).getWorkerJob().getName());
            }
            // When Job.cancel returns false the worker job is asked to stop and is not waited for;
            // when it returns true the worker job is only marked CANCELED.
            if (!j.cancel()) {
              ((JobWrapper) j).getWorkerJob().cancel();
            } else {
              ((JobWrapper) j).getWorkerJob().setState(STATE.CANCELED);
            }
          }
        }
      }
    }
  }

  /**
   * For a job whose thread is not a reader, blocks the caller while reader jobs run, rechecking
   * every 50 ms; returns at once for reader jobs or without a running workbench.
   */
  static void waitForReaderThreadsToFinish(IWorkerJob job) {
    if (job.getJobWrapper().getWorkerThread().isReader()) {
      return;
    }
    // no code execution for invalid SWT workbench
    if (!UI.isWorkbenchRunning()) {
      return;
    }

    boolean inUIThread = UI.isCurrentThreadUIThread();
    WorkerThread currentThread = getCurrentThread();
    boolean currentThreadIsReader = currentThread != null
        && currentThread.isReader();
    // a calling reader job is itself one of the running reader jobs
    int maxSize = currentThreadIsReader ? 1 : 0;
    while (getRunningJobs(true, false).size() > maxSize) {
      try {
        // The UI thread sleeps through UI.sleep; other threads wait on s_semaphore with a 50 ms
        // timeout, so the loop rechecks even without a notify.
        if (inUIThread) {
          UI.sleep(50);
        } else {
          synchronized (s_semaphore) {

              s_semaphore.wait(50);

          }
        }

        // stop waiting once the workbench is closed
        if (!UI.isWorkbenchRunning()) {
          break;
        }
      } catch (Exception e) {
        // Failures are logged and polling goes on.
        ErrorLog.INSTANCE.log(e);
      }
    }
  }
  /**
   * The job must already have a wrapper, as getJobWrapper is dereferenced directly.
   */
  public static OperationStatus joinJob(IWorkerJob job) {
    return job.getJobWrapper().joinJob();
  }

  /**
   * Writes a debug message to standard output. This is useful to trace complex
   * sequential multi-threaded executions.
   * 
   * @param string
   *          the message that is written out.
   */
  public static void debug(String string) {
    if (!s_debugThreadAndJobs) {
      return;
    }
    // Indents by s_indent spaces to show nesting.
    for (int i = 0; i < s_indent; i++) {
      System.out.print(" ");
    }
    System.out.println(string);
  }

  public static boolean isCurrentThreadWriterThread() {
    // In headless mode every thread counts as a writer; otherwise only a thread of a writer job
    // does, and no current job gives false.
    if (Startup.INSTANCE.isHeadless())
      return true;
    WorkerThread current = getCurrentThread();
    if (current == null)
      return false;
    return current.isWriter();
  }
  public static boolean isUIRunFromWriter() {
    // True only on the UI thread while the latest UIRunnable came from one of the two writer
    // threads.
    if (!UI.isCurrentThreadUIThread())
      return false;
    UIRunnable uiRunnable = UIRunnable.getLatestUIRunnable();
    if (uiRunnable == null)
      return false;
    return uiRunnable.getOriginWorkerThread() == WorkerThread.THREAD.WRITER_ASYNC
        || uiRunnable.getOriginWorkerThread() == WorkerThread.THREAD.WRITER_SYNC;
  }

  /**
   * Runnable carrying a size so that work can be ordered largest first.
   */
  public abstract static class SizedRunnable implements Runnable,
      Comparable<SizedRunnable> {
    private long m_size;

    public SizedRunnable(long size) {
      m_size = size;
    }

    public int compareTo(SizedRunnable o) {
      if (o == null)
        return 1;
      // Reversed comparison: for sizes 10 and 3, Long.compare(3, 10) is negative, so 10 sorts
      // before 3 in ascending order; a null argument makes this compare greater.
      return Long.compare(o.m_size, m_size);
    }
  }

  /** lock used while waiting for reader jobs */
  private static Object s_semaphore = new Object();
  /**
   * Maximum pool size is processors times 4, e.g. 32 on 8 processors.
   */
  private static final int s_maxThreadsPerProcessor = 4;
  /**
   * With no core threads and a SynchronousQueue nothing is queued: each submit takes an idle
   * thread or starts a new one up to the maximum, idle threads end after 60 s, and beyond the
   * maximum CallerRunsPolicy runs the task in the submitting thread.
   */
  private static final ExecutorService s_threadPool = new java.util.concurrent.ThreadPoolExecutor(
      0, Runtime.getRuntime().availableProcessors() * s_maxThreadsPerProcessor,
      60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
      new ThreadPoolExecutor.CallerRunsPolicy());

  @SuppressWarnings("unchecked")
  public static <T> List<T> runCallablesParallel(
      final List<? extends Callable<T>> callables) throws Exception {
    // On the UI thread the whole call is handed to UI.runSyncOutsideGUI with the executing-jobs
    // message, which runs this method again and returns its list.
    if (UI.isCurrentThreadUIThread()) {
      return UI.runSyncOutsideGUI(Lib2NLS.MSG_EXECUTING_JOBS(),
          new RIR<List<T>>() {
            @Override
            public List<T> rr() throws Exception {
              return runCallablesParallel(callables);
            }
          });
    }
    List<Future<T>> futures = new ArrayList<Future<T>>();
    for (Callable<T> callable : callables) {
      Future<T> future = s_threadPool.submit(callable);
      futures.add(future);
    }
    List<T> result = new ArrayList<T>();
    Exception firstException = null;
    // Every future is awaited even after a failure, so the method returns or throws only after all
    // have finished; results keep submission order.
    for (Future<T> future : futures) {
      try {
        result.add(future.get());
      } catch (Exception ex) {
        if (firstException == null) {
          firstException = ex;
        }
      }
    }
    if (firstException != null) {
      // Future.get wraps a callable's failure in an ExecutionException, so its cause is rethrown
      // when it is an Exception; otherwise the caught exception itself, such as an interruption,
      // is thrown.
      if (firstException.getCause() instanceof Exception) {
        throw (Exception) firstException.getCause();
      } else {
        throw firstException;
      }
    }
    return result;
  }

  public static void runSynchronJobsParallel(
      final List<? extends Runnable> runnables) throws Exception {
    if (UI.isCurrentThreadUIThread()) {
      UI.runSyncOutsideGUI(Lib2NLS.MSG_EXECUTING_JOBS(),
          new RIR<Boolean>() {
            @Override
            public Boolean rr() throws Exception {
              runSynchronJobsParallel(runnables);
              return true;
            }
          });
      return;
    }
    List<Future<?>> futures = new ArrayList<Future<?>>();
    for (final Runnable runnable : runnables) {
      // Wrapped so the pool thread is tied to the caller's job while the runnable runs.
      Future<?> future = s_threadPool.submit(getRunnableWrapper(runnable));
      futures.add(future);
    }
    Exception firstException = null;
    for (Future<?> future : futures) {
      try {
          future.get();
      } catch (Exception ex) {
        if (firstException == null) {
          firstException = ex;
        }
      }
    }
    if (firstException != null) {
      // Unwraps the cause when it is an Exception, as runCallablesParallel does.
      if (firstException.getCause() instanceof Exception) {
        throw (Exception) firstException.getCause();
      }
      throw firstException;
    }
  }

  public static void runJobs(final List<? extends Runnable> runnables,
          final boolean parallel, final OperationStatus status) {
    if (runnables == null || runnables.isEmpty()) {
      return;
    }
    try {
      // The pool is used only when running in parallel with at least two runnables; a single
      // runnable or a serial run goes in order.
      if (parallel && runnables.size() > 1) {
        runSynchronJobsParallel(runnables);
      } else {
        if (UI.isCurrentThreadUIThread()) {
          // On the UI thread the serial run is packed into one runnable and sent through
          // runSynchronJobsParallel, which hands it to UI.runSyncOutsideGUI; the nested runJobs
          // records its own failures in the same status.
          Runnable runnable = new Runnable() {

            @Override
            public void run() {
              runJobs(runnables, parallel, status);
            }
          };
          ArrayList<Runnable> oneRunnableList = new ArrayList<Runnable>();
          oneRunnableList.add(runnable);
          runSynchronJobsParallel(oneRunnableList);
        } else {
          // An exception ends this loop, so later runnables do not run.
          for (Runnable runnable : runnables) {
            runnable.run();
          }
        }
      }
    } catch (Exception ex) {
      // Failures are logged and added to status as a fatal error with the exception's localized
      // message; nothing is rethrown.
      ErrorLog.INSTANCE.log(ex);
      status.addStatus(JobOperationStatus.FATAL_ERROR(ex
          .getLocalizedMessage()), ex);
    }
  }

  /**
   * Without a current job the runnable is returned unchanged.
   */
  private static Runnable getRunnableWrapper(final Runnable runnable) {
    final IWorkerJob currentJob = getJobOfCurrentThread();
    if (currentJob == null) {
      return runnable;
    }
    return new Runnable() {

      @Override
      public void run() {
        // Registers the pool thread with the caller's job wrapper for the span of run, and the
        // finally block unregisters it even if run throws.
        currentJob.getJobWrapper().registerCurrentThread();
        try {
          runnable.run();
        } finally {
          currentJob.getJobWrapper().unregisterCurrentThread();
        }
      }
    };
  }

}
