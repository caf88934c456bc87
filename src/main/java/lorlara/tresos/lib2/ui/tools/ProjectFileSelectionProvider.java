/*
 * Feeds a JFace tree viewer with workspace resources and their labels. getElements gives the
 * roots, either the one project passed in or every workspace project, and getChildren wraps each
 * expanded resource in a ProjectFile to list what lies beneath it on disk, keeping directories
 * only in dirs-only mode. Names come from the resource itself and icons from a
 * WorkbenchLabelProvider, which dispose releases.
 */
package lorlara.tresos.lib2.ui.tools;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ProjectFileSelectionProvider extends LabelProvider implements ITreeContentProvider, ILabelProvider
{
	/**
	 * Owned by this provider and released in dispose, so the provider must be disposed once the
	 * viewer is done with it.
	 */
	private WorkbenchLabelProvider m_workbenchLabelProvider = new WorkbenchLabelProvider();
	private boolean m_dirsOnly = false;
	private IProject m_project = null;
	
	/**
	 * Constructor.
	 * @param dirsOnly - never show files, only directories.
	 */
	public ProjectFileSelectionProvider(boolean dirsOnly)
	{
		m_dirsOnly = dirsOnly;
	}

	/**
	 * Constructor
	 * @param project - the project to provide the content for (instead of the workbenches list of projects).
	 * @param dirsOnly - never show files, only directories.
	 */
    public ProjectFileSelectionProvider(IProject project, boolean dirsOnly)
    {
        m_project = project;
    	m_dirsOnly = dirsOnly;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object parent)
    {
        if (parent instanceof IResource)
        {
        	ProjectFile pf = new ProjectFile((IResource) parent);
            // A resource with no existing disk location yields null, which hasChildren treats as a
            // leaf.
            if (!pf.exists())
                return null;
            Vector<ProjectFile> children = pf.getChildren();
            if (children.size() == 0)
                return null;
            Vector<IResource> resources = new Vector<IResource>();
            // With m_dirsOnly false every child is kept; otherwise only children whose disk file
            // is a directory, so a folder holding only files returns an empty array and shows as a
            // leaf.
            for (int i = 0; i < children.size(); i++)
                if (!m_dirsOnly || children.elementAt(i).getFile().isDirectory())
                	resources.add(children.elementAt(i).getResource());
            return resources.toArray(new IResource[0]);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element)
    {
        // No parent is reported, so revealing a nested element needs a full tree path built by the
        // caller, as the selection dialog does.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element)
    {
        // Lists the directory again on each call, the same disk work as expanding the node.
        Object[] children = getChildren(element);
        return children != null && children.length > 0;
    }

    public Object[] getElements(Object inputElement)
    {
        if (m_project != null)
            return new Object[]{m_project};
        // Without a project the viewer input is ignored and every project of the workspace root
        // becomes a root element.
        return ResourcesPlugin.getWorkspace().getRoot().getProjects();
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }

    public String getText(Object obj)
    {
        if (obj == null)
            return "-";
        if (obj instanceof IResource)
        {
            IResource res = (IResource) obj;
            return res.getName();
        }
        return obj.toString();
    }

    public Image getImage(Object element)
    {
        return m_workbenchLabelProvider.getImage(element);
    }

    public void dispose()
    {
        m_workbenchLabelProvider.dispose();
        super.dispose();
    }

}
