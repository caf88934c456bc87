package lorlara.tresos.lib2.example;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * The example's only perspective: the console view.
 */
public class ExamplePerspective implements IPerspectiveFactory {

    /** The perspective's id, as in plugin.xml. */
    public static final String ID = "lorlara.tresos.lib2.example.perspective"; //$NON-NLS-1$

    /**
     * {@inheritDoc}
     */
    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        layout.addView(IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.LEFT, 1.0f, layout.getEditorArea());
    }
}
