package lorlara.tresos.lib2.job;

/**
 * empty implementation of a worker job listener
 */
abstract public class AbstractWorkerJobListener implements IWorkerJobListener {

	/**
	 * Every callback is a no-op, so subclasses override only the ones they need.
	 */
	@Override
	public void jobStarted(IWorkerJob job) { /* do nothing */ }

	@Override
	public void jobCanceled(IWorkerJob job) { /* do nothing */ }

	@Override
	public void jobFinished(IWorkerJob job) { /* do nothing */ }

	@Override
	public void jobAboutToEnd(IWorkerJob job) { /* do nothing */ }

}
