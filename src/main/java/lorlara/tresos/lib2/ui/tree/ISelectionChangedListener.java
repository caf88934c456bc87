package lorlara.tresos.lib2.ui.tree;

import java.util.List;

import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Typed selection callback: gets the selected rows already as T, plus the raw JFace event.
 */
public interface ISelectionChangedListener<T>
{
	/**
	 * 
	 * @param selectedRows the currently selected rows.
	 * @param rawEvent the JFace event which raised this notification
	 */
	void selectionChanged(List<T> selectedRows, SelectionChangedEvent rawEvent);
}
