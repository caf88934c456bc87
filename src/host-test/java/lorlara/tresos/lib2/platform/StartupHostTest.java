package lorlara.tresos.lib2.platform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.plugin.PlugInLib2;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Both launches run and return their exit codes; the platform log reaches the error log file.
 */
class StartupHostTest {

    /** Closes the workbench soon after its start-up (the start-up's own events still need the display). */
    private static class ClosingAdvisor extends WorkbenchAdvisor {

        @Override
        public String getInitialWindowPerspectiveId() {
            return HostTestRunner.Perspective.ID;
        }

        @Override
        public void postStartup() {
            getWorkbenchConfigurer().getWorkbench().getDisplay().timerExec(500, () -> PlatformUI.getWorkbench().close());
        }
    }

    /** Runs in the headless run, whose thread may own a display: the GUI launch first, then the headless one. */
    @Test
    void bothLaunchesReturnTheirExitCodes() {
        Display display = Display.getDefault();
        try {
            assertEquals(IExitCode.OK, Startup.INSTANCE.launchGUI(new String[] { "-gui" }, new ClosingAdvisor(), display));
            assertFalse(Startup.INSTANCE.isHeadless());
        } finally {
            display.dispose();
        }

        Object[][] seen = new Object[1][];
        int exitCode = Startup.INSTANCE.launchHeadless(new String[] { "-x", "y" }, new IHeadlessRunnable() {

            @Override
            public int run(Object[] params, PrintStream out, PrintStream err) {
                seen[0] = params;
                return 3;
            }

            @Override
            public void closeCalled() {
                // run() returns at once
            }
        });
        assertEquals(3, exitCode);
        assertArrayEquals(new Object[] { "-x", "y" }, seen[0]);
        assertTrue(Startup.INSTANCE.isHeadless());
    }

    @Test
    void platformLogLandsInTheErrorLogFile() throws Exception {
        String message = "StartupHostTest: expected platform log entry " + System.nanoTime();
        ILog.of(Platform.getBundle(PlugInLib2.ID)).log(new Status(IStatus.WARNING, PlugInLib2.ID, message));

        File logFile = new File(Platform.getInstanceLocation().getURL().getFile(), ".metadata/.tresoslog");
        long end = System.currentTimeMillis() + 10000;
        while (!(logFile.isFile() && Files.readString(logFile.toPath(), StandardCharsets.UTF_8).contains(message))
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(logFile.toPath(), StandardCharsets.UTF_8).contains(message), logFile.toString());
    }

    /** Runs in the workbench run: Startup is in GUI mode while its workbench runs. */
    @Test
    @Tag(HostTestRunner.GUI)
    void guiLaunchRunsTheWorkbench() {
        assertFalse(Startup.INSTANCE.isHeadless());
        assertTrue(Startup.INSTANCE.isRunning());
        assertTrue(PlatformUI.isWorkbenchRunning());
    }
}
