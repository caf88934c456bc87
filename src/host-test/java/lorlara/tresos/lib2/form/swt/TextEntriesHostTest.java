/*
 * Tests the editing cycle of the text, multi-line and combo entries on the workbench display by
 * sending events and typed keys to their widgets. A FormHost.Recorder on each entry logs the edit
 * listener's calls as strings such as "start", "stop", "changed 8" or "focusLost", and take()
 * returns those logged since the previous take. Commits come from Enter, from Ctrl+Enter in the
 * multi-line entry, from a combo selection or from focus loss. Esc restores the last committed
 * text. The last two tests drive the calc button, whose requests reach the recorder as "default",
 * "auto" and "edited".
 */
package lorlara.tresos.lib2.form.swt;

import static lorlara.tresos.lib2.form.swt.FormHost.click;
import static lorlara.tresos.lib2.form.swt.FormHost.inShell;
import static lorlara.tresos.lib2.form.swt.FormHost.key;
import static lorlara.tresos.lib2.form.swt.FormHost.popup;
import static lorlara.tresos.lib2.form.swt.FormHost.texts;
import static lorlara.tresos.lib2.form.swt.FormHost.type;
import static lorlara.tresos.lib2.hosttest.Gui.onNextShell;
import static lorlara.tresos.lib2.hosttest.Gui.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.errorlog.IErrorLogListener;
import lorlara.tresos.lib2.generated.nls.FormNLS;
import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.generated.operationstatus.TestOperationStatus;
import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.platform.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Typing into the text, multi-line and combo entries, committing with Enter or focus
 * loss, cancelling with Esc, the edit listener's calls, and the calc button's requests.
 */
@Tag(HostTestRunner.GUI)
class TextEntriesHostTest {

    /** An integer entry vetoes bad input, commits on Enter and focus loss, cancels on Esc. */
    @Test
    void textEntryCommitsAndCancels() {
        inShell((shell, toolkit) -> {
            SWTTextEntry entry = new SWTTextEntry(shell, toolkit, 1, -1, null, null);
            entry.setConverter(new IntegerTextConverter());
            FormHost.Recorder listener = new FormHost.Recorder(entry);
            Text text = entry.getWidget();

            entry.setValue("42");
            assertEquals("42", text.getText());
            // "4x" is no integer, so the text is expected to stay at "42" and the listener gets no
            // call.
            text.setText("4x");
            assertEquals("42", text.getText());
            assertEquals(List.of(), listener.take());

            send(text, SWT.FocusIn);
            // Focus gained switches the background to the selected color; after focus is lost, it
            // is expected to show the active color.
            assertEquals(Colors.COLOR_SELECTED_BG, text.getBackground().getRGB());
            text.setText("0x10");
            assertTrue(entry.isDirty());
            key(text, SWT.CR, 0);
            // The edit starts with the first keystroke on the focused entry, and Enter produces
            // the stop and the change with the typed text.
            assertEquals(List.of("focusGained", "start", "stop", "changed 0x10"), listener.take());
            // The committed value keeps the hex form as typed rather than a normalized 16.
            assertEquals("0x10", entry.getValue());
            assertFalse(entry.isDirty());

            text.setText("7");
            key(text, SWT.ESC, 0);
            // Esc brings back the committed "0x10", and the value stays unchanged.
            assertEquals("0x10", text.getText());
            assertEquals("0x10", entry.getValue());

            text.setText("8");
            send(text, SWT.FocusOut);
            // The first start belongs to the "7" edit that Esc cancelled, which logged no stop;
            // the second start belongs to "8", which focus loss commits.
            assertEquals(List.of("start", "start", "focusLost", "stop", "changed 8"), listener.take());
            assertEquals("8", entry.getValue());
            assertFalse(entry.isActive());
            assertEquals(Colors.COLOR_ACTIVE_BG, text.getBackground().getRGB());
        });
    }

