package lorlara.tresos.lib2.job.operations;

import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The IOperation defines the methods that any operation must implement in
 * order to perform the operation, undo the operation, or redo the operation.
 * A IOperation implementation should implement doExecute to do the real work
 * while doUndo and doRedo is used to reverse the work.
 */
public interface IOperation
{
  /**
   * Handles the "real work" of the operation.  
   * 
   * @param progressMonitor the progress monitor which can be used to observe the current progress of long running operation like loading of projects and such.
   * @param operationStatus the status which is used to return the result
   *
   */
  void doExecute(IProgressMonitor progressMonitor,OperationStatus operationStatus);
  /**
   * Redoes the work that was reversed by doUndo.
   * 
   * @param progressMonitor the progress monitor which can be used to observe the current progress of long running operation like loading of projects and such.
   * @param operationStatus the status which is used to return the result
   * 
   */
  void doRedo(IProgressMonitor progressMonitor,OperationStatus operationStatus);
  /**
   * Reverses the work done by doExecute.
   * 
   * 
   * @param progressMonitor the progress monitor which can be used to observe the current progress of long running operation like loading of projects and such.
   * @param operationStatus the status which is used to return the result
   */
  void doUndo(IProgressMonitor progressMonitor, OperationStatus operationStatus);
  /**
   * Set the executor for this operation.
   * 
   * @param executor
   */
  void setExecutor(IOperationExecutor executor);

  /**
   * Return the undo/redo listener of this operation.
   *
   * @return the listener
   */
  IUndoRedoOperationListener getUndoRedoListener();
}
