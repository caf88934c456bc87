/*
 * Base class for both the move-up and move-down actions of a tree table, with the direction chosen
 * by SWT.UP or SWT.DOWN. The constructor picks the text, tooltip and icons from the direction.
 * doUpdateActionState decides whether every selected row can move that way. Subclasses implement
 * run() and can use getRowIndex and the beforeRowsMoved and afterRowsMoved hooks.
 */
package lorlara.tresos.lib2.ui.tree.actions;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.ui.tree.AbstractTreeTableImpl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

public abstract class AbstractMoveRowAction<T> extends Action implements ITableButtonbarAction<T>
{
    private final AbstractTreeTableImpl<T, ?, ?> m_treetable;

    private final int m_direction;

    public AbstractMoveRowAction(AbstractTreeTableImpl<T, ?, ?> treetable, int direction)
    {
        // The static helpers run before the direction is checked because super() must come first.
        // Any value other than SWT.UP gets the down text and icons, and then the check below
        // throws.
        super(getText(direction), getIcon(direction));
        setToolTipText(getTooltip(direction));
        setDisabledImageDescriptor(getDisabledIcon(direction));
        Assert.isNotNull(treetable);
        if (direction != SWT.UP && direction != SWT.DOWN)
        {
            throw new IllegalArgumentException("Invalid direction " + direction);
        }
        m_treetable = treetable;
        m_direction = direction;
    }

    protected AbstractTreeTableImpl<T, ?, ?> getTreetable()
    {
        return m_treetable;
    }

    protected int getDirection()
    {
        return m_direction;
    }

    /**
     * Enabled only for an enabled, editable table with at least two rows and a non-empty
     * selection, and not when a selected row is already at the edge it would move toward. For
     * example, with rows A, B, C and selection {B, C}, up stays enabled but down is disabled
     * because C is the last row.
     */
    public void doUpdateActionState(java.util.List<T> selectedRows)
    {
        int rowCount = m_treetable.getRowCount();
        boolean enabled = m_treetable.isEnabled() && m_treetable.isEditable() && (rowCount > 1) && (selectedRows.size() > 0);
        if (enabled)
        {
            if (m_direction == SWT.UP)
            {
                T firstRow = m_treetable.getRowAt(0);
                for (T selectedRow : selectedRows)
                {
                    // Rows are compared by identity, not equals(), so only the exact first row
                    // object blocks the move.
                    if (selectedRow == firstRow)
                    {
                        enabled = false;
                        break;
                    }
                }
            }
            else
            {
                T lastRow = m_treetable.getRowAt(rowCount - 1);
                for (T selectedRow : selectedRows)
                {
                    if (selectedRow == lastRow)
                    {
                        enabled = false;
                        break;
                    }
                }
            }
        }
        setEnabled(enabled);
    }

    @Override
    public abstract void run();

    /**
     * Searches the list linearly by identity and returns -1 when the object is not in it; a row
     * that is equal to an entry but not the same object also gives -1.
     */
    protected int getRowIndex(ArrayList<T> rows, T row)
    {
        int i = 0;
        for (T r : rows)
        {
            if (r == row)
            {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Default hooks: beforeRowsMoved allows every move and afterRowsMoved does nothing; subclasses
     * may override either one.
     */
    public boolean beforeRowsMoved(List<T> movedRows)
    {
        return true;
    }

    public void afterRowsMoved(List<T> movedRows)
    {
    }

    /**
     * Any direction other than SWT.UP maps to the down text; the tooltip and icon helpers below
     * follow the same rule.
     */
    private static String getText(int d)
    {
        if (d == SWT.UP)
        {
            return Lib2NLS.ACTION_UP();
        }
        return Lib2NLS.ACTION_DOWN();
    }

    private static String getTooltip(int d)
    {
        if (d == SWT.UP)
        {
            return Lib2NLS.TOOLTIP_TABLE_UP();
        }
        return Lib2NLS.TOOLTIP_TABLE_DOWN();
    }

    private static ImageDescriptor getIcon(int d)
    {
        String iconName = (d == SWT.UP) ? "arrow_up.gif" : "arrow_down.gif";
        return Images.getIconDescriptor(iconName);
    }

    private static ImageDescriptor getDisabledIcon(int d)
    {
        String iconName = (d == SWT.UP) ? "arrow_up_disabled.gif" : "arrow_down_disabled.gif";
        return Images.getIconDescriptor(iconName);
    }
}
