/*
 * Runs several mergeable worker jobs as one worker job: the first job supplies the wrapper's
 * settings and, through canMerge, decides which later jobs join the queue. doRun takes the queued
 * jobs in order, lets each one trim the remaining queue with handleQueuedJobs, runs it, and marks
 * finished every job it removed. Waiting member jobs stay in state MERGED. A reader handler that
 * is canceled stops after its current job and cancels the rest, or flags its wrapper for
 * rescheduling when jobs remain.
 */
package lorlara.tresos.lib2.job;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.job.internal.JobWrapper;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.jobs.Job;

public final class MergedJobHandler extends AbstractWorkerJob implements IWorkerJobListener {

  private IMergeWorkerJob m_firstJob;

  private IMergeWorkerJob m_currentJob;

  private Vector<IMergeWorkerJob> m_jobQueue =
      new Vector<IMergeWorkerJob>();

  public MergedJobHandler(final IMergeWorkerJob pJob) {

    super( pJob.getName(), pJob.isUserJob() );
    pJob.setState( IWorkerJob.STATE.MERGED );
    // Listening to itself lets jobCanceled react to this handler's own cancellation.
    this.addWorkerJobListener( this );

    this.m_firstJob = pJob;
    this.m_jobQueue.add( pJob );

    // The wrapper copies the first job's rule, start time, priority and worker thread, so the
    // handler is queued exactly where the first job would have been.
    final JobWrapper jobWrapper = super.getJobWrapper();
    final JobWrapper firstJobsJobWrapper = this.m_firstJob.getJobWrapper();

    jobWrapper.setRule( firstJobsJobWrapper.getRule() );
    jobWrapper.setJobStartTime( firstJobsJobWrapper.getJobStartTime() );
    jobWrapper.setPriority( firstJobsJobWrapper.getPriority() );
    jobWrapper.setUser( firstJobsJobWrapper.isUser() );
    jobWrapper.setSystem( firstJobsJobWrapper.isSystem() );
    jobWrapper.setWorkerThread( firstJobsJobWrapper.getWorkerThread() );

  }

  @Override
  public OperationStatus doRun() {
    OperationStatus status = OperationStatus.getOkStatus();
    while (this.m_jobQueue.size() > 0) {
      this.m_currentJob = this.m_jobQueue.get( 0 );
      this.m_currentJob.setState( IWorkerJob.STATE.RUNNING );
      this.m_jobQueue.remove( 0 );
      // This snapshot is compared with the queue afterwards; if handleQueuedJobs throws, the queue
      // is restored from it.
      final ArrayList<IMergeWorkerJob> queueBefore =
          new ArrayList<IMergeWorkerJob>( this.m_jobQueue );

      try {
        // The current job may remove jobs it covers: with queue [B, C], A removing B leaves [C],
        // and finishJobs then marks B FINISHED.
        this.m_currentJob.handleQueuedJobs( this.m_jobQueue );
      } catch (final Throwable t) {
        // -- reset jobqueue
        this.m_jobQueue = new Vector<IMergeWorkerJob>( queueBefore );
        // -- catch exception on worker thread
        status.addStatus( JobOperationStatus.ERROR_IN_JOB( this.m_currentJob
            .getName(), t.getClass().getName(), ErrorLog.getMessage( t ) ), t );
      }

      try {
        status.addStatus( this.m_currentJob.doRun() );
      } catch (final Throwable t) {
        // -- catch exception on worker thread
        status.addStatus( JobOperationStatus.ERROR_IN_JOB( this.m_currentJob
            .getName(), t.getClass().getName(), ErrorLog.getMessage( t ) ), t );
      }
      finishJobs( queueBefore, this.m_jobQueue );
      this.m_currentJob.setState( IWorkerJob.STATE.FINISHED );
      this.m_currentJob = null;

      // Writers always drain the whole queue; readers stop after the current job on cancel.
      if( isCanceled() && !isWriter() ) {
        for( final IMergeWorkerJob queuedJob : this.m_jobQueue ) {
          queuedJob.setState( STATE.CANCELED );
        }
        return status;
      }
    }
    return status;
  }

  public final boolean merge(final IMergeWorkerJob pMergeJob) {

    // A job already in the queue counts as merged, so it is never added twice.
    if( this.m_jobQueue.contains( pMergeJob ) ) {
      return true;
    }

    if( !this.m_firstJob.canMerge( pMergeJob ) ) {
      return false;
    }
    this.m_jobQueue.add( pMergeJob );
    pMergeJob.setState( IWorkerJob.STATE.MERGED );
    return true;
  }

  private static void finishJobs(final ArrayList<IMergeWorkerJob> pQueueBefore,
      final Vector<IMergeWorkerJob> pQueueAfter) {
    for( final IMergeWorkerJob jobBefore : pQueueBefore ) {
      if( pQueueAfter.contains( jobBefore ) ) {
        continue;
      }
      jobBefore.setState( IWorkerJob.STATE.FINISHED );
    }
  }

  @Override
  public void jobFinished(final IWorkerJob pJob) {
  }

  @Override
  public void jobStarted(final IWorkerJob pJob) {
  }

  @Override
  public void jobCanceled(final IWorkerJob pJob) {

    if( isWriter() ) {
      return;
    }
    if( this.m_jobQueue.size() == 0 ) {
      return;
    }

    // A handler still waiting will run the remaining queue anyway; otherwise the flag makes the
    // done callback queue it again.
    if( ThreadUtils.getState( this ) == Job.WAITING ) {
      // -- is already waiting to run
      return;
    }

    final JobWrapper jobWrapper = getJobWrapper();
    jobWrapper.setRescheduled( true );
  }

  @Override
  public void jobAboutToEnd(final IWorkerJob pJob) {
  }

  private boolean isWriter() {
    return this.m_firstJob.getJobWrapper().getWorkerThread().isWriter();
  }

  @Override
  public String getName() {
    // The suffix counts jobs still waiting, e.g. "Build(2)".
    return this.m_firstJob.getName() + "(" + this.m_jobQueue.size() + ")";
  }

  public List<IMergeWorkerJob> getMergedJobs() {
    final Vector<IMergeWorkerJob> ret =
        new Vector<IMergeWorkerJob>( this.m_jobQueue );
    if( this.m_currentJob != null ) {
      ret.add( this.m_currentJob );
    }
    return ret;
  }

  @Override
  public long getStartDelay() {
    // At least 100 ms, so later jobs can still merge; a first-job delay of 0 becomes 100.
    return Math.max( this.m_firstJob.getStartDelay(), 100 );
  }

  @Override
  public void setState(final STATE pState) {
    super.setState( pState );
    // State changes made on the handler are mirrored to the first job as well.
    this.m_firstJob.setState( pState );
  }

}
