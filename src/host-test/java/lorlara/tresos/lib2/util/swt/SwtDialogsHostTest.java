/*
 * Drives two dialogs on the display thread and checks what they show and what they switch. The
 * shown helper answers the native message box from an onNativeDialog callback. That callback
 * records the box's primary text, secondary text and message type, then returns OK so that
 * ErrorDialog.open can return. The checkbox test uses Feature objects that append "id+" or "id-"
 * to a shared log. Comparing that log shows which enable and disable calls happen after OK, after
 * applySelection, and when a second dialog is built on the same XMLMemento.
 */
package lorlara.tresos.lib2.util.swt;

import static lorlara.tresos.lib2.hosttest.Gui.button;
import static lorlara.tresos.lib2.hosttest.Gui.gtkInt;
import static lorlara.tresos.lib2.hosttest.Gui.gtkString;
import static lorlara.tresos.lib2.hosttest.Gui.onNativeDialog;
import static lorlara.tresos.lib2.hosttest.Gui.press;
import static lorlara.tresos.lib2.hosttest.Gui.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.TestOperationStatus;
import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * ErrorDialog, CheckboxDialog.
 */
@Tag(HostTestRunner.GUI)
class SwtDialogsHostTest {

    /** GtkMessageType values. */
    private static final int INFO = 0, WARNING = 1, ERROR = 3;

    /** @return the title, message and GtkMessageType the error dialog shows for the status */
    private static List<Object> shown(OperationStatus status) {
        // Filled by the callback while the box is open, and read only after run has returned.
        List<Object> seen = new ArrayList<>();
        run(() -> {
            // The handler has to be registered before ErrorDialog.open, because open does not
            // return until the box is answered.
            onNativeDialog(box -> {
                seen.add(gtkString(box, "text"));
                seen.add(gtkString(box, "secondary-text"));
                seen.add(gtkInt(box, "message-type"));
                return Gui.OK;
            });
            // A throwaway parent, disposed as soon as the dialog returns, so repeated calls leave
            // no shells behind.
            Shell parent = new Shell(Gui.display());
            ErrorDialog.open("Problems", status, parent, ErrorDialog.STYLE_MULTIPLE);
            parent.dispose();
        });
        return seen;
    }

    @Test
    void errorDialogShowsTheFirstEntryOfTheWorstKind() {
        OperationStatus status = OperationStatus.getOkStatus();
        // An OK status with no entries is expected to give an empty secondary text and the info
        // type, 0.
        assertEquals(List.of("Problems", "", INFO), shown(status));
        status.addStatus(TestOperationStatus.TEST_INFO("info", "1"));
        status.addStatus(TestOperationStatus.TEST_WARNING("warning", "1"));
        // With one info entry and one warning, the warning is the worst kind, so its message and
        // type 1 are expected.
        assertEquals(List.of("Problems", status.getWarnings().get(0).getMessage(true, true), WARNING), shown(status));
        status.addStatus(TestOperationStatus.TEST_ERROR("first", "1"));
        status.addStatus(TestOperationStatus.TEST_ERROR("second", "2"));
        List<Object> error = shown(status);
        // With two errors, only the first error's message is expected, with type 3; the next check
        // confirms that it is the "first" entry's formatted text.
        assertEquals(List.of("Problems", status.getErrors().get(0).getMessage(true, true), ERROR), error);
        assertTrue(error.get(1).toString().contains("Test error: first, 1"), error.toString());
    }

    /** A feature that logs its switches as id+ and id-. */
    private static class Feature extends SelectableFeature {
        private final String m_id;
        private final List<String> m_log;
        private boolean m_enabled;

        Feature(String id, List<String> log) {
            m_id = id;
            m_log = log;
        }

        @Override
        public void enable() {
            // ArrayList.add returns true, so enable logs "id+" and sets m_enabled to true, and
            // disable below logs "id-" and negates that to false.
            m_enabled = m_log.add(m_id + "+");
        }

        @Override
        public void disable() {
            m_enabled = !m_log.add(m_id + "-");
        }

        @Override
        public boolean isEnabled() {
            return m_enabled;
        }

        @Override
        public String getLabel() {
            return m_id;
        }

        @Override
        public String getId() {
            return m_id;
        }
    }

    @Test
    void checkboxDialogSwitchesFeatures() {
        List<String> log = new ArrayList<>();
        XMLMemento memento = XMLMemento.createWriteRoot("features");
        run(() -> {
            Shell parent = new Shell(Gui.display());
            CheckboxDialog dialog = new CheckboxDialog(parent, "Features", "Show", memento);
            // X and Z are registered selected and Y unselected; Y carries an 8x8 24-bit icon whose
            // descriptor supplies data only at zoom 100.
            dialog.addEntry("X", new Feature("X", log), true);
            ImageData icon = new ImageData(8, 8, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            dialog.addEntry(ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? icon : null), "Y", new Feature("Y", log), false);
            dialog.addEntry("Z", new Feature("Z", log), true);
            assertEquals(3, dialog.getNumberOfEntries());
            // Without blocking, open returns at once, so the test can press buttons on the same
            // thread.
            dialog.setBlockOnOpen(false);
            dialog.open();
            Shell shell = dialog.getShell();
            assertEquals("Features", shell.getText());
            assertTrue(button(shell, "X").getSelection());
            assertFalse(button(shell, "Y").getSelection());
            assertNotNull(button(shell, "Y").getImage());
            // Pressing Y ticks it and pressing Z unticks it; pressing OK then closes and disposes
            // the shell.
            press(shell, "Y");
            press(shell, "Z");
            press(shell, IDialogConstants.OK_LABEL);
            assertEquals(Window.OK, dialog.getReturnCode());
            assertTrue(shell.isDisposed());
            // OK only records: the features switch on applySelection; X, registered selected and
            // left so, is enabled, Z, unticked before it was ever enabled, is not switched
            assertEquals(List.of(), log);
            dialog.applySelection(true);
            assertEquals(List.of("X+", "Y+"), log);
            // applied once: applying or restoring the same state again switches nothing
            dialog.applySelection();
            dialog.restoreState();
            assertEquals(List.of("X+", "Y+"), log);
            // The memento holds each id as "true" or "false", matching the ticks at OK: X and Y
            // on, Z off.
            assertEquals(List.of("true", "true", "false"),
                    List.of(memento.getString("X"), memento.getString("Y"), memento.getString("Z")));

            // a new dialog on the memento starts from the stored state, switching the feature at once
            log.clear();
            // Z is registered selected here, but the memento says false, so applySelection
            // disables it before the dialog is even opened, and the opened dialog shows it
            // unticked.
            CheckboxDialog again = new CheckboxDialog(parent, "Features", "Show", memento);
            again.addEntry("Z", new Feature("Z", log), true);
            again.applySelection();
            assertEquals(List.of("Z-"), log);
            again.setBlockOnOpen(false);
            again.open();
            assertFalse(button(again.getShell(), "Z").getSelection());
            again.close();
            parent.dispose();
        });
    }
}
