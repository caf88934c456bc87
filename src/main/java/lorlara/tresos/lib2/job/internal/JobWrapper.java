package lorlara.tresos.lib2.job.internal;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.job.IWorkerJob;
import lorlara.tresos.lib2.job.IWorkerJob.STATE;
import lorlara.tresos.lib2.job.ThreadUtils;
import lorlara.tresos.lib2.job.WorkerThread;
import lorlara.tresos.lib2.job.WorkerThread.THREAD;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Wrapper to encapsulate an IWorkerJob into a Job.
 */
public class JobWrapper extends Job implements IJobChangeListener {

	/**
	 * Identity of this thread is what belongsTo compares against. It is also used to compare the
	 * THREAD enum and to decide logging in run().
	 */
	private WorkerThread              m_thread;
	private final IWorkerJob          m_worker;    // worker job
	private OperationStatus           m_status;
	
	/**
	 * While true, run() does not log a failed status, so the caller of joinJob() handles it
	 * through the returned status.
	 */
	private boolean                   m_join = false;              // while join() is running
    private final Object              m_semaphore = new Object (); // join() helper semaphore
    
    private long							             m_startTime = 0;
	private boolean							             m_rescheduleRequested = false;
	
	/**
	 * These threads count as executing this job in isExecutedByCurrentThread(), alongside the
	 * Eclipse job thread. The set is synchronized because threads register and unregister
	 * themselves concurrently.
	 */
	private Set<Thread> s_executingThreads = Collections.synchronizedSet( new HashSet<Thread> () );


	/**
	 * Constructor.
	 */
	public JobWrapper (IWorkerJob job)
	{
		super (job.getName ());
		
		m_worker = job;
		
		// Listening to itself lets done() map the job result to the worker state and running()
		// wake threads waiting in joinJob().
		addJobChangeListener(this);
	}

	/**
	 * @see Job#run
	 */
	@Override
    public IStatus run (IProgressMonitor monitor)
	{
		 // A new status per run. Before the first run, getStatus() returns a fresh OK status
		 // instead.
		 m_status = OperationStatus.getOkStatus ();
		
		try
		{
		  if (ThreadUtils.s_debugThreadAndJobs)
		  {
		    WorkerThread thread = m_worker.getJobWrapper().getWorkerThread ();
		    
		    String name = thread != null ? thread.getName().toString() : "-";
		    
		    ThreadUtils.debug ("->: " + m_worker.getName() + " in " + name);
       
		    if (thread.isWriter()) {
		      ThreadUtils.s_indent += 2;
		    }
		  }
		  
			m_worker.run (monitor,m_status);
			
	    if (ThreadUtils.s_debugThreadAndJobs)
	    {
	      if (m_thread.isWriter()) {
	        ThreadUtils.s_indent -= 2;
	      }
	      
	      ThreadUtils.debug ("<-: " + m_worker.getName());
	    }
			
		} 
		catch (Exception e)
		{
			// Exceptions are recorded in m_status and not rethrown. The outcome is read through
			// getStatus() or joinJob(), not from the job result.
			m_status.addStatus(JobOperationStatus.ERROR_IN_JOB (getName (),e.getClass ().getName (),ErrorLog.getMessage (e)),e);
		}
		catch (Error e)
		{
			m_status.addStatus(JobOperationStatus.ERROR_IN_JOB (getName (),e.getClass ().getName (),ErrorLog.getMessage (e)),e);

			// Errors are recorded, then rethrown.
			throw e;
		}
		finally
		{
			// The status is logged only if no joinJob() is waiting, the thread is not WRITER_SYNC,
			// and the status is not absolutely OK.
			if (!m_join && m_thread.getName () != THREAD.WRITER_SYNC && !m_status.isAbsolutelyOk ())
			{
				ErrorLog.INSTANCE.log (m_status);
			}
		}
		
		// Always OK, even on failure. So in done() only a cancel, or a CANCEL_STATUS result from
		// Eclipse, yields CANCELED.
		return Status.OK_STATUS;
	}

