package lorlara.tresos.lib2.job;

import lorlara.tresos.lib2.util.OperationStatus;

import java.util.List;

/**
 * interface for {@link IWorkerJob}s that can be merged, see {@link AbstractMergeWorkerJob}
 */
public interface IMergeWorkerJob extends IWorkerJob {

	/**
	 * @return OperationStatus OK <br> Note: Job internal errors should not be reported to the IProgressMonitor
	 */
	public OperationStatus doRun();

	/**
	 * checks if the other job can be merged into this one
	 * 
	 * @param other
	 * @return boolean true if the job other can be merged with this one
	 */
	public boolean canMerge(IMergeWorkerJob other);

	/**
	 * handles the jobs that were queued
	 * 
	 * @param mergedJobList {@link IMergeWorkerJob}
	 */
	public void handleQueuedJobs(List<IMergeWorkerJob> mergedJobList);

}
