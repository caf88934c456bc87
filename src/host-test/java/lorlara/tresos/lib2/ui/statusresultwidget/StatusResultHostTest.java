/*
 * Checks how StatusResultWidget shows operation statuses as a two-column tree and how
 * OperationStatusDialog presents them. Statuses added under the same category name share one
 * category row. That row counts errors, warnings and infos, and has a child per severity that
 * holds the messages. A double-click on a message opens a details dialog. Dialogs are answered by
 * onNextShell handlers registered before the call that opens them. The dialog test also checks the
 * size a first dialog gets and that a later one keeps the size it was changed to.
 */
package lorlara.tresos.lib2.ui.statusresultwidget;

import static lorlara.tresos.lib2.hosttest.Gui.call;
import static lorlara.tresos.lib2.hosttest.Gui.doubleClick;
import static lorlara.tresos.lib2.hosttest.Gui.find;
import static lorlara.tresos.lib2.hosttest.Gui.inShell;
import static lorlara.tresos.lib2.hosttest.Gui.onNextShell;
import static lorlara.tresos.lib2.hosttest.Gui.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.generated.operationstatus.TestOperationStatus;
import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Status result tree with its details dialog, OperationStatusDialog.
 */
@Tag(HostTestRunner.GUI)
class StatusResultHostTest {

    @Test
    void resultTreeCountsBySeverityAndOpensDetailsOnDoubleClick() {
        inShell(shell -> {
            shell.setLayout(new GridLayout());
            // With no status added the widget makes no control and returns null.
            assertNull(new StatusResultWidget().createContent(shell));

            OperationStatus result = OperationStatus.getOkStatus();
            result.addStatus(TestOperationStatus.TEST_ERROR("a", "b"));
            result.addStatus(TestOperationStatus.TEST_WARNING("c", "d"));
            StatusResultWidget widget = new StatusResultWidget();
            widget.addStatus("Check", result);
            widget.addStatus("Check", TestOperationStatus.TEST_ERROR("e", "f"));
            Tree tree = (Tree) widget.createContent(shell);

            TreeItem category = tree.getItem(0);
            assertEquals("Check", category.getText(0));
            // The counts come from both addStatus calls: one error and one warning from result,
            // plus one more error from the second call, giving 2, 1 and 0.
            assertEquals("errors: 2 warnings: 1 infos: 0", category.getText(1));
            TreeItem errors = category.getItem(0);
            assertEquals(Lib2NLS.LABEL_ERRORS(), errors.getText(0));
            // The severity row repeats its count, after its label in lower case.
            assertEquals(Lib2NLS.LABEL_ERRORS().toLowerCase() + ": 2", errors.getText(1));
            TreeItem error = errors.getItem(0);
            // A message row shows the status text, "Test error: " followed by its two arguments,
            // with a severity icon.
            assertEquals("Test error: a, b", error.getText(0));
            assertNotNull(error.getImage(0));
            assertEquals("Test warning: c, d", category.getItem(1).getItem(0).getText(0));

            Shell[] details = onNextShell(dialog -> {
                assertEquals(Lib2NLS.TITLE_DETAILS(), dialog.getText());
                assertTrue(find(dialog, Text.class).get(0).getText().contains("Test error: a, b"));
                press(dialog, IDialogConstants.OK_LABEL);
            });
            // The double-click opens the details dialog and returns after OK has closed it, so the
            // shell the handler saw is already disposed.
            doubleClick(tree, error);
            assertNotNull(details[0]);
            assertTrue(details[0].isDisposed());
        });
    }

    @Test
    void operationStatusDialogShowsCategoriesAndKeepsItsSize() {
        int returnCode = call(() -> {
            OperationStatus run = OperationStatus.getOkStatus();
            // A running-test status that holds a warning becomes the category, named by its own
            // message "Running test verify", with the warning counted under it.
            OperationStatus method = TestOperationStatus.RUNNING_TEST0("verify");
            method.addStatus(TestOperationStatus.TEST_WARNING("w", "x"));
            run.addStatus(method);
            onNextShell(dialog -> {
                assertEquals("Title", dialog.getText());
                // A first dialog opens at 550×350. The resize to 600×400 below is checked in the
                // third dialog.
                assertEquals(new Point(550, 350), dialog.getSize());
                TreeItem category = find(dialog, Tree.class).get(0).getItem(0);
                assertEquals("Running test verify", category.getText(0));
                assertEquals("errors: 0 warnings: 1 infos: 0", category.getText(1));
                dialog.setSize(600, 400);
                press(dialog, IDialogConstants.OK_LABEL);
            });
            // Pressing OK gives return code 0, which is returned from call and checked at the end.
            int code = OperationStatusDialog.openWarning(null, "Title", "Message", null, run);

            // a category with nothing to report: just its name
            Shell[] empty = onNextShell(dialog -> {
                // For an OK status with a category name, the dialog shows no tree, only the name
                // "Plug-ins" as a label.
                assertTrue(find(dialog, Tree.class).isEmpty());
                assertTrue(find(dialog, Label.class).stream().anyMatch(l -> "Plug-ins".equals(l.getText())));
                press(dialog, IDialogConstants.OK_LABEL);
            });
            OperationStatusDialog.openInformation(null, "T", "M", "Plug-ins", OperationStatus.getOkStatus());
            assertNotNull(empty[0]);

            onNextShell(dialog -> {
                // The 600×400 set in the first dialog is used again, even though this is an error
                // dialog with another title and category.
                assertEquals(new Point(600, 400), dialog.getSize());
                press(dialog, IDialogConstants.OK_LABEL);
            });
            OperationStatusDialog.openError(null, "T", "M", "Cat", TestOperationStatus.TEST_ERROR("a", "b"));
            return code;
        });
        assertEquals(0, returnCode);
    }
}
