/*
 * Base class for an add action on a tree table's button bar. It sets the label, icons and tooltip,
 * can bind the Insert key, and enables itself whenever the table is enabled and editable, whatever
 * the selection. Subclasses supply run(), which does the actual adding.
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

public abstract class AbstractAddAction<T> extends Action implements ITableButtonbarAction<T>
{
    private final AbstractTreeTableImpl<T, ?, ?> m_treetable;

    public AbstractAddAction(AbstractTreeTableImpl<T, ?, ?> treetable, boolean addKeySupport)
    {
        super(Lib2NLS.ACTION_ADD(), Images.getIconDescriptor("add.gif"));
        setDisabledImageDescriptor(Images.getIconDescriptor("add_disabled.gif"));
        setToolTipText(Lib2NLS.TOOLTIP_TABLE_ADD());

        Assert.isNotNull(treetable);
        m_treetable = treetable;

        // The listener acts on key release and only for Insert with no modifier held; for example,
        // Shift+Insert has a non-zero stateMask and is ignored. It also does nothing while the
        // action is disabled, so the key follows the same state as the button.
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
                        if ((e.keyCode == SWT.INSERT) && (e.stateMask == 0))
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

    /**
     * The selection is ignored because adding does not need a selected row.
     */
    public void doUpdateActionState(java.util.List<T> selectedRows)
    {
        setEnabled(m_treetable.isEnabled() && m_treetable.isEditable());
    }

    public abstract void run();
}
