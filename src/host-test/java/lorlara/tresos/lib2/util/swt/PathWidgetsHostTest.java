/*
 * GUI host tests that build path widgets on a shell and drive them as a user would, pressing their
 * buttons and reading the results back through the Gui helpers. The file and folder choosers, and
 * the variables dialog, are answered by handlers that are registered before the button that opens
 * them is pressed. FileText and VariablesFileText are checked for the paths they return. FileList
 * and DirectoryList are checked for their entries, their Delete button state and how often they
 * notify their modify listeners.
 */
package lorlara.tresos.lib2.util.swt;

import static lorlara.tresos.lib2.hosttest.Gui.button;
import static lorlara.tresos.lib2.hosttest.Gui.call;
import static lorlara.tresos.lib2.hosttest.Gui.find;
import static lorlara.tresos.lib2.hosttest.Gui.onNativeDialog;
import static lorlara.tresos.lib2.hosttest.Gui.onShell;
import static lorlara.tresos.lib2.hosttest.Gui.press;
import static lorlara.tresos.lib2.hosttest.Gui.run;
import static lorlara.tresos.lib2.hosttest.Gui.send;
import static lorlara.tresos.lib2.hosttest.Gui.shell;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.hosttest.HostTestRunner;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FileText and VariablesFileText, FileList and DirectoryList; their file and folder choosers are answered
 * like a user would.
 */
@Tag(HostTestRunner.GUI)
class PathWidgetsHostTest {

    /** Presses the button with the given text under widget and answers the chooser it opens with file. */
    private static void choose(Composite widget, String buttonText, File file) {
        // The chooser handler is registered first, so it is already in place when the press opens
        // the dialog.
        run(() -> {
            onNativeDialog(chooser -> Gui.choose(chooser, file));
            press(widget, buttonText);
        });
    }

    /** Selects the first entry of a list widget as a click would. */
    private static void selectFirst(Composite widget) {
        // This assumes the list is the widget's first child.
        List list = (List) widget.getChildren()[0];
        list.select(0);
        // In SWT, select() on its own fires no event, so Selection is sent to let the widget react
        // as it would to a click, for example by enabling Delete.
        send(list, SWT.Selection);
    }

    @Test
    void fileTextsShowChosenPaths(@TempDir File dir) throws Exception {
        File base = new File(dir, "base");
        File inside = new File(base, "cfg/a.xdm");
        inside.getParentFile().mkdirs();
        inside.createNewFile();
        File outside = new File(dir, "b.xdm");
        outside.createNewFile();

        // The initial path "x\y/z.txt" comes back from getPath as "x/y/z.txt", with backslashes
        // turned into slashes; base is the folder that chosen paths are made relative to.
        FileText text = call(() -> new FileText(shell(), SWT.NONE, "x\\y/z.txt", base.getPath(), SWT.OPEN, false));
        assertEquals("x/y/z.txt", call(text::getPath));
        // a chosen file under the base is shown relative to it, others as they are
        choose(text, Lib2NLS.ACTION_BROWSE(), inside);
        run(() -> assertEquals("cfg/a.xdm", text.getTextWidget().getText()));
        assertEquals("cfg/a.xdm", call(text::getPath));
        // outside is not under base, so its path is kept as it is.
        choose(text, Lib2NLS.ACTION_BROWSE(), outside);
        assertEquals(outside.getPath(), call(text::getPath));
        run(() -> {
            // Typed text is normalised the same way: "typed\name" becomes "typed/name".
            text.getTextWidget().setText("typed\\name");
            assertEquals("typed/name", text.getPath());
            text.setPath(null);
            assertEquals("", text.getPath());
        });

        // The last argument true makes the chooser pick a folder, and with no base the chosen
        // folder is returned unchanged.
        FileText folder = call(() -> new FileText(shell(), SWT.NONE, null, null, SWT.OPEN, true));
        choose(folder, Lib2NLS.ACTION_BROWSE(), base);
        assertEquals(base.getPath(), call(folder::getPath));

        // the variables button inserts the chosen variable at the caret
        VariablesFileText variables = call(() -> new VariablesFileText(shell(), SWT.NONE, "in/"));
        run(() -> {
            // The handler selects the workspace_loc row, sends Selection, presses OK and returns
            // true; it returns false if the dialog has no such row.
            onShell(dialog -> {
                Table table = find(dialog, Table.class).get(0);
                for (TableItem item : table.getItems()) {
                    if (item.getText().equals("workspace_loc")) {
                        table.setSelection(item);
                        send(table, SWT.Selection);
                        press(dialog, IDialogConstants.OK_LABEL);
                        return true;
                    }
                }
                return false;
            });
            press(variables, Lib2NLS.ACTION_VARIABLES());
        });
        // The initial "in/" is followed by the variable in ${} form.
        assertEquals("in/${workspace_loc}", call(variables::getPath));
    }

