package lorlara.tresos.lib2.job;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.job.internal.JobWrapper;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Central scheduler that holds worker jobs in its own waiting queues and hands them to the Eclipse
 * job manager. Writers run alone; readers run at most one per reader thread. It also receives
 * their done() callbacks. All queue state is guarded by SEMAPHORE.
 */
class JobManager extends JobChangeAdapter {

  /**
   * Orders by priority first, then by earlier start time.
   */
  private static final Comparator<JobWrapper> s_COMP = new Comparator<JobWrapper>() {

    @Override
    public int compare(JobWrapper o1,
        JobWrapper o2) {
      if (o1 == o2) {
        return 0;
      }
      // -- compare priority
      final int o1prio = o1.getPriority();
      final int o2prio = o2.getPriority();
      if (o1prio < o2prio) {
        return -1;
      }
      if (o1prio > o2prio) {
        return 1;
      }
      // -- compare jobStartTime
      final long o1time = o1.getJobStartTime();
      final long o2time = o2.getJobStartTime();
      if (o1time < o2time) {
        return -1;
      }
      if (o1time > o2time) {
        return 1;
      }
      // -- arbitrary return...
      return -1;
    }
  };

  private static final JobManager INSTANCE = new JobManager();

  private static LinkedHashSet<JobWrapper> s_waitingWriterQueue =
      new LinkedHashSet<JobWrapper>();

  private static LinkedHashSet<JobWrapper> s_scheduledWriterQueue =
      new LinkedHashSet<JobWrapper>();

  /**
   * One waiting set per WorkerThread.THREAD value, filled in the static block, so get() returns a
   * set for every thread value.
   */
  private static HashMap<WorkerThread.THREAD, LinkedHashSet<JobWrapper>> s_waitingReaderQueue =
      new HashMap<WorkerThread.THREAD, LinkedHashSet<JobWrapper>>();

  /**
   * At most one scheduled reader per thread; a missing key means that thread is free.
   */
  private static HashMap<WorkerThread.THREAD, JobWrapper> s_scheduledReaderQueue =
      new HashMap<WorkerThread.THREAD, JobWrapper>();

  private static Job s_rescheduling_job;

  static {
    for (WorkerThread.THREAD o : WorkerThread.THREAD.values()) {
      s_waitingReaderQueue.put(o, new LinkedHashSet<JobWrapper>());
    }
    // System job that calls queue(null), which only reruns scheduleJobs. rescheduleManager times
    // it to the earliest waiting start time.
    s_rescheduling_job = new Job("tresos Studio JobManager") {

      @Override
      protected IStatus run(IProgressMonitor pMonitor) {
        JobManager.queue(null);
        return Status.OK_STATUS;
      }
    };
    s_rescheduling_job.setUser(false);
    s_rescheduling_job.setSystem(true);
    s_rescheduling_job.setPriority(Job.INTERACTIVE);
  }

  private JobManager() {
    // -- avoid instantiation
  }

  /**
   * Wrappers of callers blocked in runEclipseThreadAsSyncWriter, in arrival order.
   */
  private static LinkedHashSet<JobWrapper> s_foreignThreadQueue =
      new LinkedHashSet<JobWrapper>();

  /**
   * Thread that currently holds the synchronous writer turn; null when nobody holds it.
   */
  private static Thread s_foreignThread = null;

  private static final Object SEMAPHORE = new Object();

  /**
   * Jobs that scheduleJobs took for running, and the delay for the rescheduling job (-1: none).
   * startPlanned() hands them to the Eclipse job manager once SEMAPHORE is released.
   */
  private static final List<Job> s_plannedJobs = new ArrayList<Job>();

  private static long s_plannedDelay = -1;

