package lorlara.tresos.lib2.job;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * base class from which {@link IWorkerJob}s have to inherit that access linked files or other resources
 */
public abstract class  AbstractResourceWorkerJob extends AbstractWorkerJob {


	public AbstractResourceWorkerJob(String name, boolean isUserProjectRelatedJob) {
		super(name, isUserProjectRelatedJob);
		// The workspace root rule covers every resource in the workspace. This also creates the
		// wrapper during construction, before subclass fields are set.
		this.getJobWrapper().setRule(ResourcesPlugin.getWorkspace().getRoot());
	}
	
}