	/**
	 * If this object was started with a job or thread: 
	 *  check if object was executed by given thread 
	 *   
	 * @param jobOrThreadOrEnumOrJobWrapper Thread, worker job, job wrapper or thread enum
	 * @return True if the IWorkerJob object is bound to given Job or if the handle is the job wrapper itself.
	 */
	public boolean belongsTo (Object jobOrThreadOrEnumOrJobWrapper)
	{
		// All checks are by identity. A null or any other type returns false.
		if (jobOrThreadOrEnumOrJobWrapper instanceof WorkerThread)
		{
			return jobOrThreadOrEnumOrJobWrapper == m_thread;
		}
		else if (jobOrThreadOrEnumOrJobWrapper instanceof IWorkerJob)
		{
			return jobOrThreadOrEnumOrJobWrapper == m_worker;
		}
		else if (jobOrThreadOrEnumOrJobWrapper instanceof JobWrapper)
		{
			return jobOrThreadOrEnumOrJobWrapper == this;
		}
		else if (jobOrThreadOrEnumOrJobWrapper instanceof WorkerThread.THREAD)
		{
			return jobOrThreadOrEnumOrJobWrapper == m_thread.getName ();
		}

		return false;		
	}
	
	/**
	 * Return the status that was produced by the job or a status initialised with ok 
	 * in case no job status exists yet.
	 * 
	 * @return The job status.
	 */
	public OperationStatus getStatus ()
	{
	  if (m_status == null) {
	    return OperationStatus.getOkStatus();
	  }

	  return m_status;
	}

	/**
	 * @see Job#join
	 */
    public OperationStatus joinJob ()
	{
		// Set before waiting so a run that ends meanwhile leaves logging to this caller.
		m_join = true;
		
		boolean isUIThread = UI.isCurrentThreadUIThread();

		// wait until state is not created
		if (isUIThread) {
		
		  while (m_worker.getState ()==STATE.CREATED)
		  {
		    UI.sleep (50);
		    
		    if (!UI.isWorkbenchRunning ()) {
		      m_join = false;
		      return getStatus ();
		    };
		  }
		
		} else {
		  
		  while (m_worker.getState ()==STATE.CREATED)
		  {
		    try
		    {
		      synchronized (m_semaphore)  
		      {
		        // A timed wait, because running() only signals the RUNNING transition. Other state
		        // changes are caught by polling every 30 ms.
		        m_semaphore.wait (30);
		      }
		    }
		    catch (InterruptedException ex)
		    {
		      // accepted
		    }
		  }		  
		  
		}
		
		// wait until writer jobs are finished
		if (isUIThread) {

	      do
	      {
	        if (m_worker.getState () != STATE.QUEUED &&
	            m_worker.getState () != STATE.PREQUEUED &&
	            m_worker.getState () != STATE.MERGED) {
	          break;
	        };
	        
	        UI.sleep (50);
	        
            if (!UI.isWorkbenchRunning ()) {
              m_join = false;
              return getStatus ();
            };
	      }
	      while (true);
	      
		} else {

	    while (m_worker.getState ()==STATE.QUEUED || 
               m_worker.getState ()==STATE.PREQUEUED ||
               m_worker.getState ()==STATE.MERGED )
	    {
	      try
	      {
	        synchronized (m_semaphore)  
	        {
	          m_semaphore.wait (30);
	        }
	      }
	      catch (InterruptedException ex)
	      {
	        // accepted
	      }
	    }
	    
		}
		
		// join() running job
		if (isUIThread) {
		
			// don't join this thread, the UI thread must not be blocked
		  while (m_worker.getState ()==STATE.RUNNING)
		  {
		    UI.sleep (50);
		    
		    if (!UI.isWorkbenchRunning ()) {
		      m_join = false;
		      return getStatus ();
		    };
		  }
		  
		} else {
			
			while (m_worker.getState ()==STATE.RUNNING)
			{
				try
				{
					// Join is repeated while the worker still reports RUNNING. Exceptions from
					// join() are logged and the loop retries.
					join ();
				}
				catch (Exception ex)
				{
					ErrorLog.INSTANCE.log (ex);
				}
			}
			
		}
		
		m_join = false;

		return getStatus ();
	}
	