  /**
   * register IWorkerJob to Eclipse Job Manager. If it is not possible to
   * schedule it immediately add it to an internal job queue.
   */
  static void queue(JobWrapper pWrapper) {
    // queue(null) skips the enqueue part and only re-evaluates scheduling.
    synchronized (SEMAPHORE) {
      if (pWrapper != null) {
        IWorkerJob workerJob = pWrapper.getWorkerJob();

        IWorkerJob.STATE state = workerJob.getState();

        // A job already queued or running is not queued twice. The flag makes done() queue it
        // again after it ends.
        if (state == IWorkerJob.STATE.QUEUED || state == IWorkerJob.STATE.RUNNING) {
          // -- set RESCHEDULED_FLAG
          pWrapper.setRescheduled(true);
        } else {
          // Start time is absolute, e.g. now 1000 ms plus delay 250 gives 1250.
          long jobStartTime = System.currentTimeMillis() + workerJob.getStartDelay();
          pWrapper.setJobStartTime(jobStartTime);
          if( pWrapper.getWorkerThread().isReader() ) {
            // First try to fold the job into a waiting handler of the same reader thread. If that
            // succeeds, nothing new is queued.
            if (!mergeJob( s_waitingReaderQueue.get( pWrapper.getWorkerThread().getName() ), pWrapper )) {
              if (workerJob instanceof IMergeWorkerJob) {
                // Otherwise a mergeable job gets a new handler so later jobs can join it. The
                // handler's delay of at least 100 ms sets the start time, and setState on the
                // handler also reaches the first job.
                MergedJobHandler mergeJob = new MergedJobHandler( (IMergeWorkerJob) workerJob );
                pWrapper = mergeJob.getJobWrapper();
                workerJob = pWrapper.getWorkerJob();
                jobStartTime = System.currentTimeMillis() + workerJob.getStartDelay();
                pWrapper.setJobStartTime( jobStartTime );
              }
              s_waitingReaderQueue.get( pWrapper.getWorkerThread().getName() ).add( pWrapper );
              workerJob.setState( IWorkerJob.STATE.PREQUEUED );
            }
          } else {
            // A sync writer is never merged: its caller joins its own wrapper for its status.
            boolean sync = pWrapper.getWorkerThread().getName() == WorkerThread.THREAD.WRITER_SYNC;
            if (sync || !mergeJob( s_waitingWriterQueue, pWrapper )) {
              if (!sync && workerJob instanceof IMergeWorkerJob) {
                MergedJobHandler mergeJob = new MergedJobHandler( (IMergeWorkerJob) workerJob );
                pWrapper = mergeJob.getJobWrapper();
                workerJob = pWrapper.getWorkerJob();
                jobStartTime = System.currentTimeMillis() + workerJob.getStartDelay();
                pWrapper.setJobStartTime( jobStartTime );
              }
              s_waitingWriterQueue.add( pWrapper );
              workerJob.setState( IWorkerJob.STATE.PREQUEUED );
            }
          }
        }
      }
      // Runs on every call, so queue(null) serves as a plain scheduling trigger.
      scheduleJobs();
    }
    startPlanned();
  }

  /**
   * Schedules the jobs scheduleJobs planned. Not while SEMAPHORE is held: Job.schedule() waits
   * for the delivery of the job's events, and a done() being delivered on a worker thread waits
   * for SEMAPHORE. A caller that holds SEMAPHORE leaves them to its outermost caller.
   */
  private static void startPlanned() {
    if (Thread.holdsLock( SEMAPHORE )) {
      return;
    }
    final List<Job> jobs;
    final long delay;
    synchronized (SEMAPHORE) {
      jobs = new ArrayList<Job>( s_plannedJobs );
      s_plannedJobs.clear();
      delay = s_plannedDelay;
      s_plannedDelay = -1;
    }
    for (final Job job : jobs) {
      job.schedule( 0 );
    }
    if (delay >= 0) {
      s_rescheduling_job.schedule( delay );
    }
  }

  /**
   * True when the job was absorbed by a handler in the waiting queue, or was already in one. False
   * for null input, jobs that are not mergeable, or when no handler accepts the job.
   */
  private static boolean mergeJob(final Set<JobWrapper> pQueue,
      final JobWrapper pWrapper) {
    if (pWrapper == null || pQueue == null) {
      return false;
    }
    if (!( pWrapper.getWorkerJob() instanceof IMergeWorkerJob )) {
      return false;
    }

    for (final JobWrapper queuedWrapper : pQueue) {
      final IWorkerJob queuedJob = queuedWrapper.getWorkerJob();

      // handle MergeWorkerJobs
      if (!( queuedJob instanceof MergedJobHandler )) {
        continue;
      }

      final MergedJobHandler mergeJob = (MergedJobHandler) queuedJob;
      if (mergeJob.merge( (IMergeWorkerJob) pWrapper.getWorkerJob() )) {
        return true;
      }
    }
    return false;
  }

