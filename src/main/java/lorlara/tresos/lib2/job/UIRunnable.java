package lorlara.tresos.lib2.job;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.RIR;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Represents an IR that was executed using UI.syncExec()/UI.asyncExec()
 */
public class UIRunnable implements Runnable
{
    /**
     * The wrapped IR.
     */
    private final IR m_runnable;
    /**
     * Current state of the UIRunnable
     */
    private static enum STATE
    {
        /**
         * This is default. The runnable was created but not yet executed.
         */
        CREATED,
        /**
         * The runnable is currently executed.
         */
        RUNNING,
        /**
         * The runnable execution has finished.
         */
        FINISHED
    }
    /**
     * Current state of the UIRunnable
     */
    private STATE m_state = STATE.CREATED;
    /**
     * The worker thread that created the UIRunnable.
     * Child jobs are only dispatched when running in a worker thread with this name.
     */
    private final WorkerThread.THREAD m_originWorkerThread;
    /**
     * If the runnable executes a child job, the child job is started by this dispatcher job.
     * The dispatcher waits for notify on this object until a child job is started.<br>
     * <code>null</code> if no child jobs have been and will be executed.
     */
    private ChildJobDispatcher m_childJobDispatcher;
    /**
     * A child job of the current UIRunnable that IS currently executed.
     * Only one child job is executed at a time.<br>
     * <code>null</code> if no child job is active while executing the UIRunnable.
     */
    private IWorkerJob m_childJob;
    /**
     * Holds every UIRunnable that is currently RUNNING, in start order, and is guarded by its own
     * monitor. An entry is added when run() starts and removed in run()'s finally block, so
     * runnables nested on the display thread stack up here.
     */
    private static final ArrayList<UIRunnable> s_UIRunnables = new ArrayList<UIRunnable>();

    /**
     * Returns the most recently started runnable that is still RUNNING, or null if there is none.
     * The last match wins, so with nested runs the innermost one is returned.
     */
    public static UIRunnable getLatestUIRunnable()
    {
        synchronized (s_UIRunnables)
        {
            UIRunnable result = null;
            for (UIRunnable ur : s_UIRunnables)
            {
                if (ur.m_state == STATE.RUNNING)
                    result = ur;
            }
            return result;
        }
    }

    /**
     * Creates an <code>UIRunnable</code> wrapping the given IR.
     */
    public UIRunnable(IR runnable)
    {
        Assert.isNotNull(runnable);
        m_runnable = runnable;
        WorkerThread currentThread = ThreadUtils.getCurrentThread();
        // A creator outside any worker thread is recorded as WRITER_SYNC. joinAndDispatch later
        // requires the dispatcher to run on a worker thread with exactly this name.
        if (currentThread == null)
            // not called from a worker thread: treat it as if called by a sync writer job
            m_originWorkerThread = WorkerThread.THREAD.WRITER_SYNC;
        else
            m_originWorkerThread = currentThread.getName();
    }

    public void runAsync(Display display)
    {
        Assert.isNotNull(display);
        if (m_state != STATE.CREATED)
            throw new IllegalStateException("UI runnable already executed");
        display.asyncExec(this);
    }

    /**
     * This cannot be called in the UI thread!!!
     */
    public void runSync(Display display)
    {
        if (UI.isCurrentThreadUIThread())
            throw new IllegalStateException("This method must not be called in display thread!");
        Assert.isNotNull(display);
        if (m_state != STATE.CREATED)
            throw new IllegalStateException("UI runnable already executed");
        // Only a writer caller gets a dispatcher. Without one, canRunChildJob() stays false for
        // the whole run, and sync writers started inside the runnable are rerouted to
        // WRITER_ASYNC.
        if (isCurrentJobTreatedAsWriter())
        {
            /*
             * Create a wrapper job that is run as sync writer.
             * This wrapper job invokes the runnable in the display thread and
             * dispatches child jobs started by the runnable.
             */
            m_childJobDispatcher = new ChildJobDispatcher(display);
            OperationStatus status = OperationStatus.getOkStatus();
            // The caller is never the display thread here. A caller on a writer worker thread
            // therefore runs the dispatcher directly in its own thread, which matches
            // m_originWorkerThread when the UIRunnable was created there.
            WorkerThread.scheduleSyncWriter(m_childJobDispatcher, status);
        }
        else
            display.syncExec(this);
    }

    /**
     * Return the child job that is executed while executing this UIRunnable.
     * Can be <code>null</code> if none is currently running.
     */
    public IWorkerJob getChildJob()
    {
        return m_childJob;
    }

