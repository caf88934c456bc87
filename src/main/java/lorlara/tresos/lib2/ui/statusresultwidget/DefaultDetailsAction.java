package lorlara.tresos.lib2.ui.statusresultwidget;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionProviderAction;

public class DefaultDetailsAction extends SelectionProviderAction {

	private Shell m_shell;
	private DetailsDialog m_dialog = null;
	
	/**
	 * Action for showing the details of a selected operation status.
	 * 
	 * @param shell the parent shell of the details dialog
	 * @param selectionProvider the selection provider view or widget providing the entries to be selected.
	 */
	public DefaultDetailsAction(final Shell shell, final ISelectionProvider selectionProvider) {
		super(selectionProvider, Lib2NLS.ACTION_DETAILS());
		m_shell = shell;
		setToolTipText(Lib2NLS.TOOLTIP_DETAILS());
	}
	
	public void run() {
		// At most one details dialog per action: while the last one's shell exists and is not
		// disposed, further runs do nothing.
		if (m_dialog!=null && m_dialog.getShell()!=null && !m_dialog.getShell().isDisposed()) {
			return;
		}
		Object element = getStructuredSelection().getFirstElement();
		if (element==null) {return;}
		// Selections that are not an OperationStatus yield null here, so nothing is shown for
		// them.
		OperationStatus status = doGetOperationStatus(element);
		if (status==null) {return;}
		
		m_dialog = new DetailsDialog(m_shell, status); 
		// create() must come first: the shell whose title is set next exists only after it.
		m_dialog.create();
		m_dialog.getShell().setText(Lib2NLS.TITLE_DETAILS());
		m_dialog.open();
	}
	
	/**
	 * Returns the {@link OperationStatus} for the specified selected {@link Object}.
	 * Subclasses can override this method to return a customized {@link OperationStatus}.
	 * The default implementation returns the specified selected Object as a OperationStatus,
	 * if it is not of type OperationStatus null is returned.
	 * @param selectedObject must never be null
	 * @return the OperationStatus for the selected object or null in case there is no entry
	 */
	public OperationStatus doGetOperationStatus(final Object selectedObject) {
		// Subclasses may map other selected types to a status; returning null means nothing to
		// show.
		return selectedObject instanceof OperationStatus ? (OperationStatus) selectedObject : null;
	}
	
}
