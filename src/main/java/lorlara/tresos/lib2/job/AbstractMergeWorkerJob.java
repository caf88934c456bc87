package lorlara.tresos.lib2.job;

import java.util.List;

/**
 * base class from which {@link IMergeWorkerJob}s have to inherit
 */
public abstract class AbstractMergeWorkerJob extends AbstractWorkerJob implements IMergeWorkerJob {

	public AbstractMergeWorkerJob(String jobName, boolean isUserProjectRelatedJob) {
		super(jobName, isUserProjectRelatedJob);
	}

	@Override
	public boolean canMerge(IMergeWorkerJob other) {
		// Only jobs of exactly the same runtime class merge, so a subclass never merges with its
		// parent. null never merges.
		return other != null && other.getClass() == this.getClass();
	}

	@Override
	public void handleQueuedJobs(List<IMergeWorkerJob> mergedJobList) {
		// do nothing
	}

}
