/*
 * Checks the UI-thread helpers, the Guardian debouncer, GUIConnector's handle counting and
 * WorkbenchShortcuts against a live workbench. The onUiThread helper builds an RIR whose rr
 * reports whether it ran on the display thread, so each way of running code can be judged by its
 * result. headlessRunsNoUiCode is the only test without the GUI tag and expects no display to
 * exist. The other tests reach the display through Gui.display() and do widget work inside run.
 */
package lorlara.tresos.lib2.util.swt;

import static lorlara.tresos.lib2.hosttest.Gui.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.hosttest.HostTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * UI-thread helpers, debouncing, handle accounting and workbench shortcuts.
 */
class UiThreadHostTest {

    /** A runnable whose result says whether it ran on the display thread. */
    private static RIR<Boolean> onUiThread() {
        // A fresh object on each call, because an RIR keeps its own result and its thrown error,
        // as getResult and getOccurredThrowable show.
        return new RIR<Boolean>() {
            @Override
            public Boolean rr() {
                return UI.isCurrentThreadUIThread();
            }
        };
    }

    /** In the headless run: nothing runs, there is no display. */
    @Test
    void headlessRunsNoUiCode() {
        RIR<Boolean> r = onUiThread();
        UI.run(r);
        assertNull(r.getResult());
        assertNull(UI.getDisplay());
        assertNull(UI.getShell());
    }

    /** Sync, async and off-GUI runs, failures, the modal shell. */
    @Test
    @Tag(HostTestRunner.GUI)
    void runsCodeOnAndOffTheDisplayThread() throws Exception {
        assertSame(Gui.display(), UI.getDisplay());
        // The runnable is expected to report TRUE, that is, to run on the display thread; the
        // second argument is what comes back if it fails.
        assertEquals(Boolean.TRUE, UI.run(onUiThread(), null));

        RIR<String> failing = new RIR<String>() {
            @Override
            public String rr() {
                throw new IllegalStateException("expected by UiThreadHostTest");
            }
        };
        // The exception does not reach the test: the fallback is returned and the exception is
        // kept on the runnable.
        assertEquals("fallback", UI.run(failing, "fallback"));
        assertInstanceOf(IllegalStateException.class, failing.getOccurredThrowable());

        // The latch counts down only when the async runnable finds itself on the display thread,
        // and the wait is capped at 5 seconds.
        CountDownLatch async = new CountDownLatch(1);
        UI.runAsync(() -> {
            if (UI.isCurrentThreadUIThread()) {
                async.countDown();
            }
        });
        assertTrue(async.await(5, TimeUnit.SECONDS));

        run(() -> {
            // from the display thread: the runnable runs in another thread, the display keeps running
            assertEquals(Boolean.FALSE, UI.runSyncOutsideGUI("UiThreadHostTest", onUiThread()));
            // Unlike UI.run, these calls pass the failure on to the caller, both for the runtime
            // exception and for the LinkageError.
            assertThrows(IllegalStateException.class, () -> UI.runSyncOutsideGUI("UiThreadHostTest", failing));
            RIR<String> erring = new RIR<String>() {
                @Override
                public String rr() {
                    throw new LinkageError("expected by UiThreadHostTest");
                }
            };
            assertThrows(LinkageError.class, () -> UI.runSyncOutsideGUI("UiThreadHostTest", erring));

            Shell modal = new Shell(Gui.display(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
            modal.open();
            // The application-modal shell opened just before is expected back as the modal shell.
            assertSame(modal, UI.getModalShell());
            modal.dispose();
        });
    }

    /** A burst of callbacks per key gives one update per key, on the display thread, after the wait. */
    @Test
    @Tag(HostTestRunner.GUI)
    void guardianUpdatesOncePerBurst() throws Exception {
        // Written by doUpdate and read by the test thread after its sleep, so the list has to
        // allow access from more than one thread.
        List<String> updates = new CopyOnWriteArrayList<>();
        Guardian guardian = new Guardian(new IGuardianHelper() {
            @Override
            public Object getKey(Object o) {
                return o.toString();
            }

            @Override
            public void doUpdate(String updateKey) {
                updates.add(updateKey + UI.isCurrentThreadUIThread());
            }
        }, 200);
        run(() -> {
            // The first callback for a key returns true; repeating the same callback within the
            // burst returns false.
            assertTrue(guardian.callbackReceived("a", "k"));
            assertFalse(guardian.callbackReceived("a", "k"));
            assertTrue(guardian.callbackReceived("b", null));
            guardian.triggerTimer("k");
        });
        assertEquals(List.of(), updates);
        Thread.sleep(800);
        // Sorted because the two updates may arrive in either order; each entry ends in "true", so
        // both ran on the display thread.
        assertEquals(List.of("ktrue", "true"), updates.stream().sorted().toList());
    }

    /** Handles are counted up and down, and listeners are told to disconnect. */
    @Test
    @Tag(HostTestRunner.GUI)
    void guiConnectorCountsHandles() {
        // A one-element array, so the lambda can change a captured value.
        int[] disconnects = { 0 };
        GUIConnector.IGUIConnectionListener listener = () -> disconnects[0]++;
        run(() -> {
            long before = GUIConnector.getHandleCount();
            GUIConnector.addListener(listener);
            Shell shell = new Shell(Gui.display());
            GUIConnector.incHandles(new Label(shell, SWT.NONE));
            assertEquals(before + 1, GUIConnector.getHandleCount());
            assertEquals(0, disconnects[0]);

            // The property forces the next incHandles to notify the listener; clearing it and
            // removing the listener in finally keeps other tests free of both, even if the call
            // throws.
            System.setProperty("alwaysDisconnectGUI", "true");
            try {
                GUIConnector.incHandles(new Label(shell, SWT.NONE));
            } finally {
                System.clearProperty("alwaysDisconnectGUI");
                GUIConnector.removeListener(listener);
            }
            assertEquals(1, disconnects[0]);

            shell.dispose();
            // Disposing the shell, and with it both labels, is expected to bring the count back to
            // its starting value.
            assertEquals(before, GUIConnector.getHandleCount());
        });
    }

    /** The workbench, its display and a part's selection. */
    @Test
    @Tag(HostTestRunner.GUI)
    void workbenchShortcutsReachTheWorkbench() throws Exception {
        assertSame(Gui.display(), WorkbenchShortcuts.getDisplay());
        // A null part is expected to give a null selection.
        assertNull(WorkbenchShortcuts.getActiveSelection(null));
        run(() -> {
            // The console view must be present in the active page, since findView returns null
            // when it is not.
            IViewPart console = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .findView(IConsoleConstants.ID_CONSOLE_VIEW);
            assertEquals(console.getSite().getSelectionProvider().getSelection(),
                    WorkbenchShortcuts.getActiveSelection(console));
        });
    }
}