    /** A plain Enter is a line break, Ctrl+Enter commits, Esc cancels. */
    @Test
    void multilineEntryCommitsOnCtrlEnter() {
        inShell((shell, toolkit) -> {
            SWTMultilineTextEntry entry = new SWTMultilineTextEntry(shell, toolkit, "Notes", -1, 3, null, null);
            FormHost.Recorder listener = new FormHost.Recorder(entry);
            Text text = entry.getWidget();

            text.setText("a\nb");
            key(text, SWT.CR, 0);
            // A plain Enter commits nothing, so the value is still the initial empty string.
            assertEquals("", entry.getValue());
            key(text, SWT.CR, SWT.CTRL);
            assertEquals("a\nb", entry.getValue());
            text.setText("c");
            key(text, SWT.ESC, 0);
            assertEquals("a\nb", text.getText());
            // The trailing start is the "c" edit that Esc cancelled without a stop or a change.
            assertEquals(List.of("start", "stop", "changed a\nb", "start"), listener.take());
        });
    }

    /** Ctrl+Enter typed with real keys commits without a line break. */
    @Test
    void multilineEntryCommitsTypedCtrlEnter() {
        inShell((shell, toolkit) -> {
            SWTMultilineTextEntry entry = new SWTMultilineTextEntry(shell, toolkit, "Notes", -1, 3, null, null);
            type(entry.getWidget(), 0, "one\rtwo");
            type(entry.getWidget(), SWT.CTRL, "\r");
            // A typed \r becomes a line break between one and two, while the Ctrl-modified \r only
            // commits and adds nothing.
            assertEquals("one\ntwo", entry.getValue());
        });
    }

    /** After Enter commits, the caret stays where the user typed. */
    @Test
    void caretStaysAfterCommit() {
        inShell((shell, toolkit) -> {
            Text text = new SWTTextEntry(shell, toolkit, 0, -1, null, null).getWidget();
            type(text, 0, "alice\rx");
            // The x is appended after the committed text, so the caret stayed at the end of
            // "alice" and did not move to the start.
            assertEquals("alicex", text.getText());
            Combo combo = new SWTComboBoxEntry(shell, toolkit, 0, -1, null, null).getWidget();
            type(combo, 0, "purple\rx");
            assertEquals("purplex", combo.getText());
        });
    }

    /** Removing another edit listener keeps the entry's own. */
    @Test
    void removingAnotherListenerKeepsTheEntrys() {
        inShell((shell, toolkit) -> {
            SWTTextEntry entry = new SWTTextEntry(shell, toolkit, 0, -1, null, null);
            FormHost.Recorder other = new FormHost.Recorder(entry);
            FormHost.Recorder listener = new FormHost.Recorder(entry);
            // Only the named recorder is removed; the second one must still receive the edit's
            // start.
            entry.removeEditListener(other);
            entry.getWidget().setText("x");
            assertEquals(List.of("start"), listener.take());
        });
    }

