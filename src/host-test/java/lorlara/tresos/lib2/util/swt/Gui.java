package lorlara.tresos.lib2.util.swt;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Support of the widget host tests (workbench run): UI code from the test thread, widget look-up and clicks, and
 * answers to the dialogs a widget opens (SWT shells, and GTK's own message boxes and file choosers, read and
 * closed through SWT's GTK binding).
 */
public final class Gui {

    /** GTK_RESPONSE_ACCEPT, the answer of a file chooser's Open button. */
    public static final int ACCEPT = -3;
    /** GTK_RESPONSE_OK. */
    public static final int OK = -5;
    /** GTK_RESPONSE_CANCEL. */
    private static final int CANCEL = -6;
    /** The answer to a GTK dialog that is not ready to be answered: it is asked again. */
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

    /** @return a new shell of the workbench display with a fill layout (display thread) */
    public static Shell shell() {
        Shell shell = new Shell(display());
        shell.setLayout(new org.eclipse.swt.layout.FillLayout());
        return shell;
    }

    /** @return the controls under root, depth first (display thread) */
    public static List<Control> all(Composite root) {
        List<Control> result = new java.util.ArrayList<>();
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

    /**
     * Runs open on the display thread; the new SWT shell shown meanwhile (a JFace dialog) is handed to answer
     * until answer closes it and returns true.
     */
    public static <T> T answerShell(Call<T> open, Predicate<Shell> answer) {
        List<Shell> before = call(() -> Arrays.asList(display().getShells()));
        return answer(open, new Dialogs<Shell>() {
            @Override
            public Shell find() {
                return Arrays.stream(display().getShells()).filter(s -> !before.contains(s) && s.isVisible())
                        .findFirst().orElse(null);
            }

            @Override
            public boolean answer(Shell dialog) {
                return answer.test(dialog);
            }

            @Override
            public void cancel(Shell dialog) {
                dialog.close();
            }
        });
    }

    /**
     * Runs open on the display thread; the GTK dialog shown meanwhile (message box, file or folder chooser) is
     * handed to answer, whose result is the response that closes it, or {@link #NOT_YET}.
     */
    public static <T> T answerNative(Call<T> open, ToIntFunction<Long> answer) {
        return answer(open, new Dialogs<Long>() {
            @Override
            public Long find() {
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
            }

            @Override
            public boolean answer(Long dialog) {
                int response = answer.applyAsInt(dialog);
                if (response != NOT_YET) {
                    respond(dialog, response);
                }
                return response != NOT_YET && !GTK.gtk_widget_get_visible(dialog);
            }

            @Override
            public void cancel(Long dialog) {
                respond(dialog, CANCEL);
            }
        });
    }

    private static void respond(long dialog, int response) {
        OS.g_signal_emit_by_name(dialog, Converter.javaStringToCString("response"), response);
    }

    /** A kind of dialog a test answers. */
    private interface Dialogs<D> {
        /** @return the dialog shown now, or null */
        D find();

        /** @return whether the dialog is answered (false: not ready yet) */
        boolean answer(D dialog);

        /** Closes the dialog without an answer. */
        void cancel(D dialog);
    }

    /**
     * Runs open on the display thread while the dialog it shows is answered every 100 ms, on the display thread
     * in the dialog's own event loop, until open returns. A dialog that cannot be answered within 10 s, or whose answer fails, is
     * cancelled, and the failure is thrown here.
     */
    private static <T, D> T answer(Call<T> open, Dialogs<D> dialogs) {
        Throwable[] failure = { null };
        boolean[] returned = { false };
        T result = call(() -> {
            int[] tries = { 0 };
            display().timerExec(100, new Runnable() {
                @Override
                public void run() {
                    if (returned[0]) {
                        return;
                    }
                    D dialog = dialogs.find();
                    try {
                        if (dialog != null && dialogs.answer(dialog)) {
                            return;
                        }
                    } catch (Throwable t) {
                        failure[0] = t;
                    }
                    if (failure[0] == null && ++tries[0] < 100) {
                        display().timerExec(100, this);
                    } else if (dialog != null) {
                        if (failure[0] == null) {
                            failure[0] = new AssertionError("dialog not answered");
                        }
                        dialogs.cancel(dialog);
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

    /**
     * Selects a file or folder in a GTK file chooser and returns the answer of its Open button once the chooser
     * shows it as selected (it selects when it has read the folder), {@link #NOT_YET} before.
     */
    public static int choose(long chooser, java.io.File file) {
        long selected = GTK3.gtk_file_chooser_get_filename(chooser);
        if (selected != 0 && Converter.cCharPtrToJavaString(selected, true).equals(file.getAbsolutePath())) {
            return ACCEPT;
        }
        GTK3.gtk_file_chooser_set_uri(chooser, Converter.javaStringToCString("file://" + file.getAbsolutePath()));
        return NOT_YET;
    }
}
