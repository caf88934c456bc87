/*
 * An action for a table button bar that recomputes its enabled state from the current rows.
 */
package lorlara.tresos.lib2.ui.tree.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;

public interface ITableButtonbarAction<T> extends IAction
{
    public void doUpdateActionState(List<T> rows);
}
