package lorlara.tresos.lib2.job;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.job.internal.JobWrapper;
import lorlara.tresos.lib2.job.internal.ProgressDialog;
import lorlara.tresos.lib2.job.internal.TresosProgressService;
import lorlara.tresos.lib2.platform.Startup;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.UI;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

/**
 * Provides access to internal worker threads.
 */
public class WorkerThread
{
    /**
     * The thread names for the different job categories
     */
    public enum THREAD
    {
        /**
         * Synchronous write operations queue.
         */
        WRITER_SYNC,
        /**
         * Asynchronous write operations queue.
         */
        WRITER_ASYNC,
        /**
         * Asynchronous readers operations queue.
         */
        READER_VERIFIER,
        /**
         * Asynchronous readers operations queue.
         */
        READER_GUI_UPDATER,
        /**
         * Asynchronous readers queue for editor operations.
         */
        READER_EDITOR_UPDATER,
        /**
         * Asynchronous readers queue for listeners.
         */
        READER_LISTENER,
    }

    /**
     * One WorkerThread per THREAD constant, created on the first getWorkerThread call. An instance
     * holds only a name and a writer flag.
     */
    private static HashMap<THREAD, WorkerThread> s_instances = null;

    /**
     * s_progressSemaphore guards s_progressDialog, which is the single progress dialog shared by
     * concurrent sync user jobs. It is null when no dialog is active.
     */
    private static final Object s_progressSemaphore = new Object();
    private static ProgressDialog s_progressDialog = null;

    /**
     * The THREAD of this object
     */
    private THREAD m_name;
    /**
     * Flag, if the thread is a reader or a writer thread.
     */
    private boolean m_writer;

    /**
     * Constructor.
     * Creates an instance of the WorkerThread with the specified name.
     * @param name the thread name
     */
    private WorkerThread(THREAD name)
    {
        m_name = name;
    }

    /**
     * Returns a reference to the WorkerThread used for the specified thread name.
     * @param name is one of the worker threads indicated by the THREAD constants
     * @return a reference to a worker thread
     */
    public static synchronized WorkerThread getWorkerThread(THREAD name)
    {
        // Fills the map with every THREAD value at once. Only WRITER_SYNC and WRITER_ASYNC get the
        // writer flag, and a null name yields null.
        if (s_instances == null)
        {
            s_instances = new HashMap<THREAD, WorkerThread>();

            for (THREAD thread : THREAD.values())
            {
                WorkerThread workerThread = new WorkerThread(thread);
                workerThread.m_writer = (thread == THREAD.WRITER_SYNC) || (thread == THREAD.WRITER_ASYNC);
                s_instances.put(thread, workerThread);
            }
       }
        return s_instances.get(name);
    }

    /**
     * Schedules a new job using the WRITER_SYNC thread.
     * The job is created using the given runnable and marked as a user job.
     * This is a convenience method for <code>scheduleSyncWriter(IWorkerJob, OperationStatus)</code>.
     * @param runnable the runnable that does the work
     */
    public static void scheduleSyncWriter(String jobName, IRunnableWithProgress runnable, OperationStatus status)
    {
        scheduleSyncWriter(createWorkerJob(jobName, runnable, WorkerThread.THREAD.WRITER_SYNC, true), status);
    }

    /**
     * Schedules a new job using the WRITER_SYNC thread.
     * This method should be called with an already initialized and prioritized job.
     */
    public static void scheduleSyncWriter(IWorkerJob workerJob, OperationStatus status)
    {
        WorkerThread workerThread = getWorkerThread(WorkerThread.THREAD.WRITER_SYNC);
        workerThread.doScheduleSyncWriter(workerJob, status);
    }

    /**
     * Schedules a new job using the WRITER_ASYNC thread.
     * The added job is created using the given runnable and marked as a non-user job.
     */
    public static void scheduleAsyncWriter(String jobName, IRunnableWithProgress runnable)
    {
        scheduleAsyncWriter(createWorkerJob(jobName, runnable, WorkerThread.THREAD.WRITER_ASYNC, false));
    }

    /**
     * Schedules a new job using the WRITER_ASYNC thread.
     * This method should be called with an already initialized and prioritized job.
     */
    public static void scheduleAsyncWriter(IWorkerJob job)
    {
        WorkerThread workerThread = getWorkerThread(WorkerThread.THREAD.WRITER_ASYNC);
        workerThread.doScheduleAsync(job, true);
    }

    /**
     * Schedules a new job using a reader thread.
     * The added job is created using the given runnable and marked as a non-user job.
     * This is a convenience method for <code>scheduleAsyncReader(THREAD, IWorkerJob)</code>.
     */
    public static void scheduleAsyncReader(String jobName, THREAD threatName, IRunnableWithProgress runnable)
    {
        scheduleAsyncReader(threatName, createWorkerJob(jobName, runnable, threatName, false));
    }

