/*
 * Extends the JFace tree viewer so that expanding and collapsing to a level run with tree
 * repainting suspended and a busy cursor shown. Both overrides pass the inherited call to
 * busyNotRedrawing, which turns redraw off, runs the work through BusyIndicator, and then turns
 * redraw back on.
 */
package lorlara.tresos.lib2.ui.tree;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class TreeViewer extends org.eclipse.jface.viewers.TreeViewer
{
    public TreeViewer(Composite parent, int style)
    {
        super(parent, style);
    }

    public TreeViewer(Tree tree)
    {
        super(tree);
    }

    public TreeViewer(Composite parent)
    {
        super(parent);
    }

    @Override
    public void expandToLevel(final Object elementOrTreePath, final int level)
    {
        busyNotRedrawing(new Runnable()
            {
                public void run()
                {
                    TreeViewer.super.expandToLevel(elementOrTreePath, level);
                }
            });
    }

    @Override
    public void collapseToLevel(final Object elementOrTreePath, final int level)
    {
        busyNotRedrawing(new Runnable()
            {
                public void run()
                {
                    TreeViewer.super.collapseToLevel(elementOrTreePath, level);
                }
            });
    }

    /**
     * The finally block turns redraw back on even if the work throws, so the tree cannot stay
     * frozen. Passing null to showWhile makes it use the current display.
     */
    private void busyNotRedrawing(Runnable whilst)
    {
        try
        {
            getTree().setRedraw(false);
            BusyIndicator.showWhile(null, whilst);
        }
        finally
        {
            getTree().setRedraw(true);
        }
    }
}
