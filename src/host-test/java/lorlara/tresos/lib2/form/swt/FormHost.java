package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers of the form host tests: a shell on the workbench's display, key strokes, pop-up menus and an edit
 * listener that records its calls.
 */
public final class FormHost {

    /** A test body that runs on the display thread. */
    public interface Body {
        void run(Shell shell, TresosFormToolkit toolkit) throws Exception;
    }

    private FormHost() {
    }

    /** Runs the body on the display thread with an open shell, disposed afterwards; throws what it throws. */
    public static void inShell(Body body) {
        Gui.inShell(shell -> {
            shell.setLayout(new GridLayout());
            shell.setSize(500, 400);
            shell.open();
            body.run(shell, TresosFormToolkit.get(shell.getDisplay()));
        });
    }

    /** Sends a key stroke (down and up) with the given character and modifiers. */
    public static void key(Control control, char character, int stateMask) {
        for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
            Gui.key(control, type, character, character, stateMask);
        }
    }

    /**
     * Types the characters with real key presses (Display.post; '\r' is Enter) into the control, which gets the
     * focus first, with the modifier key (e.g. SWT.CTRL, or 0) held; returns once the widget has them.
     */
    public static void type(Control control, int modifier, String keys) {
        Display display = control.getDisplay();
        control.getShell().layout(true, true);
        control.getShell().forceActive();
        control.forceFocus();
        int[] released = { 0 };
        Listener counter = e -> released[0] += e.keyCode == modifier ? 0 : 1;
        display.addFilter(SWT.KeyUp, counter);
        try {
            post(display, SWT.KeyDown, modifier, '\0');
            for (char key : keys.toCharArray()) {
                post(display, SWT.KeyDown, key == '\r' ? SWT.CR : 0, key);
                post(display, SWT.KeyUp, key == '\r' ? SWT.CR : 0, key);
            }
            post(display, SWT.KeyUp, modifier, '\0');
            long end = System.currentTimeMillis() + 5000;
            while (released[0] < keys.length() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    sleep();
                }
            }
            Gui.flush();
        } finally {
            display.removeFilter(SWT.KeyUp, counter);
        }
    }

    private static void post(Display display, int type, int keyCode, char character) {
        if (keyCode != 0 || character != '\0') {
            Event event = new Event();
            event.type = type;
            event.keyCode = keyCode;
            event.character = character;
            if (!display.post(event)) {
                throw new AssertionError("key not posted: " + keyCode + " " + (int) character);
            }
        }
    }

    /** Runs the trigger and returns the pop-up menu it shows, or null if none shows within the time. */
    public static Menu popup(Runnable trigger, long millis) {
        Display display = Gui.display();
        Menu[] shown = new Menu[1];
        Listener filter = e -> {
            if (e.widget instanceof Menu) {
                shown[0] = (Menu) e.widget;
            }
        };
        display.addFilter(SWT.Show, filter);
        try {
            trigger.run();
            long end = System.currentTimeMillis() + millis;
            while (shown[0] == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    sleep();
                }
            }
        } finally {
            display.removeFilter(SWT.Show, filter);
        }
        return shown[0];
    }

    /** The items' texts, "-" for a separator. */
    public static List<String> texts(Menu menu) {
        List<String> texts = new ArrayList<>();
        for (MenuItem item : menu.getItems()) {
            texts.add((item.getStyle() & SWT.SEPARATOR) != 0 ? "-" : item.getText());
        }
        return texts;
    }

    /**
     * Clicks a menu item as GTK does: a check item flips, a radio item is selected and the item of
     * its group it replaces is deselected; both get a selection event. The menu is closed first.
     */
    public static void click(MenuItem item) {
        item.getParent().setVisible(false);
        if ((item.getStyle() & SWT.CHECK) != 0) {
            item.setSelection(!item.getSelection());
        } else if ((item.getStyle() & SWT.RADIO) != 0) {
            for (MenuItem other : item.getParent().getItems()) {
                if (other != item && (other.getStyle() & SWT.RADIO) != 0 && other.getSelection()) {
                    other.setSelection(false);
                    Gui.send(other, SWT.Selection);
                }
            }
            item.setSelection(true);
        }
        Gui.send(item, SWT.Selection);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An edit listener that records its calls; a default request adds the given status. */
    public static class Recorder implements IEditListener {
        /** The calls in order. */
        public final List<String> calls = new ArrayList<>();
        /** Added to the status of a default request, if not null. */
        public OperationStatus defaultProblem;

        /** Records the calls of the entry's listener. */
        public Recorder(IEntry entry) {
            entry.setEditListener(this);
        }

        @Override
        public void valueChanged(IEntry entry) {
            calls.add("changed " + entry.getValue());
        }

        @Override
        public void startEdit(IEntry entry) {
            calls.add("start");
        }

        @Override
        public void stopEdit(IEntry entry) {
            calls.add("stop");
        }

        @Override
        public void focusGained(IEntry entry) {
            calls.add("focusGained");
        }

        @Override
        public void focusLost(IEntry entry) {
            calls.add("focusLost");
        }

        @Override
        public void requestSetToDefault(IEntry entry, OperationStatus status) {
            calls.add("default");
            if (defaultProblem != null) {
                status.addStatus(defaultProblem);
            }
        }

        @Override
        public void requestSetAuto(IEntry entry) {
            calls.add("auto");
        }

        @Override
        public void requestSetManuallyEdited(IEntry entry) {
            calls.add("edited");
        }

        /** Returns the calls so far and forgets them. */
        public List<String> take() {
            List<String> taken = new ArrayList<>(calls);
            calls.clear();
            return taken;
        }
    }
}
