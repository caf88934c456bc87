/*
 * Collects operation statuses grouped by category string and shows them in a two-column tree:
 * category strings at the top, three severity nodes (errors, warnings, infos) under each, and the
 * single statuses as leaves. Callers add statuses with addStatus or addStati first, then call
 * createContent; it returns null if nothing was added, and statuses added after it are not in the
 * tree unless the viewer is refreshed. Both inner providers read the shared m_messages map
 * directly, so that map is the tree model. A double-click runs a DefaultDetailsAction on the tree
 * selection. After dispose the widget cannot be reused.
 */
package lorlara.tresos.lib2.ui.statusresultwidget;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This component is used to display results of operations in a clean and standardized way.
 */
public class StatusResultWidget {
	private static String COLUMN_LABEL = Lib2NLS.LABEL_RESULTS();	
	private static final String COLUMN_DETAILS = Lib2NLS.LABEL_DETAILS();	
	private static final String ERROR = Lib2NLS.LABEL_ERRORS();
	private static final String WARNING = Lib2NLS.LABEL_WARNINGS(); 
	private static final String INFO = Lib2NLS.LABEL_INFOS();
	public static final int COLUMN_LABEL_WIDTH = 550;
	public static final int COLUMN_DETAILS_WIDTH = 180;
	
	/**
	 * Each category maps to exactly three CategoryNodes in fixed order, index 0 errors, 1
	 * warnings, 2 infos; addStatus and the details column rely on these indices.
	 */
	private HashMap<String, ArrayList<CategoryNode>> m_messages = new HashMap<String, ArrayList<CategoryNode>>();
	/**
	 * Images for top-level category rows, keyed by the category string.
	 */
	private HashMap<String, Image> m_label2img = new HashMap<String, Image>();
	private TreeViewer m_treeViewer;
	private DefaultDetailsAction m_detailsAction;
	
