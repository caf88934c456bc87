package lorlara.tresos.lib2.job;

import lorlara.tresos.lib2.job.internal.JobWrapper;
import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * interface for a class that's working on a job
 *
 */
public interface IWorkerJob {
	/**
	 * runs this job
	 * 
	 * @param monitor {@link IProgressMonitor}
	 * @param status {@link OperationStatus}
	 */
	public void run(IProgressMonitor monitor, OperationStatus status);

	/**
	 * AbstractWorkerJob rejects a null name.
	 */
	public String getName();
	
	/**
	 * 
	 * @return number of ms to wait, default 0
	 */
	public long getStartDelay();
	
	/**
	 * 
	 * @return true if this job is user project related
	 */
	public boolean isUserJob();
	
	public void addWorkerJobListener(IWorkerJobListener listener);
	
	public IWorkerJobListener[] getWorkerJobListeners();
	
	/**
	 * @return {@link JobWrapper}
	 */
	public JobWrapper getJobWrapper();

	public void cancel();
	
	public STATE getState(); 
	
	public void setState(STATE state);

	public boolean isCanceled();
	
	/**
	 * AbstractWorkerJob.run moves a job to RUNNING, then to FINISHED or CANCELED. There, the
	 * earlier states are set only through setState.
	 */
	public enum STATE {
		CREATED,
		PREQUEUED,
		MERGED,
		QUEUED,
		RUNNING,
		FINISHED,
		CANCELED
	}
	
}
