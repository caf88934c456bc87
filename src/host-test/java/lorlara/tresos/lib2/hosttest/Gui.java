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
import org.eclipse.ui.PlatformUI;

/**
 * Support of the widget host tests (workbench run): UI code from the test thread, widget look-up and clicks, and
 * answers to the dialogs a widget opens (JFace shells, and GTK's own message boxes and file choosers, read and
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

    private Gui() {
    }

    /** @return the workbench's display */
    public static Display display() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /** Runs code on the display thread and returns its result; what it throws is thrown here. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Call<T> code) {
        Object[] result = new Object[2];
        display().syncExec(() -> {
            try {
                result[0] = code.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        if (result[1] != null) {
            throw Gui.<RuntimeException>rethrow((Throwable) result[1]);
        }
        return (T) result[0];
    }

    /** Runs code on the display thread; what it throws is thrown here. */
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

    /** @return the controls under root, depth first (display thread) */
    public static List<Control> all(Composite root) {
        List<Control> result = new ArrayList<>();
        for (Control c : root.getChildren()) {
            result.add(c);
            if (c instanceof Composite) {
                result.addAll(all((Composite) c));
            }
        }
        return result;
    }

    /** @return the first button under root with the given text (display thread) */
    public static Button button(Composite root, String text) {
        return all(root).stream().filter(c -> c instanceof Button && ((Button) c).getText().equals(text))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** Clicks a button: check and radio buttons toggle, then Selection is sent (display thread). */
    public static void click(Button button) {
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Runs open, answering the JFace dialog it shows: answer closes it and returns true, or false if not ready. */
    public static <T> T answerShell(Call<T> open, Predicate<Shell> answer) {
        List<Shell> before = call(() -> Arrays.asList(display().getShells()));
        return answer(open, () -> Arrays.stream(display().getShells()).filter(s -> !before.contains(s) && s.isVisible())
                .findFirst().orElse(null), answer, Shell::close);
    }

    /**
     * Runs open, answering the GTK dialog it shows (message box, file or folder chooser): answer gets its handle and
     * returns the response that closes it, or {@link #NOT_YET}.
     */
    public static <T> T answerNative(Call<T> open, ToIntFunction<Long> answer) {
        return answer(open, () -> {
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
     * Runs open on the display thread while the dialog it shows is answered every 100 ms, in the dialog's own event
     * loop, until open returns. A dialog not answered within 10 s, or whose answer fails, is cancelled and the
     * failure thrown here.
     */
    private static <T, D> T answer(Call<T> open, Supplier<D> find, Predicate<D> answer, Consumer<D> cancel) {
        Throwable[] failure = { null };
        boolean[] returned = { false };
        T result = call(() -> {
            int[] tries = { 0 };
            display().timerExec(100, new Runnable() {
                @Override
                public void run() {
                    D dialog = returned[0] ? null : find.get();
                    try {
                        if (dialog == null ? returned[0] : answer.test(dialog)) {
                            return;
                        }
                    } catch (Throwable t) {
                        failure[0] = t;
                    }
                    if (failure[0] == null && ++tries[0] < 100) {
                        display().timerExec(100, this);
                    } else if (dialog != null) {
                        failure[0] = failure[0] != null ? failure[0] : new AssertionError("dialog not answered");
                        cancel.accept(dialog);
                    }
                }
            });
            try {
                return open.call();
            } finally {
                returned[0] = true;
            }
        });
        if (failure[0] != null) {
            throw Gui.<RuntimeException>rethrow(failure[0]);
        }
        return result;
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
