package lorlara.tresos.lib2.ui;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Images;

import org.eclipse.jface.action.Action;

/**
 * Factory for common actions for viewer-based plug-ins.
 */
public final class ActionsFactory {

    /** Hide constructor - this is a factory class based exclusively on static methods. */
    private ActionsFactory() {
    }

    /**
     * Creates and returns the <i>Expand All</i> action. This action should use
     * <code>Viewer.expandAll()</code>.
     * 
     * @param actionOnExpand
     *            the object which handles the action event
     * @return an instance of the custom action type
     */
    public static Action createExpandAllAction(final Runnable actionOnExpand) {
        // The runnable is not checked when the action is created. A null runnable fails with a
        // NullPointerException only when the action is run.
        Action action = new Action(Lib2NLS.ACTION_EXPAND_ALL()) {
            public void run() {
                actionOnExpand.run();
            }
        };
        // The file name is passed unchanged to Images.getIconDescriptor.
        action.setImageDescriptor(Images.getIconDescriptor("expandall.gif")); //$NON-NLS-1$
        return action;
    }

    /**
     * Creates and returns the <i>Collapse All</i> action. This action should
     * use <code>Viewer.collapseAll()</code>.
     * 
     * @param actionOnCollapse
     *            the object which handles the action event
     * @return an instance of the custom action type
     */
    public static Action createCollapseAllAction(final Runnable actionOnCollapse) {
        // Same contract as the expand action: a null runnable fails only when the action is run.
        Action action = new Action(Lib2NLS.ACTION_COLLAPSE_ALL()) {
            public void run() {
                actionOnCollapse.run();
            }
        };
        action.setImageDescriptor(Images.getIconDescriptor("collapseall.gif")); //$NON-NLS-1$
        return action;
    }
}
