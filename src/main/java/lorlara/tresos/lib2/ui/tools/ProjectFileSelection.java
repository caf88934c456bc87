package lorlara.tresos.lib2.ui.tools;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Modal, resizable dialog that shows one project, or every workspace project, as a tree and keeps
 * the chosen resource after OK.
 */
public class ProjectFileSelection extends TrayDialog
{
	private String m_message;
	private TreeViewer m_tree;
	private ProjectFileSelectionProvider m_provider;
	private ProjectFile m_selectedFile = null;
	private ProjectFile m_initialSelection = null;
	private boolean m_dirsOnly = false;
	private IProject m_project = null;
	
	/**
	 * Creates an file selection dialog for a given project.
	 * @param parentShell - the shell to use as the dialogs parent (may be null).
	 * @param message - A controlled id of a message to set as dialog title.
	 * @param project - A IProject object, must not be null.
	 */
	public ProjectFileSelection(Shell parentShell, String message, IProject project, boolean dirsOnly)
	{
		super(parentShell);
		if (project == null)
			throw new IllegalArgumentException("project must not be null!");
		m_project = project;
		m_dirsOnly = dirsOnly;
		m_message = message;
		this.setParentShell(parentShell);
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL |
			getDefaultOrientation());
	}

	/**
	 * Creates a file selection dialog for all projects.
	 * @param parentShell - the shell to use as the dialogs parent (may be null).
	 * @param message - A controlled id of a message to set as dialog title.
	 */
	public ProjectFileSelection(Shell parentShell, String message, boolean dirsOnly)
	{
		// m_project stays null here, so the provider lists all workspace projects as roots.
		super(parentShell);
		m_message = message;
		m_dirsOnly = dirsOnly;
		this.setParentShell(parentShell);
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL |
			getDefaultOrientation());
	}

	/**
	 *	(non-Javadoc)
	 * Method declared on Dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// m_message is looked up as a JFaceResources key, not shown as literal text.
		getShell().setText(JFaceResources.getString(m_message));
		parent = (Composite) super.createDialogArea(parent);
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout(1, true));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// The 500x400 hints set the initial size of the tree area.
		gridData.heightHint = 400;
		gridData.widthHint = 500;
		topLevel.setLayoutData(gridData);
		Composite tablePane = new Composite(topLevel, SWT.NONE);
		tablePane.setLayoutData(gridData);
		tablePane.setLayout(new GridLayout(2, false));
		m_tree = new TreeViewer(tablePane, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		m_tree.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		if (m_project != null)
			m_provider = new ProjectFileSelectionProvider(m_project, m_dirsOnly);
		else
			m_provider = new ProjectFileSelectionProvider(m_dirsOnly);
		m_tree.setContentProvider(m_provider);
		m_tree.setLabelProvider(m_provider);
		// Hash lookup relies on equals and hashCode of the resource handles used as elements.
		m_tree.setUseHashlookup(true);
		m_tree.getTree().setHeaderVisible(false);
		m_tree.getTree().setLinesVisible(false);
		//
		// Add listeners.
		//
		m_tree.addDoubleClickListener(new IDoubleClickListener()
			{
				public void doubleClick(DoubleClickEvent event)
				{
					// Non-resources are ignored; containers toggle expansion, and files confirm
					// the dialog. In dirs-only mode only containers are shown, so a double-click
					// never closes it.
					ITreeSelection treeSelection = (ITreeSelection) event.getSelection();
					Object obj = treeSelection.getFirstElement();
					if (!(obj instanceof IResource))
						return;
					if (obj instanceof IContainer)
					{
						TreePath path = treeSelection.getPaths()[0];
						m_tree.setExpandedState(path, !m_tree.getExpandedState(path));
					}
					else
						// Selected object is a file => done.
						ProjectFileSelection.this.okPressed();
				}
			});
		// The input is a placeholder; getElements ignores it. The initial selection must come
		// after refresh so the root items exist.
		m_tree.setInput(new Object());
		m_tree.refresh();
		this.setInitialSelection();
		return parent;
	}
	
	/**
	 * Sets the initial selection of this dialog.
	 *
	 */
	private void setInitialSelection()
	{
		if (m_initialSelection == null || !m_initialSelection.exists())
			return;
		Vector<IResource> expandedElements = new Vector<IResource>();
		// Each ancestor is inserted at index 0, so the vector runs from the project down to the
		// file. The loop stops at the project because its parent does not exist.
		ProjectFile parent = m_initialSelection;
		while (parent != null)
		{
			expandedElements.insertElementAt(parent.getResource(), 0);
			parent = parent.getParent();
		}
		// Null when any step is absent from the tree, for example a file hidden in dirs-only mode
		// or a project other than the one shown. The dialog then opens with no selection.
		TreePath treePath = this.getTreePathForObjectPath(expandedElements.toArray());
		if (treePath == null)
			return;
		TreeSelection sel = new TreeSelection(treePath);
		m_tree.setExpandedTreePaths(new TreePath[]{treePath});
		m_tree.setSelection(sel);
	}

	/**
	 * Returns the tree path for a path of objects.
	 * @param array - the path of objects.
	 * @return an TreePath instance, or null, if it could not be found.
	 */
	private TreePath getTreePathForObjectPath(Object[] array)
	{
		if (array == null || array.length == 0)
			return null;
		Vector<Object> items = new Vector<Object>();
		// Matching starts at the root items, so the first element must be a shown project.
		TreeItem item = this.getTreeItemForObject(array[0], m_tree.getTree().getItems());
		if (item == null)
			return null;
		items.add(array[0]);
		if (array.length == 1)
			return new TreePath(items.toArray());
		// Expand tree items => needed to access them.
		for (int i = 1; i < array.length; i++)
		{
			// Tree items are created lazily; the path so far is expanded so that item.getItems()
			// holds the next level before it is searched.
			m_tree.setExpandedElements(items.toArray());
			item = this.getTreeItemForObject(array[i], item.getItems());
			if (item == null)
				return null;
			items.add(array[i]);
		}
		return new TreePath(items.toArray());
	}

	private TreeItem getTreeItemForObject(Object obj, TreeItem[] items)
	{
		if (obj == null)
			return null;
		for (TreeItem item : items)
			if (obj.equals(item.getData()))
				return item;
		return null;
	}
	
	/*
	 * @see Dialog#okPressed
	 */
	@Override
	protected void okPressed()
	{
		// m_selectedFile stays null when nothing, or a non-resource, is selected.
		ITreeSelection sel = (ITreeSelection) m_tree.getSelection();
		if (sel != null)
		{
			Object selObj = sel.getFirstElement();
			if (selObj instanceof IResource)
				m_selectedFile = new ProjectFile((IResource) selObj);
		}
		super.okPressed();
	}

	/**
	 * Gets the file selected by the user. Must be called after the dialog was closed with the okPressed() function.
	 * @return the selected file object.
	 */
	public ProjectFile getSelectedFile()
	{
		return m_selectedFile;
	}

	/**
	 * Set the initial selection of this dialog.
	 * @param projectFile the project file to select.
	 */
	public void setSelection(ProjectFile projectFile)
	{
		// Read only while the dialog area is created, so this must be called before the dialog is
		// opened.
		m_initialSelection = projectFile;
	}
}
