package lorlara.tresos.lib2.job.operations;

import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.commands.operations.IUndoContext;

/**
 * Defines the interface for executing IOperation objects.
 */
public interface IOperationExecutor
{
	/**
	 * Execute an operation.
	 * 
	 * @param operation
	 * @param status The status of the operation
	 */
	void execute(IOperation operation,OperationStatus status);
	
	/**
	 * Returns true if undo/redo is allowed.
	 * @return  true if undo/redo is allowed
	 */
	boolean isUndoRedoAllowed();
	
	/**
	 * Get the used context.
	 *
	 * @return the context
	 */
	IUndoContext getUndoContext();
}
