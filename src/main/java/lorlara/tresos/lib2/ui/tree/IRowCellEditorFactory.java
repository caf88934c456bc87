package lorlara.tresos.lib2.ui.tree;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Use this factory interface when instantiating a CustomEditorTreeColumnDefinition to provide a CellEditor.
 * 
 */
public interface IRowCellEditorFactory<T> extends ICellEditorFactory
{
	/**
	 * Create a GUI widget which is used as cell editor in the tree.
	 * @param row The row for which the cell editor is created.
	 * @param parent widget used as parent for the created cell editor.
	 */
	public CellEditor doCreateCellEditor(T row, Composite parent);
}