    /**
     * Run a new child job while executing ourself.
     * The child job is handed over to the child job dispatcher and this method waits
     * until it has finished.
     * @throws IllegalStateException if {@link #canRunChildJob()} returns <code>false</code>
     */
    void runChildJob(IWorkerJob childJob, OperationStatus status)
    {
        if (!canRunChildJob())
            throw new IllegalStateException("Can not run child job in " + this.toString());
        // m_childJob is set under the dispatcher's lock before the notify so that the woken
        // dispatcher finds it, and a dispatcher that stopped on an interrupt gets no child job. The
        // display thread then blocks in joinJob until the child job has ended on the dispatcher's
        // thread.
        synchronized (m_childJobDispatcher)
        {
            if (m_childJobDispatcher.stopped)
                throw new IllegalStateException("Can not run child job in " + this.toString());
            m_childJob = childJob;
            m_childJob.setState(IWorkerJob.STATE.QUEUED);
            // notify the childJobDispatcher to start the child job
            m_childJobDispatcher.notify();
        }
        // wait for the child job to finish
        ThreadUtils.joinJob(childJob);
        // The dispatcher's status holds the results of the child job that just ran, not those of
        // earlier child jobs.
        OperationStatus jobStatus = m_childJobDispatcher.getStatus();
        status.addStatus(jobStatus);
    }

    /**
     * Tells whether the current UIRunnable is ready to run a child job.
     */
    public boolean canRunChildJob()
    {
        if (!UI.isCurrentThreadUIThread())
            throw new IllegalStateException("This method must only be called in display thread!");
        // A child job is accepted only while this runnable is RUNNING, was started through runSync
        // as a writer whose dispatcher has not stopped on an interrupt, and has no other child job
        // active.
        return m_state == STATE.RUNNING && m_childJobDispatcher != null && !m_childJobDispatcher.stopped
            && m_childJob == null;
    }

    /**
     * Return the worker thread that created the UIRunnable.
     */
    public WorkerThread.THREAD getOriginWorkerThread()
    {
        return m_originWorkerThread;
    }

    @Override
    public String toString()
    {
        String state;
        switch (m_state)
        {
            case CREATED:
                state = "CREATED";
                break;
            case RUNNING:
                state = "RUNNING";
                break;
            case FINISHED:
                state = "FINISHED";
                break;
            default:
                state = "NONE";
                break;
        }
        return getClass().getSimpleName() + "(state=" + state + ", originWorkerThread=" + getOriginWorkerThread() +
            ", childJobDispatcher=" + (m_childJobDispatcher == null ? "false" : "true") +
            ", childJob=" + m_childJob + ")";
    }

    /**
     * Run the contained IR
     * @see java.lang.Runnable#run()
     */
    @Override
    @Deprecated
    public void run()
    {
        // State and registration change together under the registry lock, so getLatestUIRunnable
        // never returns an entry that is not RUNNING.
        synchronized (s_UIRunnables)
        {
            m_state = STATE.RUNNING;
            s_UIRunnables.add(this);
        }
        try
        {
            m_runnable.r();
        }

        catch (Exception e)
        {
            // Exceptions are recorded on RIR runnables, logged and swallowed, so the display
            // thread carries on. Errors get the same handling but are rethrown.
            if (m_runnable instanceof RIR)
                ((RIR)m_runnable).setThrowableWhileExecution(e);
            ErrorLog.INSTANCE.log(e);
        }
        catch (Error e)
        {
            if (m_runnable instanceof RIR)
                ((RIR)m_runnable).setThrowableWhileExecution(e);
            ErrorLog.INSTANCE.log(e);
            throw e;
        }
        finally
        {
            // Deregistering and setting FINISHED happen before the notify, so the woken dispatcher
            // sees FINISHED and leaves its loop once no child job is pending.
            synchronized (s_UIRunnables)
            {
                s_UIRunnables.remove(this);
                m_state = STATE.FINISHED;
            }
            // There is no dispatcher after runAsync or a non-writer runSync, so nothing is waiting
            // here.
            if (m_childJobDispatcher != null)
            {
                synchronized (m_childJobDispatcher)
                {
                    m_childJobDispatcher.notify();
                }
            }
        }
    }

    /**
     * Returns <code>true</code> if the current running job has WRITER_SYNC or WRITER_ASYNC.
     */
    public static boolean isCurrentJobTreatedAsWriter()
    {
        // A worker job takes its worker thread's writer flag. The display thread counts as a
        // writer only inside a running UIRunnable. Any other thread counts as one only inside an
        // Eclipse job.
        final IWorkerJob currentJob = ThreadUtils.getJobOfCurrentThread();
        if (currentJob == null)
        {
            if (UI.isCurrentThreadUIThread())
            {
                // UI code inside a running UIRunnable is treated as WRITER
                return UIRunnable.getLatestUIRunnable() != null;
            }

            // we could run inside an eclipse job
            return Job.getJobManager().currentJob() != null;
        }

        WorkerThread workerThread = currentJob.getJobWrapper().getWorkerThread();
        // the job could be client-code without a worker thread
        if (workerThread == null)
            return false;
        return workerThread.isWriter();
    }

