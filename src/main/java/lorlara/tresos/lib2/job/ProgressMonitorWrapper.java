/*
 * Wraps an IProgressMonitor so that nested beginTask/done pairs add up on one progress bar instead
 * of restarting it. Each mutating call is posted through UI.runAsync, and the bookkeeping fields
 * and the wrapped monitor are changed only in that posted code, while isDone and isCanceled read
 * directly. beginTask pushes its work and name onto two parallel stacks, worked takes work from
 * the top entry, and done pops that entry and reports whatever the task left unclaimed.
 */
package lorlara.tresos.lib2.job;

import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProgressMonitorWrapper implements IProgressMonitor {

  private IProgressMonitor m_monitor;

  public ProgressMonitorWrapper(IProgressMonitor monitor) {
    super();
    m_monitor = monitor;
  }
  /**
   * Nesting depth: beginTask calls not yet matched by done; isDone is true at zero or below.
   */
  private int                       m_startedTasks   = 0;

  /**
   * Sum of the known totals of all nested tasks; negative only when the outermost task began with
   * a negative total, which turns off the bookkeeping in worked.
   */
  private int                       m_totalWork      = 0;

  private int                       m_currentWork    = 0;

  /**
   * Work still unreported per open task, innermost on top, kept in step with m_taskNames.
   */
  private Stack<Integer>            m_outstandingWork = new Stack<Integer>();

  private Stack<String>             m_taskNames       = new Stack<String>();

  public boolean isDone()
  {
    return m_startedTasks <= 0;
  }

  public void beginTask(final String name, final int totalWork) {

    UI.runAsync(new IR() {

      @Override
      public void r() throws Exception {
        m_startedTasks++;
        m_outstandingWork.add(totalWork);
        m_taskNames.add(name);
        if (m_startedTasks == 1) {
          // work with absolute numbers
          m_totalWork = totalWork;
          m_currentWork = 0;
        } else {
          if (totalWork <= 0) {
            // unknown number of subwork
            m_monitor.setTaskName(name);
            return;
          } else {
            if (m_totalWork < 0) {
              m_totalWork = totalWork;
            } else
              m_totalWork += totalWork;
          }
        }
        // The monitor is restarted with the grown total and then moved forward to the work already
        // done; tasks of 10 and 5 give beginTask(name, 15) followed by worked(m_currentWork).
        m_monitor.beginTask(name, m_totalWork);
        m_monitor.worked(m_currentWork);
      }
    });

  }

  public void done() {
    UI.runAsync(new IR() {

      @Override
      public void r() throws Exception {
        m_startedTasks--;
        if (m_startedTasks <= 0) {
          m_startedTasks = 0;
          m_outstandingWork.clear();
          m_currentWork = 0;
          m_taskNames.clear();
          m_totalWork = 0;
          m_monitor.done();
        } else {
          if (m_outstandingWork.size() > 0) {
            // The finishing task's leftover is reported, so the bar reaches the combined total.
            // Example: an inner task of 5 that got worked(3) leaves 2, reported here, so current
            // work becomes 5.
            Integer outstanding = m_outstandingWork.pop();
            if (outstanding > 0) {
              m_monitor.worked(outstanding);
              m_currentWork += outstanding;
            }
          }
          if (m_taskNames.size() > 1) {
            // remove own task name
            m_taskNames.pop();
            // Restores the parent task's name; subTask("") then clears the sub-task label.
            m_monitor.setTaskName(m_taskNames.lastElement());
          }
          m_monitor.subTask("");
        }
      }
    });

  }

  public void internalWorked(final double work) {
    UI.runAsync(new IR() {

      @Override
      public void r() throws Exception {
        m_monitor.internalWorked(work);
        
      }
    });
  }

  public boolean isCanceled() {
    return m_monitor.isCanceled();
  }

  public void setCanceled(final boolean value) {

    // Both values are forwarded. Only cancellation also resets all bookkeeping.
    UI.runAsync(new IR() {

      @Override
      public void r() throws Exception {
        m_monitor.setCanceled(value);
        if (!value) {
          return;
        }
        m_startedTasks = 0;
        m_currentWork = 0;
        m_taskNames.clear();
        m_outstandingWork.clear();
        m_totalWork = 0;
      }
    });
    

  }

  public void setTaskName(final String name) {
    UI.runAsync(new IR() {

      @Override
      public void r() throws Exception {
        m_monitor.setTaskName(name);
      }
    });
    

  }

  public void subTask(final String name) {
    UI.runAsync(new IR() {

      @Override
      public void r() throws Exception {
        m_monitor.subTask(name);
      }
    });
    

  }

  public void worked(final int todo) {
    UI.runAsync(new IR() {

      @Override
      public void r() throws Exception {
        int work = todo;
        if (m_totalWork < 0) {
          // no bookkeeping if percent is not possible
        } else {
          int outstanding;
          if (m_outstandingWork.size() > 0) {
            outstanding = m_outstandingWork.pop();
            // Clamp so a task never reports more than it has left: worked(8) with 5 outstanding
            // reports 5 and leaves 0.
            if (work > outstanding)
              work = outstanding;
            m_outstandingWork.add(outstanding - work);
          }
          m_currentWork += work;
        }

        m_monitor.worked(work);
      }
    });
    

  }

}