	/**
	 * Obtain worker job.
	 * 
	 * @return IWorkerJob
	 */
	public IWorkerJob getWorkerJob ()
	{
		return m_worker;
	}
	
	/**
	 * Set the worker thread for this worker job.
	 * 
	 * @param thread
	 */
	public void setWorkerThread (WorkerThread thread)
	{
		m_thread = thread;
	}
	
	/**
	 * Return the worker thread for this job.
	 * 
	 * @return The worker thread.
	 */
	public WorkerThread getWorkerThread () 
	{
	  return m_thread;
	}
	
	/**
	 * Marks this JobWrapper as affected by a WorkerJob re-scheduling.
	 * 
	 * @param value true to mark this wrapper as re-scheduled, false to clear the mark.
	 */
	public void setRescheduled (boolean value)
	{
		m_rescheduleRequested = value;
	}
	
	/**
	 * Returns true if this JobWrapper is marked as affected by a re-scheduling.
	 * 
	 * @return the value
	 */
	public boolean isRescheduled ()
	{
		return m_rescheduleRequested;
	}

	/**
	 * @see IJobChangeListener#aboutToRun(IJobChangeEvent)
	 */
	public void aboutToRun (IJobChangeEvent event)
	{
		// nothing to do
	}

    /**
     * @see IJobChangeListener#awake(IJobChangeEvent)
     */
    public void awake (IJobChangeEvent event)
    {
        // nothing to do
    }

    /**
     * @see IJobChangeListener#done(IJobChangeEvent)
     */
    public void done (IJobChangeEvent event)
    {
    	// FINISHED unless the worker was canceled or the job ended with CANCEL_STATUS.
    	if (!m_worker.isCanceled () && event.getResult () != Status.CANCEL_STATUS)
    	{
    		m_worker.setState (STATE.FINISHED);
    	}
    	else
    	{
    		m_worker.setState (STATE.CANCELED);
    	}
    }

    /**
     * @see IJobChangeListener#running(IJobChangeEvent)
     */
    public void running (IJobChangeEvent event)
    {
        synchronized (m_semaphore)  
        {
            // Wakes the non-UI waits in joinJob() so they recheck the worker state.
            m_semaphore.notifyAll ();
        }
    }

    /**
     * @see IJobChangeListener#scheduled(IJobChangeEvent)
     */
    public void scheduled (IJobChangeEvent event)
    {
        // nothing to do
    }

    /**
     * @see IJobChangeListener#sleeping(IJobChangeEvent)
     */
    public void sleeping (IJobChangeEvent event)
    {
        // nothing to do
    }	

	/**
	 * Set the time this job was started to execute
	 * @param millis start time
	 */
	public void setJobStartTime (long millis)
	{
		m_startTime = millis;
	}
	
	/**
	 * Return the start time of this job, 0 if not started executing yet.
	 * 
	 * @return The time the job started executing.
	 */
	public long getJobStartTime ()
	{
		return m_startTime;
	}

    public void registerCurrentThread() {
      s_executingThreads.add( Thread.currentThread() );
    }
    
    public void unregisterCurrentThread() {
      s_executingThreads.remove( Thread.currentThread() );
    }
    
    public boolean isExecutedByCurrentThread() {
      
      Thread currentThread = Thread.currentThread();
      
      // True for the Eclipse thread running this job or any thread registered through
      // registerCurrentThread().
      boolean executedByCurrentThread = getThread() == currentThread || 
                                        s_executingThreads.contains( currentThread );
      
      return executedByCurrentThread;
    }
}