  /**
   * Caller holds SEMAPHORE and calls startPlanned() after releasing it. A waiting writer blocks
   * new readers and starts only after all scheduled readers finish. Readers start only while no
   * writer is scheduled.
   */
  private static void scheduleJobs() {
    if (s_waitingWriterQueue.size() > 0) {
      if (getScheduledJobCount( true, false ) > 0) {
        return;
      }
      if (s_scheduledWriterQueue.isEmpty()) {
        // -- only one writer job at a time
        scheduleNextWriter();
      }
    } else {
      if (s_scheduledWriterQueue.isEmpty()) {
        // -- multiple readers possible
        scheduleReaderJobs();
      }
    }
    // -- plan next run
    rescheduleManager();
  }

  /**
   * While any job is scheduled, done() triggers the next pass, so no timer is set. Otherwise the
   * timer fires at the earliest waiting start time: now 1000, earliest 1400 gives schedule(400).
   * Empty queues leave the delay at Long.MAX_VALUE, so nothing is planned. Overdue jobs are
   * clamped to 0.
   */
  private static void rescheduleManager() {
    if (getScheduledJobCount( true, true ) > 0) {
      // -- wait for jobChanged callback
      return;
    }

    final long time = System.currentTimeMillis();

    long delay = Long.MAX_VALUE;
    // -- sensing reader jobs
    for (final LinkedHashSet<JobWrapper> waitingQueue : s_waitingReaderQueue.values()) {
      for (final JobWrapper waiting : waitingQueue) {
        delay = Math.min( delay, waiting.getJobStartTime() - time );
        // Cannot get lower than "immediately", so stop searching.
        if (delay <= 0) {
          break;
        }
      }
      if (delay <= 0) {
        break;
      }
    }
    // -- sensing writer jobs
    for (final JobWrapper waiting : s_waitingWriterQueue) {
      delay = Math.min( delay, waiting.getJobStartTime() - time );
      if (delay <= 0) {
        break;
      }
    }
    // -- planing next job
    if (delay == Long.MAX_VALUE) {
      return;
    }
    if (delay < 0) {
      delay = 0;
    }
    s_plannedDelay = delay;
  }

  /**
   * Iterates a copy because the set is changed in the loop. Starts the first writer in insertion
   * order whose start time has passed; writers with later start times stay waiting.
   */
  private static void scheduleNextWriter() {
    final long time = System.currentTimeMillis();
    for (final JobWrapper waiting : new ArrayList<JobWrapper>( s_waitingWriterQueue )) {
      if (waiting.getJobStartTime() > time) {
        continue;
      }
      s_waitingWriterQueue.remove( waiting );
      s_scheduledWriterQueue.add( waiting );
      // Listener is added before schedule so the done callback cannot be missed.
      waiting.addJobChangeListener( INSTANCE );
      waiting.getWorkerJob().setState( IWorkerJob.STATE.QUEUED );
      // -- this is not generating job.setChanged event
      s_plannedJobs.add( waiting );
      // -- only one writer per time
      break;
    }
  }

  /**
   * Threads are independent, so readers of different threads may run together.
   */
  private static void scheduleReaderJobs() {
    final long time = System.currentTimeMillis();

    for (final WorkerThread.THREAD thread : WorkerThread.THREAD.values()) {
      if (s_scheduledReaderQueue.get( thread ) != null) {
        // -- this thread already has a scheduled reader
        continue;
      }
      final Set<JobWrapper> waitingQueue = s_waitingReaderQueue.get( thread );
      for (final JobWrapper waiting : new ArrayList<JobWrapper>( waitingQueue )) {
        if (waiting.getJobStartTime() > time) {
          continue;
        }
        waitingQueue.remove( waiting );
        s_scheduledReaderQueue.put( thread, waiting );
        waiting.addJobChangeListener( INSTANCE );
        waiting.getWorkerJob().setState( IWorkerJob.STATE.QUEUED );
        // -- this is not generating job.setChanged event
        s_plannedJobs.add( waiting );
        // -- for each thread one reader per time
        break;
      }
    }
  }

