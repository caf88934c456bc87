/*
 * Runs a job's doRun inside the final run method while tracking its state, a cancel flag and its
 * listeners. run marks the job RUNNING, records the thread once in the JobWrapper, stores the
 * monitor, clears the cancel flag and notifies jobStarted. The doRun result, or an error status
 * built from a thrown exception, is added to the caller's status. In finally, listeners get
 * jobAboutToEnd while the job is still RUNNING, then the state becomes CANCELED or FINISHED, then
 * jobCanceled or jobFinished, and onComplete runs last. cancel either lets JobManager drop a
 * waiting job or sets the flag that doRun must poll.
 */
package lorlara.tresos.lib2.job;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.job.internal.JobWrapper;
import lorlara.tresos.lib2.job.internal.TresosProgressService;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * base class from which {@link IWorkerJob}s have to inherit
 *
 */
abstract public class AbstractWorkerJob implements IWorkerJob {

	/**
	 * CopyOnWriteArrayList lets listeners be added while run iterates, and each loop sees a
	 * snapshot.
	 */
	private CopyOnWriteArrayList<IWorkerJobListener> m_listeners;
	protected IProgressMonitor m_monitor;
	private JobWrapper m_jobWrapper=null;
	private volatile STATE m_state=STATE.CREATED;
	private final boolean m_isUserJob;
	private final String m_name;
	/**
	 * volatile because cancel sets it from another thread while doRun polls it.
	 */
	private volatile boolean m_isCanceled;
	
	public AbstractWorkerJob(String name, boolean isUserProjectRelatedJob) {
		if (name == null) { throw new IllegalArgumentException("Name may not be null"); }
		m_listeners = new CopyOnWriteArrayList<IWorkerJobListener>();
		m_isUserJob = isUserProjectRelatedJob;
		m_name = name;
	}

	@Override
	public String getName() { return m_name; }

	@Override
	public STATE getState() { return m_state; }

	@Override
	public void setState(STATE state) { m_state = state; }

	@Override
	public long getStartDelay() { return 0; }

	@Override
	public final boolean isUserJob() { return m_isUserJob; }
	
	/**
	 * job code <b>must</b> watch for cancelations<br> <code>while(true) { if (isCanceled()) { break; } </code>
	 * 
	 * @return OperationStatus OK <br> Note: Job internal errors should not be reported to the IProgressMonitor
	 */
	abstract public OperationStatus doRun();

	@Override
	public JobWrapper getJobWrapper() {
		// Created on the first call and reused afterwards.
		if (m_jobWrapper == null) { m_jobWrapper = new JobWrapper(this); }
		return m_jobWrapper;
	}

	public IProgressMonitor getMonitor() {
		// m_monitor is null until run has been called.
		return TresosProgressService.getMonitor(m_monitor);
	}

	public void doCancel() {
		m_isCanceled = true;
	}

	@Override
	public boolean isCanceled() { return m_isCanceled; }

	/**
	 * resets the cancellation, so the job can run again
	 */
	public void resetCancelation() {
		m_isCanceled = false;
	}

	@Override
	public void cancel() {
		// When JobManager reports the job as cancelled while waiting, listeners get jobCanceled
		// here and the flag stays unset.
		if (JobManager.cancelWaiting(this)) {
			for (IWorkerJobListener listener : m_listeners) {
				listener.jobCanceled(this);
			}
			return;
		}

		// A repeated cancel does nothing.
		if (isCanceled()) { return; }

		doCancel();
	}

	@Override
	public void addWorkerJobListener(IWorkerJobListener listener) { m_listeners.add(listener); }

	@Override
	public IWorkerJobListener[] getWorkerJobListeners() {
		IWorkerJobListener[] listenerArray = new IWorkerJobListener[m_listeners.size()];
		m_listeners.toArray(listenerArray);
		return listenerArray;
	}

	@Override
	public final void run(IProgressMonitor monitor, OperationStatus status) {
		if (m_state == STATE.RUNNING) { 
			throw new IllegalStateException("WorkerJob is already runnning"); }
		
		// The thread is recorded only the first time, so later runs keep the first thread.
		if (this.getJobWrapper().getThread() == null) { this.getJobWrapper().setThread(Thread.currentThread());  }
		m_state = STATE.RUNNING;

		try {
			m_monitor = monitor;
			// Clears a cancel left from an earlier run so it does not stop this run.
			resetCancelation();

			for (IWorkerJobListener listener : m_listeners) {
				listener.jobStarted(this);
			}

			try {
				OperationStatus reStatus = doRun();
				status.addStatus(reStatus);
			} catch (Exception e) {
				// The exception becomes an ERROR_IN_JOB status holding the name, class name and
				// message, and run returns normally.
				status.addStatus(JobOperationStatus.ERROR_IN_JOB(getName(), e.getClass().getName(), ErrorLog.getMessage(e)), e);
			} catch (Error e) {				
				status.addStatus(JobOperationStatus.ERROR_IN_JOB(getName(), e.getClass().getName(), ErrorLog.getMessage(e)), e);
				// The Error is recorded and then rethrown; the finally block still runs.
				throw e;				
			}
		} finally {			
			// Read once so the final state and the listener calls agree.
			boolean canceled = isCanceled();
			
			for (IWorkerJobListener listener : m_listeners) {
				listener.jobAboutToEnd(this);
			}
			
			m_state = canceled ? STATE.CANCELED : STATE.FINISHED;

			for (IWorkerJobListener listener : m_listeners) {
				if (canceled) {
					listener.jobCanceled(this);
				} else {
					listener.jobFinished(this);
				}
			}

			// Runs after all listeners, even when an Error is propagating.
			onComplete(status);
		}
	}

	/**
	 * override this method if you want to process the OperationStatus of the finished run. a JobListener would be an
	 * alternative.
	 * 
	 * @param status {@link OperationStatus}
	 */
	protected void onComplete(OperationStatus status) {
		// do nothing
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + getName();
	}

}
