/*
 * Creates and opens the workspace project resourceUtils and checks ResourceUtils on it: the
 * workspace root directory, lookup of projects and of files by absolute path, folders made below a
 * project or a folder, disk locations of plain and linked files, persistent flags, and a refresh
 * that picks up a file written outside the workspace. The project is deleted with its content in
 * finally, so each run starts without it.
 */
package lorlara.tresos.lib2.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * Projects, folders and files of the workspace found by path, folders made, flags kept, refresh.
 */
class ResourceUtilsHostTest {

    @Test
    void worksOnProjectsFoldersAndFilesOfTheWorkspace() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("resourceUtils");
        project.create(null);
        // The project must be open before folders and files can be made in it.
        project.open(null);
        try {
            assertEquals(new File(ResourceUtils.getRootDir()), ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile());
            assertSame(project, ResourceUtils.getProjectForName("resourceUtils"));
            // A name with no project in the workspace gives null.
            assertNull(ResourceUtils.getProjectForName("none"));

            // a folder below the project, then one below that folder
            ResourceUtils.makeDirectory(project, "a");
            IFolder a = project.getFolder("a");
            ResourceUtils.makeDirectory(a, "b");
            assertTrue(a.getFolder("b").exists());

            IFile file = a.getFile("f.txt");
            file.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
            // The disk location is the project's location plus folder and file name; looking up
            // that absolute path leads back to the same IFile, both in the workspace and among the
            // projects.
            File onDisk = ResourceUtils.getAbsoluteFile(file);
            assertEquals(project.getLocation().append("a/f.txt").toFile(), onDisk);
            assertEquals(file, ResourceUtils.findResourceInWorkspace(onDisk.getPath()));
            assertEquals(file, ResourceUtils.findResourceInProjects(onDisk.getPath()));
            // A path relative to the project, not an absolute one, finds nothing.
            assertNull(ResourceUtils.findResourceInWorkspace("a/f.txt"));
            // links through a workspace path variable and through the project's location give that file
            ResourcesPlugin.getWorkspace().getPathVariableManager().setValue("LIB2_LINKS", project.getLocation());
            IFile linked = project.getFile("linked.txt");
            // The link resolves through LIB2_LINKS to the project location, so both names lead to
            // the same disk file.
            linked.createLink(new Path("LIB2_LINKS/a/f.txt"), IResource.NONE, null);
            assertEquals(onDisk, ResourceUtils.getAbsoluteFile(linked));
            IFile relative = project.getFile("relative.txt");
            // PROJECT_LOC is the platform's built-in variable for the project's own location.
            relative.createLink(new Path("PROJECT_LOC/a/f.txt"), IResource.NONE, null);
            assertEquals(onDisk, ResourceUtils.getAbsoluteFile(relative));

            // persistent flags
            assertFalse(ResourceUtils.knowsProperty(file, "generated"));
            ResourceUtils.setFlag(file, "generated");
            assertTrue(ResourceUtils.testType(file, "generated"));
            ResourceUtils.unsetFlag(file, "generated");
            assertFalse(ResourceUtils.testType(file, "generated"));
            // unsetFlag only makes testType false; the property stays known.
            assertTrue(ResourceUtils.knowsProperty(file, "generated"));

            // a file written to the disk directly appears after a refresh
            Files.writeString(new File(onDisk.getParentFile(), "new.txt").toPath(), "x");
            // Written with java.nio, the file stays unknown to the workspace until a refresh.
            assertFalse(a.getFile("new.txt").exists());
            ResourceUtils.refreshResource(project);
            // Polls for up to ten seconds, since the new file may appear only after
            // refreshResource has returned.
            long end = System.currentTimeMillis() + 10000;
            while (!a.getFile("new.txt").exists() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue(a.getFile("new.txt").exists());
        } finally {
            // Deletes the content on disk too, forcing the delete even for resources out of sync
            // with the file system.
            project.delete(true, true, new NullProgressMonitor());
        }
    }
}
