package lorlara.tresos.lib2.ui.tree;

/**
 * Column definition whose cells are edited by a cell editor created through an
 * {@link ICellEditorFactory}.
 */
public class CustomEditorTreeColumnDefinition extends AbstractTreeColumnDefinition
{
	public static final String PROPERTY_CELL_EDITOR_FACTORY = "cellEditorFactory";

	private ICellEditorFactory m_cellEditorFactory;

	/**
	 * Creates a new instance.
	 * 
	 * @param columnObject
	 * @param title
	 * @param cellEditorFactory a factory for creating a {@link CellEditor}, can be null if a factory is provided at a later time via
	 *            {@link #setCellEditorFactory(ICellEditorFactory)}.
	 */
	public CustomEditorTreeColumnDefinition(Object columnObject, String title, ICellEditorFactory cellEditorFactory)
	{
		super(columnObject, title);
		// May be null here if a factory is supplied later through setCellEditorFactory.
		m_cellEditorFactory = cellEditorFactory;
	}
	
	/**
	 * Gets the cell editor factory.
	 * 
	 * @return an instance of ICellEditorFactory
	 */
	public ICellEditorFactory getCellEditorFactory()
	{
		return m_cellEditorFactory;
	}
	
	/**
	 * Sets the cell editor factory.
	 * 
	 * @param cellEditorFactory
	 */
	public void setCellEditorFactory(ICellEditorFactory cellEditorFactory)
	{
		ICellEditorFactory oldValue = m_cellEditorFactory;
		m_cellEditorFactory = cellEditorFactory;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_CELL_EDITOR_FACTORY, oldValue, cellEditorFactory);
	}
}