    /**
     * Schedules a new job using a reader thread.
     * This method should be called with an already initialized and prioritized job.
     */
    public static void scheduleAsyncReader(THREAD threatName, IWorkerJob job)
    {
        WorkerThread workerThread = getWorkerThread(threatName);
        workerThread.doScheduleAsync(job, false);
    }

    private void doScheduleAsync(IWorkerJob job, boolean writer)
    {
        // Headless mode runs the job at once in the calling thread instead of queueing it.
        // Failures are logged rather than returned, Errors are rethrown after logging, and the
        // early return skips cancelConflictingJobs.
        if (Startup.INSTANCE.isHeadless())
        {
            try
            {
                OperationStatus status = OperationStatus.getOkStatus();
                runSyncInCurrentThread(job, status);
                if (status.isAbsolutelyOk() == false)
                    ErrorLog.INSTANCE.log(status);
            }
            catch (RuntimeException rte)
            {
                JobOperationStatus errorStatus = JobOperationStatus.ERROR_IN_JOB(job.getName().toString(),
                    rte.getClass().getSimpleName(), ErrorLog.getLocalizedMessage(rte));
                errorStatus.setStackTrace(rte.getStackTrace());
                ErrorLog.INSTANCE.log(errorStatus);
            }
            catch (Error er)
            {
                ErrorLog.INSTANCE.log(er);
                JobOperationStatus errorStatus = JobOperationStatus.ERROR_IN_JOB(job.getName().toString(),
                    er.getClass().getSimpleName(), ErrorLog.getLocalizedMessage(er));
                errorStatus.setStackTrace(er.getStackTrace());
                ErrorLog.INSTANCE.log(errorStatus);
                throw er;
            }
            return;
        }
        else
            schedule(job);
        // cancel conflicting jobs if a writer job has been scheduled
        if (writer)
        {
            ThreadUtils.cancelConflictingJobs(job);
        }
    }

    /**
     * Must be called with an already initialized and prioritized job.
     * The method checks if the job can be run in the current thread directly or if it has
     * to be queued.
     */
    private void doScheduleSyncWriter(IWorkerJob job, OperationStatus status)
    {
        try
        {
            // Headless mode runs the job in the caller's thread and fills the caller's status
            // directly.
            if (Startup.INSTANCE.isHeadless())
            {
                runSyncInCurrentThread(job, status);
                return;
            }
            // check who is sending:
            if (UI.isCurrentThreadUIThread())
            {
                UIRunnable currentUIRunnable = UIRunnable.getLatestUIRunnable();
                if (currentUIRunnable != null)
                {
                    // inside a running UIRunnable the job is run as its child job if possible
                    if (currentUIRunnable.canRunChildJob())
                        currentUIRunnable.runChildJob(job, status);
                    else
                    {
                        // The display thread has no worker job, so "-" stands for the current job
                        // name in the log entry.
                        runAsyncWriterFromReader(job, "-");
                    }
                }
                else
                    runSync(job, status);
            }
            else
            {
                IWorkerJob jobOfCurrentThread = ThreadUtils.getJobOfCurrentThread();
                // no job of current thread means the call does not come from a worker job
                if (jobOfCurrentThread == null)
                {
                    JobManager.runEclipseThreadAsSyncWriter(job, status);
                }
                else
                {
                    WorkerThread getCurrentThread = ThreadUtils.getCurrentThread();
                    // Writers nested in a writer thread run inline and are not queued. The job's
                    // worker thread is set to this WRITER_SYNC instance even when the caller is
                    // WRITER_ASYNC.
                    if (getCurrentThread.getName() == WorkerThread.THREAD.WRITER_SYNC ||
                        getCurrentThread.getName() == WorkerThread.THREAD.WRITER_ASYNC)
                    {
                        // writer jobs started from a writer thread run directly in that thread
                        runSyncInCurrentThread(job, status);
                    }
                    else
                        runAsyncWriterFromReader(job, jobOfCurrentThread.getName());
                }
            }
        }
        catch (RuntimeException rte)
        {
            // A RuntimeException is reported only through the caller's status and is not logged.
            // An Error is logged, added to the status and rethrown.
            JobOperationStatus errorStatus = JobOperationStatus.ERROR_IN_JOB(job.getName().toString(),
                rte.getClass().getSimpleName(), ErrorLog.getLocalizedMessage(rte));
            errorStatus.setStackTrace(rte.getStackTrace());
            status.addStatus(errorStatus);
        }
        catch (Error er)
        {
            ErrorLog.INSTANCE.log(er);
            JobOperationStatus errorStatus = JobOperationStatus.ERROR_IN_JOB(job.getName().toString(),
                er.getClass().getSimpleName(), ErrorLog.getLocalizedMessage(er));
            errorStatus.setStackTrace(er.getStackTrace());
            status.addStatus(errorStatus);
            throw er;
        }
    }