    @Test
    void fileAndDirectoryListsAddAndRemoveEntries(@TempDir File dir) throws Exception {
        File file = new File(dir, "a.txt");
        file.createNewFile();
        // Index 0 counts FileList notifications and index 1 counts DirectoryList notifications; an
        // array is used so the lambdas can increment them.
        int[] modified = { 0, 0 };

        FileList files = call(() -> new FileList(shell(), SWT.NONE, dir.getPath(), new String[] { "/x/1" },
                new String[] { "*.txt" }, new String[] { "Text" }));
        run(() -> {
            files.addModifyListener(() -> modified[0]++);
            // The duplicate "/x/1" is dropped and first-seen order is kept.
            files.setFiles(new String[] { "/x/1", "/x/2", "/x/1" });
            assertArrayEquals(new String[] { "/x/1", "/x/2" }, files.getFiles());
            // Delete stays disabled while nothing is selected.
            assertFalse(button(files, Lib2NLS.LABEL_DELETE()).isEnabled());
            selectFirst(files);
            assertTrue(button(files, Lib2NLS.LABEL_DELETE()).isEnabled());
            press(files, Lib2NLS.LABEL_DELETE());
            assertArrayEquals(new String[] { "/x/2" }, ((List) files.getChildren()[0]).getItems());
            // The count is 2 because setFiles notified once and the delete notified once; the
            // listener was added after construction.
            assertEquals(2, modified[0]);
        });
        // the chosen file is added once
        choose(files, Lib2NLS.LABEL_ADD_ELLIPSIS(), file);
        // Choosing the same file a second time adds nothing and does not notify, which is why the
        // count only rises to 3.
        choose(files, Lib2NLS.LABEL_ADD_ELLIPSIS(), file);
        run(() -> {
            assertArrayEquals(new String[] { "/x/2", file.getPath() }, files.getFiles());
            // The visible list items must mirror getFiles.
            assertArrayEquals(files.getFiles(), ((List) files.getChildren()[0]).getItems());
            assertEquals(3, modified[0]);
        });

        DirectoryList folders = call(() -> new DirectoryList(shell(), SWT.NONE, dir.getPath(), null));
        run(() -> {
            folders.addModifyListener(() -> modified[1]++);
            folders.setDirectories(new String[] { "/y" });
        });
        choose(folders, Lib2NLS.LABEL_ADD_ELLIPSIS(), dir);
        run(() -> {
            assertArrayEquals(new String[] { "/y", dir.getPath() }, folders.getDirectories());
            selectFirst(folders);
            press(folders, Lib2NLS.LABEL_DELETE());
            assertArrayEquals(new String[] { dir.getPath() }, folders.getDirectories());
            assertArrayEquals(folders.getDirectories(), ((List) folders.getChildren()[0]).getItems());
            // The count is 3: one notification each from setDirectories, the add and the delete.
            assertEquals(3, modified[1]);
        });
    }
}
