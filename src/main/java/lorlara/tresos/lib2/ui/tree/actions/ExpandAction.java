/*
 * Expands each selected row of an SWT tree when run, with the work passed to UI.run. The action
 * has an icon but no text. It is enabled whenever the selection given to doUpdateActionState is
 * non-empty, without checking whether the tree is enabled or editable.
 */
package lorlara.tresos.lib2.ui.tree.actions;

import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.ui.tree.SWTTreeImpl;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.List;

import org.eclipse.jface.action.Action;

public class ExpandAction<T> extends Action implements ITableButtonbarAction<T>
{
    private SWTTreeImpl<T> m_tree;

    public ExpandAction(SWTTreeImpl<T> tree)
    {
        m_tree = tree;
        setImageDescriptor(Images.getIconDescriptor("expandall.gif"));
    }

    @Override
    public void run()
    {
        UI.run(new IR()
            {
                public void r() throws Exception
                {
                    // The selection is read fresh from the tree at run time, not taken from the
                    // list given to doUpdateActionState; a null result does nothing.
                    List<T> selections = m_tree.getSelectedRows();
                    if (selections == null)
                    {
                        return;
                    }

                    for (T selection : selections)
                    {
                        m_tree.expandRowObject(selection);
                    }
                }
            });
    }

    public void doUpdateActionState(java.util.List<T> selectedRows)
    {
        setEnabled(selectedRows != null && selectedRows.size() > 0);
    }
}
