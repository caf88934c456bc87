package lorlara.tresos.lib2.example;

import lorlara.tresos.lib2.console.ConsoleService;
import lorlara.tresos.lib2.platform.IExitCode;
import lorlara.tresos.lib2.platform.IHeadlessRunnable;
import lorlara.tresos.lib2.platform.Startup;

import java.io.PrintStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Runs lib2 without a GUI: a runnable writes one line through lib2's console and its exit code becomes the
 * application's.
 */
public class HeadlessApplication implements IApplication {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object start(IApplicationContext context) {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        return Startup.INSTANCE.launchHeadless(args, new IHeadlessRunnable() {

            @Override
            public int run(Object[] params, PrintStream out, PrintStream err) {
                PrintStream console = new PrintStream(ConsoleService.INSTANCE.getOutputStream(ConsoleService.DEFAULT_NAME), true);
                console.println("lib2 headless example: " + params.length + " argument(s), workspace " //$NON-NLS-1$
                        + Platform.getInstanceLocation().getURL().getFile());
                return IExitCode.OK;
            }

            @Override
            public void closeCalled() {
                // run() ends by itself at once
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        // the runnable ends by itself at once
    }
}
