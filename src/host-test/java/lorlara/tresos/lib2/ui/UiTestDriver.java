package lorlara.tresos.lib2.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Drives widgets of the workbench run from a test thread: runs code on the UI thread, answers the
 * dialogs it opens, finds and clicks controls through SWT events.
 */
public final class UiTestDriver {

    /** Code run on the UI thread. */
    public interface Code<T> {
        T run() throws Exception;
    }

    /** Code run on the UI thread, without a result. */
    public interface Step {
        void run() throws Exception;
    }

    /** The pending shell watchers, cancelled when the code that scheduled them ends. */
    private static final List<Runnable> s_watchers = new ArrayList<>();

    /** The first failure of a shell watcher's action, rethrown by {@link #call(Code)}. */
    private static Throwable s_failure;

    private UiTestDriver() {
    }

    /**
     * Runs code on the workbench display's thread and returns its result; rethrows what it or a
     * dialog answer run meanwhile threw.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(Code<T> code) {
        Object[] result = new Object[1];
        Throwable[] thrown = new Throwable[1];
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(() -> {
            try {
                result[0] = code.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                stopWatching();
                if (thrown[0] == null) {
                    thrown[0] = s_failure;
                }
                s_failure = null;
            }
        });
        if (thrown[0] instanceof RuntimeException) {
            throw (RuntimeException) thrown[0];
        }
        if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        }
        if (thrown[0] != null) {
            throw new IllegalStateException(thrown[0]);
        }
        return (T) result[0];
    }

    /** Runs code on the workbench display's thread, see {@link #call(Code)}. */
    public static void run(Step step) {
        call(() -> {
            step.run();
            return null;
        });
    }

    /**
     * On the UI thread, inside {@link #call(Code)}: when a shell that is not open now shows, runs the
     * answer on it. A shell the answer leaves open is closed after 5 s, so no test waits for a person.
     *
     * @return one element, set to the shell once it was answered
     */
    public static Shell[] onNextShell(Consumer<Shell> answer) {
        Display display = Display.getCurrent();
        List<Shell> before = Arrays.asList(display.getShells());
        Shell[] seen = new Shell[1];
        Runnable watcher = new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell) && shell.isVisible()) {
                        seen[0] = shell;
                        display.timerExec(5000, () -> {
                            if (!shell.isDisposed()) {
                                shell.close();
                            }
                            if (!shell.isDisposed()) {
                                shell.dispose();
                            }
                        });
                        try {
                            answer.accept(shell);
                        } catch (Throwable t) {
                            s_failure = s_failure != null ? s_failure : t;
                            shell.dispose();
                        }
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        };
        s_watchers.add(watcher);
        display.timerExec(50, watcher);
        return seen;
    }

    /** On the UI thread: cancels the watchers of {@link #onNextShell(Consumer)} not yet answered. */
    public static void stopWatching() {
        s_watchers.forEach(w -> Display.getCurrent().timerExec(-1, w));
        s_watchers.clear();
    }

    /** The widgets of a type under a control, depth first. */
    public static <W extends Widget> List<W> find(Control root, Class<W> type) {
        List<W> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /** The button with this text under a control. */
    public static Button button(Control root, String text) {
        return find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** Clicks a button as the user does: a check box flips, then the button reports its selection. */
    public static void click(Button button) {
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Clicks the button with this text in a shell. */
    public static void press(Shell shell, String text) {
        click(button(shell, text));
    }
}