    /**
     * The combo shows its range, commits a chosen item, cancels on Esc; a default request that
     * fails is logged once and reported in a dialog.
     */
    @Test
    void comboEntryCommitsChoiceAndLogsFailedDefaultOnce() {
        inShell((shell, toolkit) -> {
            SWTComboBoxEntry entry = new SWTComboBoxEntry(shell, toolkit, 0, -1,
                    CalcButton.PROPERTIES.get(true, false, false), null);
            FormHost.Recorder listener = new FormHost.Recorder(entry);
            Combo combo = entry.getWidget();

            entry.setRange(new String[] { "red", "green" });
            entry.setValue("red");
            assertArrayEquals(new String[] { "red", "green" }, combo.getItems());
            assertEquals("red", combo.getText());

            combo.select(1);
            // Selecting item 1 and sending Selection commits "green" directly, without focus loss
            // or Enter.
            send(combo, SWT.Selection);
            assertEquals("green", entry.getValue());
            combo.setText("blue");
            key(combo, SWT.ESC, 0);
            assertEquals("green", combo.getText());
            // Selection produced start, stop and changed; the final start is the cancelled "blue"
            // edit.
            assertEquals(List.of("start", "stop", "changed green", "start"), listener.take());
            // a new range leaves no edit behind, so focus loss commits nothing
            entry.setRange(new String[] { "green", "blue" });
            assertFalse(entry.isDirty());
            send(combo, SWT.FocusOut);
            assertEquals(List.of("focusLost"), listener.take());

            List<String> logged = new ArrayList<>();
            IErrorLogListener log = e -> logged.add(e.getCode());
            listener.defaultProblem = TestOperationStatus.TEST_ERROR("a", "b");
            // The watcher must be registered before the button is clicked, because onNextShell
            // only answers shells that open later. It checks the error dialog's title and closes
            // it.
            Shell[] dialog = onNextShell(s -> {
                assertEquals(Lib2NLS.ERROR_OCCURED(), s.getText());
                s.close();
            });
            // The log listener is removed in the finally block so that it cannot collect entries
            // from later tests.
            ErrorLog.INSTANCE.addErrorLogListener(log);
            try {
                send(entry.getCalcButton().getButton(), SWT.Selection);
            } finally {
                ErrorLog.INSTANCE.removeErrorLogListener(log);
            }
            assertEquals(List.of("default"), listener.take());
            assertEquals(List.of(TestOperationStatus.CODE_TEST_ERROR), logged);
            // The dialog holder being filled proves the error dialog opened, alongside the single
            // log entry and the single "default" request.
            assertNotNull(dialog[0]);
        });
    }

    /**
     * A click on the calc button requests the next state (skipping AUTO where it has none), its
     * menu requests the chosen one; it shows the state set.
     */
    @Test
    void calcButtonRequestsStates() {
        inShell((shell, toolkit) -> {
            SWTTextEntry entry = new SWTTextEntry(shell, toolkit, 0, -1, CalcButton.PROPERTIES.get(true, true, true), null);
            FormHost.Recorder listener = new FormHost.Recorder(entry);
            ToolItem item = entry.getCalcButton().getButton();

            // The first click requests default. Once the state is set to DEFAULT, the next click
            // requests auto, so the recorder later lists "default" before "auto".
            send(item, SWT.Selection);
            entry.setEditState(CalcButton.State.DEFAULT);
            assertEquals(FormNLS.TEXT_CALCULATE(), item.getToolTipText());
            send(item, SWT.Selection);
            entry.setEditState(CalcButton.State.AUTO);
            entry.setAuto(true);
            // With AUTO set and auto on, the text becomes read-only and the button shows
            // auto_calculate.gif.
            assertFalse(entry.getWidget().getEditable());
            assertSame(Images.getIcon("auto_calculate.gif"), item.getImage());

            Event arrow = new Event();
            // The ARROW detail marks a click on the drop-down part, which opens the state menu
            // instead of requesting the next state.
            arrow.detail = SWT.ARROW;
            Menu menu = popup(() -> item.notifyListeners(SWT.Selection, arrow), 5000);
            assertEquals(List.of(FormNLS.TEXT_CALCULATE(), FormNLS.TEXT_AUTOCALCULATE(), FormNLS.TEXT_EDIT()), texts(menu));
            // The Autocalculate entry is expected to be disabled while the button is already in
            // AUTO.
            assertFalse(menu.getItem(1).getEnabled());
            // Choosing Edit adds "edited" after the two requests from the button clicks.
            click(menu.getItem(2));
            assertEquals(List.of("default", "auto", "edited"), listener.take());

            // This button is built with different properties and has no AUTO state, which the last
            // assertion confirms.
            CalcButton plain = toolkit.getCalcDefButton(shell, CalcButton.PROPERTIES.get(false, true, false));
            plain.setState(CalcButton.State.EDITED);
            assertSame(Images.getIcon("write.gif"), plain.getButton().getImage());
            plain.setState(CalcButton.State.DEFAULT);
            assertEquals(FormNLS.TEXT_DEFAULT(), plain.getButton().getToolTipText());
            // Setting AUTO on a button built without that state must throw IllegalStateException.
            assertThrows(IllegalStateException.class, () -> plain.setState(CalcButton.State.AUTO));
        });
    }
}
