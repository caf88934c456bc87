package lorlara.tresos.lib2.example;

import lorlara.tresos.lib2.console.ConsoleService;
import lorlara.tresos.lib2.console.ViewConsoleFactory;
import lorlara.tresos.lib2.platform.IExitCode;
import lorlara.tresos.lib2.platform.Startup;
import lorlara.tresos.lib2.platform.WorkspaceChecker;

import java.io.PrintStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Runs lib2 with the workbench: checks and locks the workspace, sends lib2's console to the console view
 * and runs the workbench until its window is closed.
 */
public class GuiApplication implements IApplication {

    /**
     * The smallest advisor: one window with the example perspective, which shows the console view.
     */
    private static class Advisor extends WorkbenchAdvisor {

        @Override
        public String getInitialWindowPerspectiveId() {
            return ExamplePerspective.ID;
        }

        @Override
        public void postStartup() {
            PrintStream out = new PrintStream(ConsoleService.INSTANCE.getOutputStream(ConsoleService.DEFAULT_NAME), true);
            out.println("lib2 example: workbench started in " + Platform.getInstanceLocation().getURL().getFile()); //$NON-NLS-1$
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object start(IApplicationContext context) {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        Display display = PlatformUI.createDisplay();
        try {
            switch (WorkspaceChecker.checkWorkspace(display)) {
            case RELAUNCH:
                return IApplication.EXIT_RELAUNCH;
            case ERROR:
                return IExitCode.NOT_OK;
            default:
                break;
            }
            ConsoleService.INSTANCE.setConsoleFactory(ViewConsoleFactory.INSTANCE);
            return Startup.INSTANCE.launchGUI(args, new Advisor(), display);
        } finally {
            display.dispose();
        }
    }

    /**
     * Closes the workbench when the platform stops the application.
     */
    @Override
    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    Startup.INSTANCE.close();
                }
            });
        }
    }
}
