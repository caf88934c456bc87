/*
 * Drives a live wizard dialog: an outer JFace wizard whose single page switches into a dynamic
 * wizard of two text pages. Each page logs when it is shown, finished or cancelled. Wizards builds
 * the dialog and opens it without blocking, so the tests can press its buttons by label and fill
 * the texts. The tests then compare the shared log with the expected order of events. A page
 * counts as complete only when its text is not empty, so Finish stays off until both pages are
 * filled.
 */
package lorlara.tresos.lib2.util.swt.wizard.dynamic;

import static lorlara.tresos.lib2.hosttest.Gui.button;
import static lorlara.tresos.lib2.hosttest.Gui.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.util.swt.wizard.switchable.AbstractWizardSwitcher;
import lorlara.tresos.lib2.util.swt.wizard.switchable.ISwitchableWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * A wizard page switches into a dynamic wizard whose pages are checked, shown, finished and cancelled.
 */
@Tag(HostTestRunner.GUI)
class DynamicWizardHostTest {

    /** A page with one text that must not be empty; logs what happens to it. */
    private static class PageData extends AbstractDynamicWizardPage {
        /**
         * Shared with the other page and the outer wizard, so the order of events across all of
         * them can be checked in one list.
         */
        private final List<String> m_log;
        /**
         * Null until the page is shown; checkPageContent treats that as empty, so a page that was
         * never shown counts as incomplete.
         */
        private Text m_text;

        PageData(String id, List<String> log) {
            m_log = log;
            init(id, "", OperationStatus.getOkStatus());
        }

        @Override
        public String getPageName() {
            return getId();
        }

        @Override
        public Control createControl(Composite parent, OperationStatus status) {
            m_text = new Text(parent, SWT.BORDER);
            // Every keystroke or setText rechecks the page, which is what clears the error message
            // and updates the Finish button in the test.
            m_text.addModifyListener(e -> notifyPageChange());
            return m_text;
        }

        @Override
        public String checkPageContent() {
            // Null means complete; any other text becomes the page's error message, e.g. "p1 is
            // empty".
            return m_text == null || m_text.getText().isEmpty() ? getId() + " is empty" : null;
        }

        @Override
        public String getTitle() {
            return getId() + " title";
        }

        @Override
        public String getMessage() {
            return null;
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return null;
        }

        @Override
        public void performCancel(OperationStatus status) {
            m_log.add(getId() + " cancel");
        }

        @Override
        public void performFinish(OperationStatus status) {
            m_log.add(getId() + " finish");
        }

        @Override
        public void pageSelected() {
            m_log.add(getId() + " shown");
        }
    }

    /** The wizard dialogs of the test: an outer wizard whose only page switches into dynamic. */
    private static class Wizards {
        final List<String> m_log = new ArrayList<>();
        final PageData m_p1 = new PageData("p1", m_log);
        final PageData m_p2 = new PageData("p2", m_log);
        final DynamicWizard m_dynamic;
        final WizardDialog m_dialog;

        Wizards() {
            // getDynamicWizard reads m_dynamic only when it is called, and by then the constructor
            // has assigned it below, before the dialog opens.
            AbstractWizardSwitcher switcher = new AbstractWizardSwitcher("switch", "Switch", null) {
                @Override
                protected ISwitchableWizard getDynamicWizard() {
                    return m_dynamic;
                }

                @Override
                public void createControl(Composite parent) {
                    setControl(new Label(parent, SWT.NONE));
                }
            };
            // p1 is added first, so pressing Next on the switcher page shows p1.
            m_dynamic = new DynamicWizard(switcher);
            m_dynamic.addPage(new DynamicWizardPageContainer(m_p1));
            m_dynamic.addPage(new DynamicWizardPageContainer(m_p2));
            Wizard outer = new Wizard() {
                @Override
                public boolean performFinish() {
                    m_log.add("outer finish");
                    return true;
                }
            };
            // With only one page the outer wizard would have no Back and Next buttons, and the
            // test needs Next to switch into the dynamic pages.
            outer.setForcePreviousAndNextButtons(true);
            outer.addPage(switcher);
            m_dialog = new WizardDialog(new Shell(Gui.display()), outer);
            // A non-blocking open returns at once, so the test can go on to press buttons on the
            // UI thread itself.
            m_dialog.setBlockOnOpen(false);
            m_dialog.open();
        }

        void press(String label) {
            Gui.press(m_dialog.getShell(), label);
        }

        boolean enabled(String label) {
            return button(m_dialog.getShell(), label).isEnabled();
        }
    }

    @Test
    void dynamicPagesAreShownCheckedAndFinished() {
        run(() -> {
            Wizards w = new Wizards();
            // On the switcher page only Next leads on; Finish stays off until the dynamic pages
            // are complete.
            assertTrue(w.enabled(IDialogConstants.NEXT_LABEL));
            assertFalse(w.enabled(IDialogConstants.FINISH_LABEL));
            w.press(IDialogConstants.NEXT_LABEL);
            DynamicWizardPageContainer page1 = (DynamicWizardPageContainer) w.m_dynamic.getPage("p1");
            assertSame(page1, w.m_dialog.getCurrentPage());
            assertEquals("p1 title", page1.getTitle());
            assertEquals("p1 is empty", page1.getErrorMessage());
            assertEquals(List.of("p1 shown"), w.m_log);

            // p1 filled: its message goes, finishing waits for p2
            w.m_p1.m_text.setText("x");
            assertNull(page1.getErrorMessage());
            assertFalse(w.enabled(IDialogConstants.FINISH_LABEL));
            w.press(IDialogConstants.NEXT_LABEL);
            w.press(IDialogConstants.BACK_LABEL);
            w.press(IDialogConstants.NEXT_LABEL);
            // Going back and forward again shows each page once more, so pageSelected runs on
            // every visit, not just the first.
            assertEquals(List.of("p1 shown", "p2 shown", "p1 shown", "p2 shown"), w.m_log);
            w.m_p2.m_text.setText("y");
            assertTrue(w.enabled(IDialogConstants.FINISH_LABEL));
            w.press(IDialogConstants.FINISH_LABEL);
            assertEquals(Window.OK, w.m_dialog.getReturnCode());
            // Skips the four "shown" entries; the dynamic pages finish in page order before the
            // outer wizard's own performFinish.
            assertEquals(List.of("p1 finish", "p2 finish", "outer finish"), w.m_log.subList(4, w.m_log.size()));
        });
    }

    @Test
    void cancelCancelsEveryDynamicPage() {
        run(() -> {
            Wizards w = new Wizards();
            w.press(IDialogConstants.NEXT_LABEL);
            w.press(IDialogConstants.CANCEL_LABEL);
            assertEquals(Window.CANCEL, w.m_dialog.getReturnCode());
            // p2 is cancelled too although it was never shown, and afterwards the dynamic wizard
            // holds no pages.
            assertEquals(List.of("p1 shown", "p1 cancel", "p2 cancel"), w.m_log);
            assertEquals(0, w.m_dynamic.getPageCount());
        });
    }
}
