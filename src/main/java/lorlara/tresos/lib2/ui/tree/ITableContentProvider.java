package lorlara.tresos.lib2.ui.tree;

import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * This is a content provider for a table.
 * 
 * @param <T> Type of the rows contained in the table.
 */
public interface ITableContentProvider<T>
{
	/**
	 * Gets the value displayed in tree or table cell.
	 * 
	 * @param row
	 * @param column
	 * @return the value
	 */
	public Object getValue(T row, AbstractTreeColumnDefinition column);
	
	/**
	 * Gets icon displayed in tree or table cell by calculating it on runtime.
	 * 
	 * @param row - the current row of tree or table
	 * @param column - the column where the icon should be displayed 
	 * @return the icon to display.
	 */
	public Image getIcon(T row, AbstractTreeColumnDefinition column);
	
	/**
	 * Gets the foreground color displayed in tree or table cell by calculating it on runtime.
	 * 
	 * @param row - the current row of tree or table
	 * @param column - the column for which the foreground color is needed
	 * @return color object used as foreground color or null if default color should be used.
	 */
	public Color getForeground(T row, AbstractTreeColumnDefinition column);
	
	/**
	 * Gets the background color displayed in tree or table cell by calculating it on runtime.
	 * 
	 * @param row - the current row of tree or table
	 * @param column - the column for which the background color is needed
	 * @return color object used as background color or null if default color should be used.
	 */
	public Color getBackground(T row, AbstractTreeColumnDefinition column);
	
	/**
	 * Gets the font displayed in tree or table cell by calculating it on runtime.
	 * 
	 * @param row - the current row of tree or table
	 * @param column - the column for which the font is needed
	 * @return the font to be used by the table cell, or null if the default font should be used.
	 */
	public Font getFont(T row, AbstractTreeColumnDefinition column);

	/**
	 * Determines if a particular cell is editable or not.
	 * 
	 * @param element Current row.
	 * @param column Column of a particular cell.
	 * @return <code>true</code> if the cell is editable, <code>false</code> otherwise.
	 */
	public boolean isEditable(T element, AbstractTreeColumnDefinition column);

	/**
	 * Gets the values offered by the combo box editor of a cell.
	 * 
	 * @param element
	 * @param column - column for which the values are needed.
	 * @return the values to be used by the combo box.
	 */
	public String[] getEditorValues(T element, ComboTreeColumnDefinition column);

	/**
	 * Gets the value shown in the editor of a cell.
	 * 
	 * @param element
	 * @param column - column for which the value is needed.
	 * @return a rows editor value instance (e.g. String, RowEditorValue instance, etc. - depends on editor type used)
	 */
	public Object getEditorValue(T element, AbstractTreeColumnDefinition column);

	/** 
	 * Stores the value entered in the editor of a cell.
	 * 
	 * @param element
	 * @param column - column for which the value is set.
	 * @param value
	 */
	public void setEditorValue(T element, AbstractTreeColumnDefinition column, Object value);

    /**
     * Notification that context menu should be constructed for provided table widget. 
     * @param selection the currently selected rows.
     * @param clickedColumn the column that was clicked.
     * @param menuManager Menu manager for current context menu item.
     */
    public void getContextMenu(List<T> selection, AbstractTreeColumnDefinition clickedColumn, IMenuManager menuManager);
}
