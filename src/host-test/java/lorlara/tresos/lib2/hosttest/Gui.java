package lorlara.tresos.lib2.hosttest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Support of the GUI host tests (workbench run): UI code from the test thread, widget look-up and user events, and
 * answers to the dialogs the code opens (JFace shells, and GTK's own message boxes and file choosers, read and
 * closed through SWT's GTK binding).
 */
public final class Gui {

    /** GTK_RESPONSE_ACCEPT (a file chooser's Open), GTK_RESPONSE_OK, GTK_RESPONSE_CANCEL. */
    public static final int ACCEPT = -3, OK = -5, CANCEL = -6;
    /** The answer to a GTK dialog that is not ready yet: it is asked again. */
    public static final int NOT_YET = 0;

    /** Code with a result that may throw anything. */
    public interface Call<T> {
        T call() throws Throwable;
    }

    /** Code that may throw anything. */
    public interface Run {
        void run() throws Throwable;
    }

    /** Code with a shell that may throw anything. */
    public interface ShellCode {
        void run(Shell shell) throws Throwable;
    }

    /** The dialog watchers of the running {@link #call(Call)}, ended with it. */
    private static final List<Runnable> s_watchers = new ArrayList<>();

    /** The first failure of a dialog answer, thrown by {@link #call(Call)}. */
    private static Throwable s_failure;

    private Gui() {
    }

    /** @return the workbench's display */
    public static Display display() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /**
     * Runs code on the display thread and returns its result; what a dialog answer run meanwhile threw, else what
     * the code threw, is thrown here. The dialog watchers it started end with it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T call(Call<T> code) {
        Object[] result = new Object[2];
        display().syncExec(() -> {
            try {
                result[0] = code.call();
            } catch (Throwable t) {
                result[1] = t;
            }
            stopWatching();
            result[1] = s_failure != null ? s_failure : result[1];
            s_failure = null;
        });
        if (result[1] != null) {
            throw Gui.<RuntimeException>rethrow((Throwable) result[1]);
        }
        return (T) result[0];
    }

    /** Runs code on the display thread; what it throws is thrown here, see {@link #call(Call)}. */
    public static void run(Run code) {
        call(() -> {
            code.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable t) throws E {
        throw (E) t;
    }

    /** @return a new shell with a fill layout (display thread) */
    public static Shell shell() {
        Shell shell = new Shell(display());
        shell.setLayout(new FillLayout());
        return shell;
    }

    /** Runs code on the display thread with a new {@link #shell()}, disposed afterwards; see {@link #run(Run)}. */
    public static void inShell(ShellCode code) {
        run(() -> {
            Shell shell = shell();
            try {
                code.run(shell);
            } finally {
                shell.dispose();
            }
        });
    }

    /**
     * Asks the condition on the display thread every 100 ms until it holds or the time is up (not on the display
     * thread).
     *
     * @return whether it held
     */
    public static boolean waitFor(Call<Boolean> condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            if (call(condition)) {
                return true;
            }
        }
        return false;
    }

    /** Handles the pending events, e.g. paints (display thread). */
    public static void flush() {
        while (display().readAndDispatch()) {
            // next
        }
    }

    /** @return the widgets of a type under root and root itself, depth first (display thread) */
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

    /** @return the first button under root with the given text (display thread) */
    public static Button button(Control root, String text) {
        return find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** Sends an event without details (display thread). */
    public static void send(Widget widget, int type) {
        widget.notifyListeners(type, new Event());
    }

    /** Clicks a button: check and radio buttons toggle, then Selection is sent (display thread). */
    public static void click(Button button) {
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            button.setSelection(!button.getSelection());
        }
        send(button, SWT.Selection);
    }

    /** Clicks the button with the given text under root (display thread). */
    public static void press(Control root, String text) {
        click(button(root, text));
    }

    /** Sends a key event of the given type (display thread). */
    public static void key(Control control, int type, int keyCode, char character, int stateMask) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.character = character;
        event.stateMask = stateMask;
        control.notifyListeners(type, event);
    }

    /** Selects the item and double-clicks it (display thread). */
    public static void doubleClick(Tree tree, TreeItem item) {
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.DefaultSelection, event);
    }

    /**
     * Inside {@link #call(Call)}: the first shell that is not open now and shows is given to answer, which must close
     * it.
     *
     * @return one element, set to the shell once it showed
     */
    public static Shell[] onNextShell(Consumer<Shell> answer) {
        Shell[] seen = new Shell[1];
        onShell(shell -> {
            seen[0] = shell;
            answer.accept(shell);
            if (!shell.isDisposed()) {
                throw new AssertionError("dialog left open");
            }
            return true;
        });
        return seen;
    }

    /**
     * Inside {@link #call(Call)}: answers the first shell that is not open now and shows; answer closes it and
     * returns true, or returns false if the shell is not ready.
     */
    public static void onShell(Predicate<Shell> answer) {
        List<Shell> before = Arrays.asList(display().getShells());
        watch(() -> Arrays.stream(display().getShells()).filter(s -> !before.contains(s) && s.isVisible()).findFirst()
                .orElse(null), answer, shell -> {
                    shell.close();
                    if (!shell.isDisposed()) {
                        shell.dispose();
                    }
                });
    }

    /**
     * Inside {@link #call(Call)}: answers the GTK dialog that shows (message box, file or folder chooser): answer gets
     * its handle and returns the response that closes it, or {@link #NOT_YET}.
     */
    public static void onNativeDialog(ToIntFunction<Long> answer) {
        watch(() -> {
            long list = GTK.gtk_window_list_toplevels();
            try {
                for (int i = OS.g_list_length(list) - 1; i >= 0; i--) {
                    long w = OS.g_list_nth_data(list, i);
                    if (Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(w), false).endsWith("Dialog")
                            && GTK.gtk_widget_get_visible(w)) {
                        return w;
                    }
                }
                return null;
            } finally {
                OS.g_list_free(list);
            }
        }, dialog -> {
            int response = answer.applyAsInt(dialog);
            if (response != NOT_YET) {
                respond(dialog, response);
            }
            return response != NOT_YET && !GTK.gtk_widget_get_visible(dialog);
        }, dialog -> respond(dialog, CANCEL));
    }

    private static void respond(long dialog, int response) {
        OS.g_signal_emit_by_name(dialog, Converter.javaStringToCString("response"), response);
    }

    /**
     * Looks for the dialog every 50 ms, also in the dialog's own event loop, until answer returns true or the
     * current {@link #call(Call)} ends. A dialog not answered within 10 s, or whose answer fails, is cancelled and
     * the failure thrown by the call.
     */
    private static <D> void watch(Supplier<D> find, Predicate<D> answer, Consumer<D> cancel) {
        Runnable watcher = new Runnable() {
            private int m_tries;

            @Override
            public void run() {
                D dialog = find.get();
                try {
                    if (dialog != null && answer.test(dialog)) {
                        return;
                    }
                    if (dialog != null && ++m_tries == 200) {
                        throw new AssertionError("dialog not answered");
                    }
                    display().timerExec(50, this);
                } catch (Throwable t) {
                    s_failure = s_failure != null ? s_failure : t;
                    cancel.accept(dialog);
                }
            }
        };
        s_watchers.add(watcher);
        display().timerExec(50, watcher);
    }

    /** Ends the dialog watchers started so far (display thread). */
    public static void stopWatching() {
        s_watchers.forEach(w -> display().timerExec(-1, w));
        s_watchers.clear();
    }

    /** @return a string property of a GTK object, e.g. a message box's "text" and "secondary-text" */
    public static String gtkString(long object, String property) {
        long[] value = new long[1];
        OS.g_object_get(object, Converter.javaStringToCString(property), value, 0);
        return value[0] == 0 ? null : Converter.cCharPtrToJavaString(value[0], true);
    }

    /** @return an int or enum property of a GTK object, e.g. a message box's "message-type" */
    public static int gtkInt(long object, String property) {
        int[] value = new int[1];
        OS.g_object_get(object, Converter.javaStringToCString(property), value, 0);
        return value[0];
    }

    /** Selects file in a GTK file chooser: {@link #ACCEPT} once the chooser shows it selected, {@link #NOT_YET} before. */
    public static int choose(long chooser, File file) {
        long selected = GTK3.gtk_file_chooser_get_filename(chooser);
        if (selected != 0 && Converter.cCharPtrToJavaString(selected, true).equals(file.getAbsolutePath())) {
            return ACCEPT;
        }
        GTK3.gtk_file_chooser_set_uri(chooser, Converter.javaStringToCString("file://" + file.getAbsolutePath()));
        return NOT_YET;
    }
}
