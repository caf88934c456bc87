/*
 * Exercises ProjectFileSelection and ProjectFile against a real workspace. Projects, folders,
 * files and a linked folder are made through the resources API. The dialog is opened without
 * blocking, so the test can read and drive its tree. A ProjectFile's unique id takes the form
 * project@/relative-path, and getFile gives its location on disk. Each test deletes its project
 * and saves the workspace at the end.
 */
package lorlara.tresos.lib2.ui.tools;

import static lorlara.tresos.lib2.hosttest.Gui.doubleClick;
import static lorlara.tresos.lib2.hosttest.Gui.find;
import static lorlara.tresos.lib2.hosttest.Gui.press;
import static lorlara.tresos.lib2.hosttest.Gui.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import lorlara.tresos.lib2.hosttest.HostTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The workspace file picker.
 */
@Tag(HostTestRunner.GUI)
class ProjectFileSelectionHostTest {

    @Test
    void pickerChoosesAFileOrAProject() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("picker");
        // The project must be created and opened before folders or files can be made in it.
        project.create(null);
        project.open(null);
        IFolder src = project.getFolder("src");
        src.create(true, true, null);
        IFile file = src.getFile("a.c");
        // An empty stream is enough, since only the file's existence matters.
        file.create(new ByteArrayInputStream(new byte[0]), true, null);

        run(() -> {
            // the initial selection is shown; a double-click on a file chooses it
            ProjectFileSelection dialog = new ProjectFileSelection(null, "Pick", project, false);
            // Setting the selection before open() makes the dialog show that file selected, under
            // its parent item src.
            dialog.setSelection(new ProjectFile(file));
            // Without blocking, open() returns at once, so the shell and tree can be inspected and
            // driven from the test.
            dialog.setBlockOnOpen(false);
            dialog.open();
            Tree tree = find(dialog.getShell(), Tree.class).get(0);
            TreeItem selected = tree.getSelection()[0];
            assertEquals("a.c", selected.getText());
            assertEquals("src", selected.getParentItem().getText());
            // A double-click on a file ends the dialog with OK and makes that file the choice.
            doubleClick(tree, selected);
            assertEquals(Window.OK, dialog.getReturnCode());
            assertEquals("picker@/src/a.c", dialog.getSelectedFile().getUniqueId());
            assertEquals(file.getLocation().toFile(), dialog.getSelectedFile().getFile());

            // folders only, all projects: a double-click on a project opens it; OK chooses the project
            dialog = new ProjectFileSelection(null, "Pick", true);
            // This constructor takes no project, so every workspace project is listed at the top
            // level, and the test looks for "picker" by name.
            dialog.setBlockOnOpen(false);
            dialog.open();
            tree = find(dialog.getShell(), Tree.class).get(0);
            TreeItem projectItem = Arrays.stream(tree.getItems()).filter(i -> "picker".equals(i.getText())).findFirst()
                    .get();
            // A double-click on a project expands it instead of choosing it. The child names are
            // sorted before comparing, so the order in the tree does not matter.
            doubleClick(tree, projectItem);
            assertEquals(List.of(".settings", "src"), Arrays.stream(projectItem.getItems()).map(TreeItem::getText).sorted()
                    .collect(Collectors.toList()));
            press(dialog.getShell(), IDialogConstants.OK_LABEL);
            ProjectFile chosen = dialog.getSelectedFile();
            assertEquals(project, chosen.getResource());
            // The project itself has an empty relative path, so its id ends in "@/" and its file
            // is the project location.
            assertEquals("", chosen.getRelativePath());
            assertEquals("picker@/", chosen.getUniqueId());
            assertEquals(project.getLocation().toFile(), chosen.getFile());
        });
        // Removing the project and saving the workspace keeps it out of later tests.
        project.delete(true, null);
        ResourcesPlugin.getWorkspace().save(true, null);
    }

    /** A folder linked to a directory outside the project lists its children; a project that is gone has no files. */
    @Test
    void linkedFolderAndMissingProject() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("linked");
        project.create(null);
        project.open(null);
        File outside = Files.createTempDirectory("linked").toFile();
        new File(outside, "a.c").createNewFile();
        IFolder link = project.getFolder("lnk");
        // The link points the folder at a temp directory outside the workspace. With
        // IResource.NONE the target must already exist, which the temp directory does.
        link.createLink(new Path(outside.getAbsolutePath()), IResource.NONE, null);

        ProjectFile linked = new ProjectFile(link);
        assertEquals("lnk", linked.getRelativePath());
        // getFile follows the link to the temp directory, while the relative path stays the link's
        // name, "lnk".
        assertEquals(outside, linked.getFile());
        // Children are listed from the linked directory and given back as resources under the
        // link, here lnk/a.c.
        assertEquals(List.of(link.getFile("a.c")),
                linked.getChildren().stream().map(ProjectFile::getResource).collect(Collectors.toList()));
        // A file in a project that does not exist is reported as not existing.
        assertFalse(new ProjectFile(ResourcesPlugin.getWorkspace().getRoot().getProject("gone").getFile("a.c")).exists());

        project.delete(true, null);
        // The temp file goes before its directory, because File.delete fails on a directory that
        // is not empty.
        new File(outside, "a.c").delete();
        outside.delete();
        ResourcesPlugin.getWorkspace().save(true, null);
    }
}
