/*
 * Removes the selected rows of a tree table and then moves the selection to a neighbouring row. It
 * can bind the Delete key and enables itself for an enabled, editable table that has a selection.
 * beforeRowsRemoved can veto the removal and afterRowsRemoved runs after it.
 */
package lorlara.tresos.lib2.ui.tree.actions;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.ui.tree.AbstractTreeTableImpl;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class RemoveAction<T> extends Action implements ITableButtonbarAction<T>
{
    private final AbstractTreeTableImpl<T, ?, ?> m_treetable;

    public RemoveAction(AbstractTreeTableImpl<T, ?, ?> treetable, boolean addKeySupport)
    {
        super(Lib2NLS.ACTION_REMOVE(), Images.getIconDescriptor("delete.gif"));
        setToolTipText(Lib2NLS.TOOLTIP_TABLE_REMOVE());
        setDisabledImageDescriptor(Images.getIconDescriptor("delete_disabled.gif"));

        Assert.isNotNull(treetable);
        m_treetable = treetable;

        if (addKeySupport)
        {
            m_treetable.addKeyListener(new KeyAdapter()
                {
                    @Override
                    public void keyReleased(KeyEvent e)
                    {
                        if (!isEnabled())
                        {
                            return;
                        }
                        // Checks e.character against SWT.DEL rather than keyCode, on key release
                        // and only with no modifier held.
                        if ((e.character == SWT.DEL) && (e.stateMask == 0))
                        {
                            run();
                        }
                    }
                });
        }
    }

    protected AbstractTreeTableImpl<T, ?, ?> getTreetable()
    {
        return m_treetable;
    }

    public void doUpdateActionState(java.util.List<T> selectedRows)
    {
        boolean enabled = m_treetable.isEnabled() && m_treetable.isEditable() && (selectedRows.size() > 0);
        setEnabled(enabled);
    }

    @Override
    public void run()
    {
        // The index of the last entry in the selection list is taken before removal, while that
        // row is still in the table. A non-empty selection is required; doUpdateActionState and
        // the key listener's isEnabled check provide it.
        List<T> selectedRows = m_treetable.getSelectedRows();
        int lastDeletedIdx = m_treetable.getRowIndex(selectedRows.get(selectedRows.size() - 1));
        // If the hook returns false, nothing is removed and the selection is left as it was.
        if (!beforeRowsRemoved(selectedRows))
        {
            return;
        }
        m_treetable.removeRows(selectedRows);
        afterRowsRemoved(selectedRows);

        // select the next item in the list (or the previous one if the last was removed)
        List<T> rows = m_treetable.getRows();
        int rowSize = rows.size();
        if (rowSize > 0)
        {
            if (lastDeletedIdx >= rowSize)
            {
                lastDeletedIdx = rowSize - 1;
            }
            m_treetable.setSelectedRow(rows.get(lastDeletedIdx));
        }
    }

    /**
     * Default hooks: beforeRowsRemoved allows every removal and afterRowsRemoved does nothing;
     * subclasses may override either one.
     */
    public boolean beforeRowsRemoved(List<T> removedRows)
    {
        return true;
    }

    public void afterRowsRemoved(List<T> removedRows)
    {
    }
}
