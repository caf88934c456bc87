package lorlara.tresos.lib2.ui.tools;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Wraps an Eclipse resource but resolves paths, existence and children through java.io.File on the
 * resource's disk location rather than through the workspace model.
 */
public class ProjectFile
{
    private IResource m_resource = null;

    /**
     * Constructor
     * @param resource the resource wrapped by this object.
     */
    public ProjectFile(IResource resource)
    {
        m_resource = resource;
    }

    /**
     * Returns the Eclipse resource associated with this object.
     * @return a resource, or null if there is no Eclipse resource.
     */
    public IResource getResource()
    {
        return m_resource;
    }

    /**
     * Returns the file associated with this object.
     * @return The file object associated with this file, or null if it does not exist.
     */
    public File getFile()
    {
        if (!exists())
            return null;
        // The resource's disk location, which for a linked resource may lie outside the project
        // directory: project at /ws/p and resource src/a.c give /ws/p/src/a.c.
        return new File(m_resource.getLocationURI());
    }

    /**
     * Checks if the file exists in the file system.
     * @return true if the file exists, false otherwise.
     */
    public boolean exists()
    {
        if (m_resource == null)
            return false;
        if (this.getProject() == null)
            return false;
        if (m_resource.getLocationURI() == null)
            return false;
        File file = new File(m_resource.getLocationURI());
        return file.exists();
    }

    /**
     * Returns the project in which this object resides.
     * @return The project.
     * @see IResource#getProject()
     */
    public IProject getProject()
    {
        if (m_resource == null)
            return null;
        return m_resource.getProject();
    }

    /**
     * Returns the relative path of this object, relative to the project location.
     * @return The path string relative to the project.
     * @see IResource#getProjectRelativePath()
     */
    public String getRelativePath()
    {
        if (m_resource == null)
            return null;
        File file = new File(m_resource.getLocationURI());
        File projectFile = new File(getProject().getLocationURI());
        // The project itself: the walk below would pass its directory and run off the root.
        if (file.equals(projectFile))
            return "";
        String relativePath = file.getName();
        // Walks up parent directories until the project directory is reached, prepending each
        // name: /ws/p/src/a.c under /ws/p yields "src" + separatorChar + "a.c".
        while ((file = file.getParentFile()) != null && file.compareTo(projectFile) != 0)
            relativePath = file.getName() + File.separatorChar + relativePath;
        if (file == null)
            return m_resource.getProjectRelativePath().toOSString();
        return relativePath;
    }

    /**
     * Returns the parent folder as an object, or null if the file has no parent folder (i.e. this
     * file is the project).
     * @return The parent folder object, or null.
     */
    public ProjectFile getParent()
    {
        if (!exists())
            return null;
        // The parent of a project is the workspace root, whose getProject() is null, so exists()
        // is false and null is returned for projects.
        ProjectFile parent = new ProjectFile(m_resource.getParent());
        if (parent.exists())
            return parent;
        return null;
    }

    /**
     * Returns the list of contained resources in this project or folder as ProjectFile
     * objects. The member resources include files and folders that are physically located within
     * this folder in the file system. The list returned includes resources but does not include the
     * 'dot' entry (i.e. this folder object), or the 'dotdot' entry (i.e. the folder's parent).
     * @return Returns a list of ProjectFiles.
     */
    public Vector<ProjectFile> getChildren()
    {
        Vector<ProjectFile> ret = new Vector<ProjectFile>();
        if (m_resource == null)
            return ret;
        File file = new File(m_resource.getLocationURI());
        if (!file.isDirectory())
            return ret;
        File projectFile = new File(getProject().getLocationURI());
        // Children come from the disk listing, not the workspace, so each gets a fresh handle from
        // its project-relative path.
        for (File child : file.listFiles())
        {
            boolean isFolder = child.isDirectory();
            String name = child.getName();
            String relativePath = name;
            while ((child = child.getParentFile()) != null && child.compareTo(projectFile) != 0)
                relativePath = child.getName() + File.separatorChar + relativePath;
            if (child == null)
                relativePath = m_resource.getProjectRelativePath().append(name).toOSString();
            // The handle type follows the disk: directories become folder handles, everything else
            // file handles.
            if (isFolder)
                ret.add(new ProjectFile(getProject().getFolder(relativePath)));
            else
                ret.add(new ProjectFile(getProject().getFile(relativePath)));
        }
        return ret;
    }

    /**
     * Returns an id of the form "project@/relative/path".
     * @return the id, or an empty string if the file does not exist.
     */
    public String getUniqueId()
    {
        // Example: project "p" and relative path src/a.c give "p@/src/a.c"; the relative part uses
        // the platform separator.
        if (!exists())
            return "";
        return getProject().getName() + "@" + "/" + getRelativePath();
    }
}