    /**
     * The operation tries to start a synchronous writer from within a reader job.
     * This is logged and the job is scheduled asynchronously in the WRITER_ASYNC thread instead.
     */
    private void runAsyncWriterFromReader(IWorkerJob job, String currentJobName)
    {
        // The rerouted job is not awaited, so the caller's status receives nothing from it.
        ErrorLog.INSTANCE.log(
            JobOperationStatus.CANNOT_START_WRITE_FROM_READER(job.getName(), currentJobName));

        // schedule in async writer
        WorkerThread workerThread = getWorkerThread(WorkerThread.THREAD.WRITER_ASYNC);
        workerThread.schedule(job);
    }

    /**
     * Runs a {@link IWorkerJob} directly in the current thread.
     */
    private void runSyncInCurrentThread(IWorkerJob childJob, OperationStatus status)
    {
        if (ThreadUtils.s_debugThreadAndJobs)
            ThreadUtils.debug("- " + childJob.getName() + "(direct execution)");

        // Setting the worker thread to this instance makes later writer checks on the job see this
        // category.
        childJob.getJobWrapper().setWorkerThread(this);

        // no progress
        childJob.run(new NullProgressMonitor(), status);
    }

    /**
     * Schedules a new job using this worker thread and waits for it to finish.
     * For user jobs outside of the workbench startup, the job is executed with a progress dialog;
     * if a progress dialog is already active, it is shared.
     */
    private void runSync(final IWorkerJob job, final OperationStatus status)
    {
        boolean isStarting = PlatformUI.getWorkbench().isStarting();

        // No dialog is used during workbench startup or for non-user jobs; the job is simply
        // queued and awaited.
        if (!isStarting && job.isUserJob())
        {
            try
            {
                boolean schedule = false;
                synchronized (s_progressSemaphore)
                {
                    // The first caller creates the dialog and executes its own job through it.
                    // Later callers acquire the active dialog, run their job and release it
                    // afterwards.
                    if (s_progressDialog == null || s_progressDialog.isFinished())
                    {
                        s_progressDialog = new ProgressDialog(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                execSync(job, status);
                            }
                        });
                    }
                    else
                    {
                        // share the already active progress dialog
                        s_progressDialog.acquire();
                        schedule = true;
                    }
                }

                if (schedule == false)
                {
                    try
                    {
                        // Failures of execute() itself are turned into ERROR_IN_JOB entries in the
                        // caller's status.
                        s_progressDialog.execute();
                    }
                    catch (InterruptedException ex)
                    {
                        JobOperationStatus error = JobOperationStatus.ERROR_IN_JOB(job.getName(), ex.getClass().getSimpleName(), ex.getLocalizedMessage());
                        error.setStackTrace(ex.getStackTrace());
                        status.addStatus(error);
                    }
                    catch (InvocationTargetException ex)
                    {
                        Throwable cause = ex.getCause();
                        JobOperationStatus error = JobOperationStatus.ERROR_IN_JOB(job.getName(), cause.getClass().getSimpleName(), cause.getLocalizedMessage());
                        error.setStackTrace(cause.getStackTrace());
                        status.addStatus(error);
                    }
                }
                else
                {
                    // release the already running progress dialog
                    // after executing this job.
                    try
                    {
                        execSync(job, status);
                    }
                    finally
                    {
                        synchronized (s_progressSemaphore)
                        {
                            if (s_progressDialog != null)
                                s_progressDialog.release();
                        }
                    }
                }
            }
            finally
            {
                // A finished dialog is dropped so that the next sync user job creates a new one.
                synchronized (s_progressSemaphore)
                {
                    if (s_progressDialog != null && s_progressDialog.isFinished())
                        s_progressDialog = null;
                }
            }
        }
        else
        {
            if (ThreadUtils.s_debugThreadAndJobs)
                ThreadUtils.debug("schedule synchron without progress: " + job.getName());
            execSync(job, status);
        }
    }
    /**
     * Internal execution for a sync writer job.
     */
    private void execSync(IWorkerJob job, OperationStatus status)
    {
        // Order matters: queue, cancel conflicting jobs, wait for reader threads, then join.
        // Sub-statuses are added only when the result is not fully OK.
        schedule(job);
        ThreadUtils.cancelConflictingJobs(job);
        ThreadUtils.waitForReaderThreadsToFinish(job);
        OperationStatus s = ThreadUtils.joinJob(job);
        if (!s.isAbsolutelyOk())
            status.addSubStati(s);
    }

    private JobWrapper schedule(IWorkerJob job)
    {
        // schedule using existing worker thread
        JobWrapper jobWrapper = job.getJobWrapper();
        jobWrapper.setWorkerThread(this);
        // do not set initial priority of job when job has already been run
        if (jobWrapper.getState() == Job.NONE && jobWrapper.getWorkerJob().getState() == IWorkerJob.STATE.CREATED)
        {
            boolean isUserJob = job.isUserJob();

            jobWrapper.setPriority(getPrio(isUserJob));
            // Only user jobs on WRITER_SYNC become user jobs, and non-user jobs elsewhere become
            // system jobs. A non-user job on WRITER_SYNC is therefore neither.
            jobWrapper.setUser(m_name == WorkerThread.THREAD.WRITER_SYNC && isUserJob);
            jobWrapper.setSystem(!isUserJob && m_name != WorkerThread.THREAD.WRITER_SYNC);
        }

        JobManager.queue(jobWrapper);

        return jobWrapper;
    }

    /**
     * Writer user job gets INTERACTIVE, other writer jobs get SHORT, READER_EDITOR_UPDATER gets
     * LONG, and all other readers get BUILD.
     */
    private int getPrio(boolean isUserJob)
    {
        if (m_writer && isUserJob)
            return Job.INTERACTIVE;
        if (m_writer)
            return Job.SHORT;
        if (m_name == WorkerThread.THREAD.READER_EDITOR_UPDATER)
            return Job.LONG;
        return Job.BUILD;
    }

    private static AbstractWorkerJob createWorkerJob(final String jobName, final IRunnableWithProgress runnable,
        THREAD thread, boolean isUserJob)
    {
        AbstractWorkerJob workerJob = new AbstractWorkerJob(jobName, isUserJob)
        {
            @Override
            public OperationStatus doRun()
            {
                try
                {
                    getMonitor().beginTask(jobName, IProgressMonitor.UNKNOWN);
                    runnable.run(getMonitor());
                }
                catch (InvocationTargetException ite)
                {
                    // report the target exception if there is one
                    Throwable t = ite;
                    // The wrapped target exception is reported when present. Exceptions become an
                    // error status instead of being thrown, while Errors still propagate.
                    if (ite.getTargetException() != null)
                        t = ite.getTargetException();
                    JobOperationStatus error = JobOperationStatus.ERROR_IN_JOB(jobName, t.getClass().getSimpleName(), t.getLocalizedMessage());
                    error.setStackTrace(t.getStackTrace());
                    return error;
                }
                catch (Exception ex)
                {
                    JobOperationStatus error = JobOperationStatus.ERROR_IN_JOB(jobName, ex.getClass().getSimpleName(), ex.getLocalizedMessage());
                    error.setStackTrace(ex.getStackTrace());
                    return error;
                }
                finally
                {
                    getMonitor().done();
                }
                return OperationStatus.getOkStatus();
            }
        };
        // The worker thread is preset so the job carries its category before it is scheduled.
        workerJob.getJobWrapper().setWorkerThread(getWorkerThread(thread));
        return workerJob;
    }

    /**
     * @return the thread name as indicated by one of the THREAD constants.
     */
    public THREAD getName()
    {
        return m_name;
    }

    /**
     * Tells whether this is a reader worker thread or not.
     * @return <code>true</code> if this is a reader worker thread, <code>false</code> otherwise
     */
    public boolean isReader()
    {
        return !m_writer;
    }

    /**
     * Tells whether this is a writer worker thread or not.
     * @return <code>true</code> if this is a writer worker thread, <code>false</code> otherwise
     */
    public boolean isWriter()
    {
        return m_writer;
    }

    /**
     * The thread's name.
     * @return the thread's name
     */
    @Override
    public String toString()
    {
        return m_name.toString();
    }

    /**
     * Activate the specified monitor.<br>
     * This method is a cover for TresosProgressService.setMonitor().
     *
     * @see TresosProgressService#setMonitor(IProgressMonitor)
     * @param monitor the monitor to register
     */
    static public void setMonitor(IProgressMonitor monitor)
    {
        TresosProgressService.setMonitor(monitor);
    }

    /**
     * Reset the specified monitor.
     *
     * @see #setMonitor(IProgressMonitor)
     * @see TresosProgressService#unsetMonitor(IProgressMonitor)
     */
    static public void unsetMonitor(IProgressMonitor monitor)
    {
        TresosProgressService.unsetMonitor(monitor);
    }
}