  private static int getScheduledJobCount(final boolean pCountReader,
      final boolean pCountWriter) {
    int ret = 0;
    if (pCountReader) {
      ret += s_scheduledReaderQueue.size();
    }
    if (pCountWriter) {
      ret += s_scheduledWriterQueue.size();
    }
    return ret;
  }

  @Override
  public void done(IJobChangeEvent pEvent) {

    synchronized (SEMAPHORE) {
      // Frees the slot of the finished job: reader slots are keyed by thread, writer slots by
      // wrapper.
      final JobWrapper doneJob = (JobWrapper) pEvent.getJob();
      if (doneJob == null) {
        return;
      }

      final WorkerThread workerThread = doneJob.getWorkerThread();
      if (workerThread.isReader()) {
        s_scheduledReaderQueue.remove( workerThread.getName() );
      } else {
        s_scheduledWriterQueue.remove( doneJob );
      }

      // Serves a queue() request that arrived while this job was queued or running; it is queued
      // again with a fresh start time.
      if (doneJob.isRescheduled()) {
        doneJob.setRescheduled( false );
        queue( doneJob );
      }
      scheduleJobs();
    }
    startPlanned();
  }

  /**
   * find the instance of the given worker job
   *
   * @return the jobwrapper or null
   */
  @SuppressWarnings( "unchecked" )
  public static JobWrapper find(final IWorkerJob pWorkerJob) {
    // Returns the first match: jobs known to Eclipse first, then the internal queues, including
    // jobs merged into a handler.
    synchronized (SEMAPHORE) {
      // -- search in JobManager datastructure
      final IJobManager jobManager = Job.getJobManager();
      for (final Job queuedJob : jobManager.find( pWorkerJob )) {
        if (queuedJob instanceof JobWrapper) {
          return (JobWrapper) queuedJob;
        }
      }
      // -- workaround for Eclipse Job Manager
      // -- looking for jobs not yet inserted into the JobManager
      for (final JobWrapper jobWrapper : getAllJobs()) {
        if (jobWrapper.getWorkerJob() == pWorkerJob) {
          return jobWrapper;
        }
      }
      return null;
    }
  }

  /**
   * list all queued and running {@link JobWrapper} instances
   */
  @SuppressWarnings( "unchecked" )
  public static List<JobWrapper> find() {
    synchronized (SEMAPHORE) {
      final Vector<JobWrapper> ret = new Vector<JobWrapper>();
      {
        // -- search in JobManager datastructure
        final IJobManager jobManager = Job.getJobManager();
        for (final Job queuedJob : jobManager.find( null )) {
          if (queuedJob instanceof JobWrapper) {
            ret.add( (JobWrapper) queuedJob );
          }
        }
      }
      {
        // -- workaround for Eclipse Job Manager: looking for jobs not yet
        // inserted into the JobManager
        for (final JobWrapper jobWrapper : getAllJobs()) {
          if (!ret.contains( jobWrapper )) {
            ret.add( jobWrapper );
          }
        }
      }
      return ret;
    }
  }

  /**
   * list all {@link JobWrapper} of the given {@link WorkerThread}
   */
  @SuppressWarnings( "unchecked" )
  public static List<JobWrapper> find(final WorkerThread thread) {
    synchronized (SEMAPHORE) {
      final Vector<JobWrapper> ret = new Vector<JobWrapper>();
      {
        // -- search in JobManager datastructure
        final IJobManager jobManager = Job.getJobManager();
        for (final Job queuedJob : jobManager.find( thread )) {
          if (queuedJob instanceof JobWrapper) {
            ret.add( (JobWrapper) queuedJob );
          }
        }
      }
      {
        // -- workaround for Eclipse Job Manager
        // -- looking for jobs not yet inserted into the JobManager
        for (final JobWrapper jobWrapper : getAllJobs()) {
          if (jobWrapper.getWorkerThread() == thread && !ret.contains( jobWrapper )) {
            ret.add( jobWrapper );
          }
        }
      }
      return ret;
    }
  }

