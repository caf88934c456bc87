package lorlara.tresos.lib2.job.operations;

/**
 * Defines the listener for an undo redo operation.
 */
public interface IUndoRedoOperationListener
{
  /**
   * This method must be called if an undo operation is called.
   *
   * @param operation
   */
  void undoCalled(IOperation operation);
  /**
   * This method must be called if an redo operation is called.
   *
   * @param operation
   */
  void redoCalled(IOperation operation);
}
