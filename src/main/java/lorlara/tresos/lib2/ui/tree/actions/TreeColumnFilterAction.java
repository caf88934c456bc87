/*
 * Lets the user choose which columns of a tree table are visible through a dialog. The action is
 * enabled only while the table is enabled, and the state is recomputed on each call to
 * doUpdateActionState. run() turns auto-activation off and offers every column except the ignored
 * ones. After the dialog is confirmed, it copies the visibility flags back and refreshes the table
 * only if a flag changed. The previous auto-activation setting is restored in a finally block.
 */
package lorlara.tresos.lib2.ui.tree.actions;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.ui.tree.AbstractTreeColumnDefinition;
import lorlara.tresos.lib2.ui.tree.AbstractTreeTableImpl;
import lorlara.tresos.lib2.ui.tree.TreeColumnFilterDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

public class TreeColumnFilterAction<T> extends Action implements ITableButtonbarAction<T> {

	private final AbstractTreeTableImpl<T, ?, ?> m_treeTable;

	/**
	 * May be null or empty, and then every column is offered. Columns are matched by reference,
	 * not equals.
	 */
	private AbstractTreeColumnDefinition[] m_ignoreColumns;

	public TreeColumnFilterAction(AbstractTreeTableImpl<T, ?, ?> treeTable) {
		this(treeTable, null);
	}

	public TreeColumnFilterAction(AbstractTreeTableImpl<T, ?, ?> treeTable,
			AbstractTreeColumnDefinition[] ignoreColumns) {
		super(Lib2NLS.ACTION_FILTER_COLUMNS(), Images.getIconDescriptor("table_filter_col.gif")); //$NON-NLS-1$
		setToolTipText(Lib2NLS.TOOLTIP_TABLE_FILTER_COLUMNS());

		Assert.isNotNull(treeTable);
		m_treeTable = treeTable;

		m_ignoreColumns = ignoreColumns;
	}

	@Override
	public void doUpdateActionState(List<T> selectedRows) {
		setEnabled(m_treeTable.isEnabled());
	}

	public AbstractTreeColumnDefinition[] getIgnoreColumns() {
		return m_ignoreColumns;
	}

	public void setIgnoreColumns(AbstractTreeColumnDefinition[] ignoreColumns) {
		this.m_ignoreColumns = ignoreColumns;
	}

	@Override
	public void run() {
		if ((m_treeTable == null) || m_treeTable.isDisposed()) {
			return;
		}

		// Saved before the try block so the finally block restores it even when the dialog throws.
		boolean autoActivation = m_treeTable.isAutoActivation();
		try {
			m_treeTable.setAutoActivation(false);
			AbstractTreeColumnDefinition[] columns = m_treeTable.getColumns();

			// The dialog's visibility array is indexed like this filtered array, so columns must
			// not be reassigned before the loop below.
			columns = filterIgnoredColumns(columns);

			TreeColumnFilterDialog dialog = new TreeColumnFilterDialog(m_treeTable.getShell(), columns);

			dialog.create();
			dialog.getShell().setText(Lib2NLS.TITLE_TABLE_COLUMN_SELECTION());
			dialog.getShell().setSize(300, 500);
			int result = dialog.open();

			if (result == Window.OK) {
				boolean hasChanged = false;
				boolean[] columnVisibilities = dialog.getColumnVisibilities();
				// Example: columns A,B,C visible and dialog returns true,false,true: only B
				// changes, so one refresh follows.
				for (int colNr = 0; colNr < columnVisibilities.length; colNr++) {
					boolean oldIsVisible = columns[colNr].isVisible();
					boolean newIsVisible = columnVisibilities[colNr];
					if (oldIsVisible != newIsVisible) {
						hasChanged = true;
						columns[colNr].setVisible(newIsVisible);
					}
				}
				if (hasChanged) {
					m_treeTable.refreshTable();
				}
			}
		} finally {
			m_treeTable.setAutoActivation(autoActivation);
		}

	}

	private AbstractTreeColumnDefinition[] filterIgnoredColumns(AbstractTreeColumnDefinition[] columns) {
		if ((this.m_ignoreColumns == null) || (this.m_ignoreColumns.length < 1)) {
			return columns;
		}

		ArrayList<AbstractTreeColumnDefinition> tmp = new ArrayList<AbstractTreeColumnDefinition>(columns.length);
		// The labeled continue skips adding an ignored column and keeps the order; with A,B,C and
		// ignore B the result is A,C.
		superLoop: for (AbstractTreeColumnDefinition column : columns) {
			for (AbstractTreeColumnDefinition ignored : m_ignoreColumns) {
				if (column == ignored) {
					continue superLoop;
				}
			}
			tmp.add(column);
		}

		return tmp.toArray(new AbstractTreeColumnDefinition[tmp.size()]);
	}
}