  @SuppressWarnings( "unchecked" )
  private static List<JobWrapper> getAllJobs() {
    // Caller holds SEMAPHORE. Iterating over a copy allows appending the wrappers of merged child
    // jobs, including the one currently running. Null children are skipped.
    final Vector<JobWrapper> ret = new Vector<JobWrapper>();

    ret.addAll( s_scheduledReaderQueue.values() );
    for( Set<JobWrapper> set : s_waitingReaderQueue.values() ) {
      ret.addAll( set );
    }
    ret.addAll( s_scheduledWriterQueue );
    ret.addAll( s_waitingWriterQueue );
    ret.addAll( s_foreignThreadQueue );
    for (JobWrapper wrapper : new ArrayList<JobWrapper>( ret )) {
      if (wrapper.getWorkerJob() instanceof MergedJobHandler) {
        for (IWorkerJob childJob : ( (MergedJobHandler) wrapper.getWorkerJob() ).getMergedJobs()) {
          if (childJob == null) {
            continue;
          }
          ret.add( childJob.getJobWrapper() );
        }
      }
    }
    return ret;
  }

  /**
   * Removes only jobs not yet scheduled; a running job returns false with its state unchanged.
   * The state becomes CANCELED only when a queue held the job, which the result tells.
   */
  public static boolean cancelWaiting(final IWorkerJob pWorkerJob) {
    synchronized (SEMAPHORE) {
      if (ThreadUtils.getState( pWorkerJob ) == Job.RUNNING) {
        return false;
      }
      boolean canceled = false;
      for (final Set<JobWrapper> queue : s_waitingReaderQueue.values()) {
        for (final JobWrapper wrapper : new ArrayList<JobWrapper>( queue )) {
          if (wrapper.getWorkerJob() != pWorkerJob) {
            continue;
          }
          if (queue.remove( wrapper )) {
            if (ThreadUtils.s_debugThreadAndJobs) {
              ThreadUtils.debug( "Cancel waiting job: " + pWorkerJob.getName() );
            }
            canceled = true;
          }
        }
      }
      final ArrayList<JobWrapper> list = new ArrayList<JobWrapper>( s_waitingWriterQueue );
      list.addAll( s_foreignThreadQueue );
      for (final JobWrapper wrapper : list) {
        if (wrapper.getWorkerJob() != pWorkerJob) {
          continue;
        }
        if (!s_waitingWriterQueue.remove( wrapper )) {
          if (!s_foreignThreadQueue.remove( wrapper )) {
            continue;
          }
        }
        // Releases the turn when its holder is canceled, so the next caller in the queue can claim
        // it.
        if (s_foreignThread == wrapper.getThread()) {
          s_foreignThread = null;
        }
        if (ThreadUtils.s_debugThreadAndJobs) {
          ThreadUtils.debug( "Cancel waiting job: " + pWorkerJob.getName() );
        }
        canceled = true;
      }

      if (canceled) {
        pWorkerJob.setState( IWorkerJob.STATE.CANCELED );
      }
      return canceled;
    }
  }

