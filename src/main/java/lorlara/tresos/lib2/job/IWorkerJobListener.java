package lorlara.tresos.lib2.job;

/**
 * listener for worker jobs
 *
 */
public interface IWorkerJobListener {
	
	/**
	 * called when job enters running state
	 * 
	 * @param job started {@link IWorkerJob}
	 */
	public void jobStarted(IWorkerJob job);

	/**
	 * called when job leaves running state because it's canceled
	 * 
	 * @param job canceled {@link IWorkerJob}
	 */
	public void jobCanceled(IWorkerJob job);
	
	/**
	 * called when job leaves running state with state {@link IWorkerJob.STATE#FINISHED}
	 * 
	 * @param job finished {@link IWorkerJob}
	 */
	public void jobFinished(IWorkerJob job);

	/**
	 * called at job completion before the job leaves the running state
	 * 
	 * @param job state of job is still {@link IWorkerJob.STATE#RUNNING}
	 */
	public void jobAboutToEnd(IWorkerJob job);
}
