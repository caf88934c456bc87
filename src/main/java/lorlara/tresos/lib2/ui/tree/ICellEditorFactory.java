package lorlara.tresos.lib2.ui.tree;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Use this factory interface when instantiating a CustomEditorTreeColumnDefinition to provide a CellEditor.
 * 
 */
public interface ICellEditorFactory
{
	/**
	 * Create a GUI widget which is used as cell editor in the tree.
	 * @param parent widget used as parent for the created cell editor.
	 */
	public CellEditor doCreateCellEditor(Composite parent);
}
