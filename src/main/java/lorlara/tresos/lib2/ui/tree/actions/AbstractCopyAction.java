/*
 * Base class for a duplicate action on a tree table, shown with the copy icons, whose run() is
 * left to subclasses. It is enabled only when the table is enabled and editable and at least one
 * row is selected.
 */
package lorlara.tresos.lib2.ui.tree.actions;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.ui.tree.AbstractTreeTableImpl;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;

public abstract class AbstractCopyAction<T> extends Action implements ITableButtonbarAction<T>
{
    private final AbstractTreeTableImpl<T, ?, ?> m_treetable;

    public AbstractCopyAction(AbstractTreeTableImpl<T, ?, ?> treetable)
    {
        super(Lib2NLS.ACTION_DUPLICATE(), Images.getIconDescriptor("copy.gif"));
        setDisabledImageDescriptor(Images.getIconDescriptor("copy_disabled.gif"));
        setToolTipText(Lib2NLS.TOOLTIP_TABLE_DUPLICATE());

        Assert.isNotNull(treetable);
        m_treetable = treetable;
    }

    protected AbstractTreeTableImpl<T, ?, ?> getTreetable()
    {
        return m_treetable;
    }

    /**
     * selectedRows must not be null; an empty list disables the action.
     */
    public void doUpdateActionState(java.util.List<T> selectedRows)
    {
        boolean enabled = m_treetable.isEnabled() && m_treetable.isEditable() && (selectedRows.size() > 0);
        setEnabled(enabled);
    }

    @Override
    public abstract void run();
}
