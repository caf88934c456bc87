package lorlara.tresos.lib2.ui.tree;

/**
 * Text column whose cells are edited with a combo box; the offered values come from
 * ITableContentProvider.getEditorValues.
 */
public class ComboTreeColumnDefinition extends TextTreeColumnDefinition
{
	public static final String PROPERTY_WRITEABLE = "writeable";
	
	/**
	 * False by default, so the combo accepts only the offered values until setWriteable(true);
	 * changes fire PROPERTY_WRITEABLE.
	 */
	private boolean m_writeable = false;
	private SWTComboBoxCellEditor m_cellEditor = null;

	public ComboTreeColumnDefinition(Object columnObject, String title)
	{
		super(columnObject, title);
	}
	
	public ComboTreeColumnDefinition(String title)
	{
		super(title);
	}
	
	/**
	 * Gets property writeable.
	 * 
	 * @return the writeable true if combo should be editable, false otherwise
	 */
	public boolean isWriteable()
	{
		return m_writeable;
	}
	
	/**
	 * Sets property writeable.
	 * 
	 * @param isWriteable true for editable combo, false otherwise
	 * @return this itself.
	 */
	public ComboTreeColumnDefinition setWriteable(boolean isWriteable)
	{
		boolean oldValue = m_writeable;
		m_writeable = isWriteable;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_WRITEABLE, oldValue, m_writeable);
		return this;
	}
}