    /**
     * Internal job to wrap the UIRunnable.
     */
    private class ChildJobDispatcher extends AbstractWorkerJob
    {
        /**
         * The display to use.
         */
        private final Display display;
        /**
         * The status of the run operation.
         */
        private OperationStatus runStatus;
        /**
         * The status of the child job that was started last.
         */
        private OperationStatus childStatus;
        /**
         * Set when an interrupt has stopped dispatching, so that no child job is handed over anymore.
         */
        private volatile boolean stopped;

        /**
         * Create a dispatcher job to run a UI runnable
         * @param display The display to use for invoking the runnable.
         */
        public ChildJobDispatcher(Display display)
        {
            super("-", true);
            this.display = display;
        }

        @Override
        public OperationStatus doRun()
        {
            // execute the outside runnable
            display.asyncExec(UIRunnable.this);
            runStatus = OperationStatus.getOkStatus();
            joinAndDispatch(runStatus);
            return runStatus;
        }

        protected OperationStatus getStatus()
        {
            return childStatus;
        }

        private void joinAndDispatch(OperationStatus status)
        {
            // the current worker thread
            WorkerThread currentWorkerThread = ThreadUtils.getCurrentThread();
            // child jobs are only started on the same thread as the runnable itself
            if (currentWorkerThread == null ||
                !currentWorkerThread.getName().equals(m_originWorkerThread))
                throw new IllegalStateException("Not running in a origin WorkerThread " + m_originWorkerThread);

            while (true)
            {
                if (m_childJob == null)
                {
                    // synchronized is required to call wait()
                    synchronized (this)
                    {
                        // wait until the runnable starts a child job or finishes
                        if (UIRunnable.this.m_state != UIRunnable.STATE.FINISHED
                            && UIRunnable.this.m_childJob == null)
                            try
                            {
                                wait();
                            }
                            catch (InterruptedException ie)
                            {
                                // The interrupt flag is restored. A child job handed over meanwhile
                                // still runs. Otherwise JOB_INTERRUPTED is recorded and dispatching
                                // stops even if the runnable is still running; its later child jobs
                                // are refused (canRunChildJob).
                                Thread.currentThread().interrupt();
                                if (UIRunnable.this.m_childJob == null)
                                {
                                    stopped = true;
                                    status.addStatus(JobOperationStatus.JOB_INTERRUPTED(), ie);
                                    break;
                                }
                            }
                    }
                }
                else
                {
                    childStatus = OperationStatus.getOkStatus();
                    runChildJob(childStatus, currentWorkerThread);
                    status.addStatus(childStatus);
                }

                // finished when the UIRunnable is done and no child job is pending
                if (UIRunnable.this.m_state == UIRunnable.STATE.FINISHED
                    && UIRunnable.this.m_childJob == null)
                    break;
            }
        }

        private void runChildJob(OperationStatus status, WorkerThread currentWorkerThread)
        {
            final String jobName = UIRunnable.this.m_childJob.getName();
            try
            {
                if (ThreadUtils.s_debugThreadAndJobs)
                    ThreadUtils.debug("UIRunnable: Starting child job " + UIRunnable.this.m_childJob);
                // The child job runs on the dispatcher's worker thread instead of its own queue. A
                // failure here is only logged, and the child job still runs.
                UIRunnable.this.m_childJob.getJobWrapper().setWorkerThread(currentWorkerThread);
            }
            catch (Exception e)
            {
                ErrorLog.INSTANCE.log(e);
            }
            // resets the child job when it is about to end
            IWorkerJobListener setChildJobNull = new AbstractWorkerJobListener()
            {
                @Override
                public void jobAboutToEnd(IWorkerJob job)
                {
                    UIRunnable.this.m_childJob = null;
                }
            };
            try
            {
                UIRunnable.this.m_childJob.addWorkerJobListener(setChildJobNull);
                UIRunnable.this.m_childJob.run(getMonitor(), status);
            }
            catch (Exception e)
            {
                // The reference is cleared here as well, because the listener may not have fired.
                // The error goes into the run status, which the display-thread side adds to its
                // caller's status.
                UIRunnable.this.m_childJob = null;
                status.addStatus(JobOperationStatus.ERROR_IN_JOB(jobName, e.getClass().getName(),
                    ErrorLog.getMessage(e)), e);
                return;
            }
            finally
            {
                if (ThreadUtils.s_debugThreadAndJobs)
                    ThreadUtils.debug("UIRunnable: Finished child job " + UIRunnable.this.m_childJob);
            }
        }
    }
}