	/**
	 * Creates a status result tree widget UI component.<br>
	 * <br>
	 * Note that this method returns null in case there are no status to display.
     * 
	 * @param parent must never be null
	 * @return the newly created UI component or null in case no status were added before
	 */
	public Control createContent(final Composite parent) {
		// Without any added status no tree is built; callers must handle the null result.
		if (m_messages.isEmpty()) {
			return null;
		}
		
		m_treeViewer = new TreeViewer(parent);
		ColumnViewerToolTipSupport.enableFor(m_treeViewer);
		m_treeViewer.setContentProvider(new StatusResultContentProvider());
		m_treeViewer.getTree().setLinesVisible(true);
		m_treeViewer.getTree().setHeaderVisible(true);
		// The map is passed as input, but getElements ignores its argument and reads the field.
		m_treeViewer.setInput(m_messages);
		m_treeViewer.setColumnProperties(new String[]{COLUMN_LABEL, COLUMN_DETAILS});
		TreeViewerColumn name = new TreeViewerColumn(m_treeViewer, SWT.LEFT);
		name.getColumn().setText(COLUMN_LABEL);
		name.getColumn().setWidth(COLUMN_LABEL_WIDTH);
		// The index given here is used only for tooltips; update takes the column from the cell.
		name.setLabelProvider(new StatusResultLabelProvider(0));
		TreeViewerColumn details = new TreeViewerColumn(m_treeViewer, SWT.LEFT);
		details.getColumn().setText(COLUMN_DETAILS);
		details.getColumn().setWidth(COLUMN_DETAILS_WIDTH);
		details.setLabelProvider(new StatusResultLabelProvider(1));
		m_treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		m_treeViewer.refresh(true);
		m_treeViewer.expandAll();
		// The viewer is the action's selection provider, so the action works on the current tree
		// selection; only rows that are OperationStatus objects open a dialog, since for other
		// rows doGetOperationStatus returns null.
		m_detailsAction = new DefaultDetailsAction(m_treeViewer.getTree().getShell(), m_treeViewer);
		m_treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				handleDoubleClick(event);
			}
		});
		return m_treeViewer.getTree();
	}
	
	public void dispose() {
		if (m_treeViewer!=null) {
			m_treeViewer.getTree().dispose();
			m_treeViewer = null;
		}
		// addStatus and both providers read these maps, so any call after dispose fails with a
		// NullPointerException.
		m_messages = null;
		m_label2img = null;
	}
	
	private void handleDoubleClick(DoubleClickEvent e) {
		m_detailsAction.run();
	}
	
	/**
	 * Adds an image that should be used for a specific category
	 */
	public void setImageForCategory(String label, Image image) {
		m_label2img.put(label, image);
	}
	
	/**
	 * 
	 * @param category any String naming the category
	 * @param status any OperationStatus for example error, warning or info
	 */
	public void addStatus(final String category, final OperationStatus status) {
		// A category's first status creates the three nodes holding the lists returned by
		// getErrors, getWarnings and getInfos; later statuses for that category are appended to
		// those lists with addAll. Example: adding s1 with 2 errors and 1 warning, then s2 with 1
		// error, to "A" leaves 3 errors, 1 warning and 0 infos. A status with no entries still
		// creates the category.
		if (m_messages.get(category)==null) {
			m_messages.put(category, new ArrayList<CategoryNode>());
			m_messages.get(category).add(new CategoryNode(ERROR, status.getErrors()));
			m_messages.get(category).add(new CategoryNode(WARNING, status.getWarnings()));
			m_messages.get(category).add(new CategoryNode(INFO, status.getInfos()));
			return;
		} else {
			m_messages.get(category).get(0).addStati(status.getErrors());
			m_messages.get(category).get(1).addStati(status.getWarnings());
			m_messages.get(category).get(2).addStati(status.getInfos());
		}
	}
	
	/**
	 * Each status goes through addStatus, so the same category merges as described there; an empty
	 * list adds nothing.
	 */
	public void addStati(final String category, final List<OperationStatus> stati) {
		for (OperationStatus status : stati) {
			addStatus(category, status);
		}
	}
	
	private class StatusResultContentProvider implements ITreeContentProvider {

		public StatusResultContentProvider() {
			super();
		}
	
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof String) {
				// A category always yields its three severity nodes, even when some are empty.
				return m_messages.get(parentElement).toArray();
			} else if (parentElement instanceof CategoryNode) {
				return ((CategoryNode)parentElement).getStati().toArray();
			}
			// Statuses are leaves; hasChildren is false for them, because the map holds no entry
			// for a non-string key.
			return null;
		}
	
		public Object getParent(Object element) {
			if (element instanceof CategoryNode) {
				// determine and return parent
				for (String s : m_messages.keySet()) {
					// contains compares with equals, which CategoryNode does not override, so the
					// node must be the same instance stored in the map.
					if (m_messages.get(s).contains(element)) {
						return s;
					}
				}
			}
			return null;
		}
	
		public boolean hasChildren(Object element) {
			if (element instanceof CategoryNode) {
				// An empty severity node is shown without an expand arrow.
				return ((CategoryNode)element).getStati().size() > 0;
			}
			return m_messages.get(element)!= null && m_messages.get(element).size() > 0;
		}
	
		public Object[] getElements(Object inputElement) {
			// Top-level order follows HashMap iteration, not the order in which categories were
			// added.
			return m_messages.keySet().toArray();
		}
	
		public void dispose() {}
	
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		
	}
	
	private class StatusResultLabelProvider extends CellLabelProvider implements ITableLabelProvider {
		private int m_column;

		public StatusResultLabelProvider(int column) {
			m_column = column;
		}
		
		public void update(ViewerCell cell) {
			cell.setText(getColumnText(cell.getElement(), cell.getColumnIndex()));
			cell.setImage(getColumnImage(cell.getElement(), cell.getColumnIndex()));
		}
		
		public String getToolTipText(Object element) {
			// The tooltip shows the text of the provider's own column, formatted by StringUtils.
			return StringUtils.formatMultipleRows(getColumnText(element, m_column), true);
		}
		
		public Image getColumnImage(Object element, int columnIndex) {
			// 1st column
			if (columnIndex != 0) {
				return null;
			}
			if (element instanceof OperationStatus) { 
				if (((OperationStatus)element).isError()) {
					return Images.getIcon("error.gif");
				} else if (((OperationStatus)element).isWarning()) {
					return Images.getIcon("warning.gif");
				} else if (((OperationStatus)element).isInfo()) {
					return Images.getIcon("info.gif");
				} else if (((OperationStatus)element).isOk()) {
					// OK statuses share the info icon; a status matching none of the four checks
					// gets no image.
					return Images.getIcon("info.gif");
				}
			}
			if (element instanceof CategoryNode) {
				// Severity nodes are recognised by comparing their name with the same localized
				// labels addStatus uses.
				if (((CategoryNode)element).getName().equals(ERROR)) {
					return Images.getIcon("error.gif");
				} else if (((CategoryNode)element).getName().equals(WARNING)) {
					return Images.getIcon("warning.gif");
				} else if (((CategoryNode)element).getName().equals(INFO)) {
					return Images.getIcon("info.gif");
				}
			} 
			if (element instanceof String) {
				Image img = m_label2img.get(element);
				// Disposed images are skipped, because SWT rejects a disposed image when it is set
				// on a cell.
				if (img != null && !img.isDisposed()) {
					return img;
				}
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				// 1st column
				if (element instanceof OperationStatus) {
					// retrieve status message
					if (columnIndex != 0) {
						return null;
					}
					return ((OperationStatus)element).getMessage(true);
				} else if (element instanceof CategoryNode) {
					return ((CategoryNode)element).getName(); 
				} else if (element instanceof String) {
					return (String)element;
				}
			}
			if (columnIndex == 1) {
				// 2nd column
				if (element instanceof String) {
					if (m_messages.get(element)==null) {return null;}
					// Counts come from the fixed node positions; for example 3 errors, 1 warning
					// and no infos gives "errors: 3 warnings: 1 infos: 0".
					int errors = m_messages.get(element).get(0).getStati().size();
					int warnings = m_messages.get(element).get(1).getStati().size();
					int infos = m_messages.get(element).get(2).getStati().size();
					return "errors: " + String.valueOf(errors) + " warnings: " + String.valueOf(warnings) + " infos: " + String.valueOf(infos) ;   
				} else if (element instanceof CategoryNode) {
					// The node's lowercased label followed by its count, such as the error label
					// with 3 statuses giving that label and ": 3".
					return ((CategoryNode)element).getName().toLowerCase() + ": " + ((CategoryNode)element).getStati().size(); 
				}
			}
			// Statuses and unknown elements have no text in the second column.
			return null;
		}

		public void addListener(ILabelProviderListener listener) {}

		public void dispose() {}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {}
		
	}

	/**
	 * One severity group inside a category; its list is the one passed in, grown in place by
	 * addStati.
	 */
	private static class CategoryNode {
		
		private String m_name = ""; // $NON-NLS-1$
		private List<OperationStatus> m_stati = null;
		
		public CategoryNode(String name, List<OperationStatus> stati) {
			m_name = name;
			m_stati = stati;
		}
		
		public String getName() {
			return m_name;
		}
		
		public List<OperationStatus> getStati() {
			return m_stati;
		}
		
		public void addStati(List<OperationStatus> stati) {
			m_stati.addAll(stati);
		}
		
	}
	
}