  /**
   * Runs the job on the calling thread as a WRITER_SYNC writer. Callers wait in arrival order; the
   * head claims the turn, then waits until no job of another thread is scheduled. It polls every
   * 100 ms without holding the lock, and an interrupt does not end the wait.
   */
  public static void runEclipseThreadAsSyncWriter(final IWorkerJob pWorkerJob,
      OperationStatus status) {
    final JobWrapper wrapper = pWorkerJob.getJobWrapper();
    final Thread currentThread = Thread.currentThread();
    boolean hasSetForeignThread = false;
    boolean wasInterrupted = false;
    try {
      // -- register this job in run waiting queue
      synchronized (SEMAPHORE) {
        pWorkerJob.setState( IWorkerJob.STATE.PREQUEUED );
        wrapper.setWorkerThread( WorkerThread.getWorkerThread( WorkerThread.THREAD.WRITER_SYNC ) );
        // -- for jobs from foreign thread (eclipse, ...)
        s_foreignThreadQueue.add( wrapper );
      }
      // -- waiting for turn
      while (true) {
        synchronized (SEMAPHORE) {
          if (!s_foreignThreadQueue.contains( wrapper )) {
            // -- canceled while waiting for turn
            return;
          }
          if (s_foreignThread == null) {
            // Only the head of the queue may claim the turn, which keeps arrival order.
            if (s_foreignThreadQueue.iterator().next() == wrapper) {
              s_foreignThread = currentThread;
              hasSetForeignThread = true;
            }
          }
          if (s_foreignThread == currentThread) {
            if (getRunningJobCountOfOtherThread() == 0) {
              s_foreignThreadQueue.remove( wrapper );
              // Counted as a scheduled writer while it runs, so scheduleJobs starts nothing else
              // meanwhile.
              s_scheduledWriterQueue.add( wrapper );
              break;
            }
          }
        }
        try {
          Thread.sleep( 100 );
        } catch (final InterruptedException e) {
          // -- keep waiting for turn
          wasInterrupted = true;
        }
      }
      // -- running job in eclipse thread
      try {
        pWorkerJob.run( new NullProgressMonitor(), status );
      } catch (final Exception e) {
        // -- OperationStatus should not get exception => but it happens
        ErrorLog.INSTANCE.log( e );
      } finally {
        // Frees the writer slot even on exception; a CANCELED state is kept.
        synchronized (SEMAPHORE) {
          s_scheduledWriterQueue.remove( wrapper );
          if (pWorkerJob.getState() != IWorkerJob.STATE.CANCELED) {
            pWorkerJob.setState( IWorkerJob.STATE.FINISHED );
          }
        }
      }
    } finally {
      // The turn is released only if this call claimed it. Scheduling then resumes for jobs held
      // back meanwhile.
      synchronized (SEMAPHORE) {
        if (hasSetForeignThread) {
          if (s_foreignThread == currentThread) {
            s_foreignThread = null;
          }
        }
        scheduleJobs();
      }
      startPlanned();
      if (wasInterrupted) {
        currentThread.interrupt();
      }
    }
  }

  /**
   * Counts scheduled jobs that still block this thread; zero lets the sync writer run. Jobs of the
   * current thread are excluded. So are waiting wrappers whose rule conflicts with a job running
   * on this thread, because they cannot start before that job releases its rule, and waiting for
   * them would never end.
   */
  private static int getRunningJobCountOfOtherThread() {
    final Vector<JobWrapper> scheduledJobs =
        new Vector<JobWrapper>( s_scheduledWriterQueue );
    scheduledJobs.addAll( s_scheduledReaderQueue.values() );

    // -- running jobs of current thread
    // -- can run with other lock
    final Set<Job> currentJobs = getRunningJobsOfCurrentThread();
    // -- the running reading jobs just waiting for nested job
    for (final Job eclipseJob : Job.getJobManager().find( null )) {
      if (eclipseJob.getState() != Job.WAITING) {
        continue;
      }
      if (!( eclipseJob instanceof JobWrapper )) {
        continue;
      }
      if (currentJobs.contains( eclipseJob )) {
        continue;
      }
      if (eclipseJob.getRule() == null) {
        continue;
      }
      for (final Job runningJob : currentJobs) {
        if (runningJob.getRule() == null) {
          continue;
        }
        if (runningJob.getRule().isConflicting( eclipseJob.getRule() )) {
          scheduledJobs.remove( eclipseJob );
        }
      }
    }
    final Thread currentThread = Thread.currentThread();
    // -- remove the jobs of this thread
    for (final JobWrapper wrapper : new ArrayList<JobWrapper>( scheduledJobs )) {
      if (wrapper.getThread() == currentThread) {
        scheduledJobs.remove( wrapper );
      }
    }
    return scheduledJobs.size();
  }

  @SuppressWarnings( "unchecked" )
  private static Set<Job> getRunningJobsOfCurrentThread() {
    final LinkedHashSet<Job> jobs = new LinkedHashSet<Job>();

    final Job currentJob = Job.getJobManager().currentJob();
    if (currentJob != null) {
      jobs.add( currentJob );
    }
    final Thread currentThread = Thread.currentThread();
    for (final Job runningJob : Job.getJobManager().find( null )) {
      if (runningJob.getState() != Job.RUNNING) {
        continue;
      }
      if (runningJob.getThread() == currentThread) {
        jobs.add( runningJob );
      }
    }
    return jobs;
  }

}
