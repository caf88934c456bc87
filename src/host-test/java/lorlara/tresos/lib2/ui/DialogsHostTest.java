/*
 * Drives ActionsFactory actions, ConfirmDialog and DoNotShowAgainDialog through their real SWT
 * widgets. Each modal dialog is answered by a handler registered with onNextShell before the call
 * that opens it. The handler presses buttons by their label, and the blocking call then returns
 * its answer. The remembered choices live in an in-memory PreferenceStore whose keys default to
 * true, meaning the dialog is to be shown.
 */
package lorlara.tresos.lib2.ui;

import static lorlara.tresos.lib2.hosttest.Gui.call;
import static lorlara.tresos.lib2.hosttest.Gui.find;
import static lorlara.tresos.lib2.hosttest.Gui.inShell;
import static lorlara.tresos.lib2.hosttest.Gui.onNextShell;
import static lorlara.tresos.lib2.hosttest.Gui.press;
import static lorlara.tresos.lib2.hosttest.Gui.run;
import static lorlara.tresos.lib2.hosttest.Gui.send;
import static lorlara.tresos.lib2.hosttest.Gui.stopWatching;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.hosttest.HostTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * ActionsFactory, ConfirmDialog, DoNotShowAgainDialog.
 */
@Tag(HostTestRunner.GUI)
class DialogsHostTest {

    @Test
    void actionsFactoryActionsRunFromTheirToolItems() {
        inShell(shell -> {
            List<String> ran = new ArrayList<>();
            ToolBarManager bar = new ToolBarManager();
            bar.add(ActionsFactory.createExpandAllAction(() -> ran.add("expand")));
            bar.add(ActionsFactory.createCollapseAllAction(() -> ran.add("collapse")));
            // createControl makes one ToolItem per action in the order added, so item 0 is expand
            // and item 1 is collapse.
            ToolItem[] items = bar.createControl(shell).getItems();
            assertEquals(Lib2NLS.ACTION_EXPAND_ALL(), items[0].getToolTipText());
            assertEquals(Lib2NLS.ACTION_COLLAPSE_ALL(), items[1].getToolTipText());
            assertNotNull(items[0].getImage());
            assertNotNull(items[1].getImage());
            // Collapse is selected before expand, so the recorded order proves that each item runs
            // its own action, not just that both ran.
            send(items[1], SWT.Selection);
            send(items[0], SWT.Selection);
            assertEquals(List.of("collapse", "expand"), ran);
        });
    }

    @Test
    void confirmDialogAnswersTheButtonPressed() {
        // result collects four answers in turn: Yes and Cancel from the three-button form, then No
        // and a closed shell from the two-button form.
        int[] answers = call(() -> {
            int[] result = new int[4];
            onNextShell(shell -> {
                assertEquals("Head", shell.getText());
                assertEquals(3, find(shell, Button.class).size());
                // No is the default button, Enter answers No
                assertEquals(IDialogConstants.NO_LABEL, shell.getDefaultButton().getText());
                // Pressing Yes closes the dialog, so the question call below returns YES_ID.
                press(shell, IDialogConstants.YES_LABEL);
            });
            // With the third argument true the dialog has three buttons, as counted above; with
            // false, further down, it has two.
            result[0] = ConfirmDialog.question("Head", "Sure?", true);
            onNextShell(shell -> press(shell, IDialogConstants.CANCEL_LABEL));
            result[1] = ConfirmDialog.question("Head", "Sure?", true);
            onNextShell(shell -> {
                assertEquals(2, find(shell, Button.class).size());
                press(shell, IDialogConstants.NO_LABEL);
            });
            result[2] = ConfirmDialog.question("Head", "Sure?", false);
            // Closing the shell without pressing a button still answers CANCEL_ID, even in the
            // two-button form, which shows no Cancel button.
            onNextShell(Shell::close);
            result[3] = ConfirmDialog.question("Head", "Sure?", false);
            return result;
        });
        assertEquals(IDialogConstants.YES_ID, answers[0]);
        assertEquals(IDialogConstants.CANCEL_ID, answers[1]);
        assertEquals(IDialogConstants.NO_ID, answers[2]);
        assertEquals(IDialogConstants.CANCEL_ID, answers[3]);
    }

    @Test
    void doNotShowAgainDialogRemembersTheTickedBox() {
        run(() -> {
            // A fresh in-memory store, so no earlier answer is remembered. Both keys default to
            // true, so both dialogs are shown at first.
            PreferenceStore store = new PreferenceStore();
            store.setDefault("tip", true);
            store.setDefault("ask", true);

            // the box left alone: shown again next time
            onNextShell(shell -> press(shell, IDialogConstants.OK_LABEL));
            // OK alone leaves "tip" at true, so the dialog would be shown next time.
            DoNotShowAgainDialog.showDialog(null, "Tip", null, "Hello", MessageDialog.INFORMATION, store, "tip");
            assertTrue(store.getBoolean("tip"));
            // ticked: stored, and the next call shows nothing
            onNextShell(shell -> {
                // Ticking the box before OK stores false under "tip".
                press(shell, Lib2NLS.MSG_DO_NOT_SHOW_AGAIN());
                press(shell, IDialogConstants.OK_LABEL);
            });
            DoNotShowAgainDialog.showDialog(null, "Tip", null, "Hello", MessageDialog.INFORMATION, store, "tip");
            assertFalse(store.getBoolean("tip"));
            // onNextShell returns the array its handler fills with the shell it gets. No dialog
            // opens here, so shown[0] stays null.
            Shell[] shown = onNextShell(Shell::close);
            DoNotShowAgainDialog.showDialog(null, "Tip", null, "Hello", MessageDialog.INFORMATION, store, "tip");
            // The unused handler is removed so that it cannot answer the dialogs opened further
            // down.
            stopWatching();
            assertNull(shown[0]);

            // custom buttons: a ticked box with cancel is not remembered
            String[] labels = { "Keep", "Drop", "Cancel" };
            onNextShell(shell -> {
                assertTrue(find(shell, Label.class).stream()
                        .anyMatch(l -> l.getText().equals(Lib2NLS.MSG_DO_NOT_SHOW_AGAIN_DIALOG_HINT("/Editors"))));
                press(shell, "Remember");
                press(shell, "Cancel");
            });
            // Cancel, at index 2, is passed as the last argument. Pressing it returns null and
            // discards the tick, so "ask" stays true.
            assertNull(DoNotShowAgainDialog.showCustomDialog(null, "Q", null, "Which?", "Remember", MessageDialog.QUESTION,
                    store, "ask", "Editors", labels, 0, 2));
            assertTrue(store.getBoolean("ask"));
            // a ticked choice is remembered and then answered without a dialog
            onNextShell(shell -> {
                // Ticking and then pressing Drop returns that label, and stores false under "ask".
                press(shell, "Remember");
                press(shell, "Drop");
            });
            assertEquals("Drop", DoNotShowAgainDialog.showCustomDialog(null, "Q", null, "Which?", "Remember",
                    MessageDialog.QUESTION, store, "ask", null, labels, 0, 2));
            assertFalse(store.getBoolean("ask"));
            Shell[] shownAgain = onNextShell(Shell::close);
            // With "ask" false, "Drop" comes back without a dialog, since shownAgain[0] stays
            // null.
            assertEquals("Drop", DoNotShowAgainDialog.showCustomDialog(null, "Q", null, "Which?", "Remember",
                    MessageDialog.QUESTION, store, "ask", null, labels, 0, 2));
            assertNull(shownAgain[0]);
        });
    }
}
