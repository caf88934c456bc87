package lorlara.tresos.lib2.ui.tree;

import lorlara.tresos.lib2.util.StringUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * The purpose of this class is to provide all needed information either about a column in a JFace
 * TreeViewer or either a TreeColumn widget. It provides either information for the header plus
 * information for new columns.
 * 
 */
public abstract class AbstractTreeColumnDefinition
{
	/**
	 * These names are the property names in fired events; listeners registered for one property
	 * depend on them staying unchanged.
	 */
	public static final String PROPERTY_TITLE = "title";
	public static final String PROPERTY_TITLE_ICON = "titleIcon";
	public static final String PROPERTY_WIDTH = "width";
	public static final String PROPERTY_VISIBLE = "visible";
	public static final String PROPERTY_EDITABLE = "editable";
	public static final String PROPERTY_MOVEABLE = "moveable";
	public static final String PROPERTY_RESIZEABLE = "resizeable";
	public static final String PROPERTY_ALIGNMENT = "alignment";
	public static final String PROPERTY_COMPARATOR = "comparator";
	public static final String PROPERTY_TOOLTIP = "tooltip";
	public static final String PROPERTY_SORTABLE = "sortable";
	/**
	 * Protected so subclasses can fire their own properties, such as PROPERTY_WRITEABLE, through
	 * the same listeners.
	 */
	protected final PropertyChangeSupport m_propertyChangeSupport = new PropertyChangeSupport(this);

	private String m_title;
	private Image m_titleIcon;
	/**
	 * Defaults: width 100, resizeable, visible, editable, not moveable, left aligned, sortable.
	 */
	private int m_width = 100;
	private boolean m_resizeable = true;
	private boolean m_visible = true;
	private boolean m_editable = true;
	private boolean m_moveable = false;
	private int m_alignment = SWT.LEFT;
	private ViewerComparator m_comparator;
	private String m_tooltip;
	private boolean m_isSortable = true;
	/**
	 * Fixed at construction and may be null; the title-only constructors of subclasses pass null.
	 */
	private final Object m_columnObject;
	
	/**
	 * Every setter stores the value, fires a change event named by a PROPERTY_ constant and
	 * returns this so calls can be chained.
	 */
	public AbstractTreeColumnDefinition(Object columnObject, String title)
	{
		m_title = title;
		m_columnObject = columnObject;
	}

	///////////////////////////////////////////////////////////////////////////////
	// Property change support.
	///////////////////////////////////////////////////////////////////////////////
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		m_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		m_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener)
	{
		m_propertyChangeSupport.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		m_propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	///////////////////////////////////////////////////////////////////////////////
	// Property and related accessors.
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the title of this column.
	 * 
	 * @return a string
	 */
	public String getTitle()
	{
		return m_title;
	}
	
	/**
	 * Sets column title.
	 * 
	 * @param title
	 * @return this
	 */
	public AbstractTreeColumnDefinition setTitle(String title)
	{
		String oldValue = m_title;
		m_title = title;
		// PropertyChangeSupport fires nothing when old and new values are equal and non-null, so
		// setting the same title again is silent.
		m_propertyChangeSupport.firePropertyChange(PROPERTY_TITLE, oldValue, m_title);
		return this;
	}

	/**
	 * Returns the icon displayed in the top of the column.
	 * @return the icon object
	 */
	public Image getTitleIcon()
	{
		return m_titleIcon;
	}
	
	/**
	 * Sets the icon used as title icon.
	 * 
	 * @param titleIcon
	 * 
	 * @return this
	 */
	public AbstractTreeColumnDefinition setTitleIcon(Image titleIcon)
	{
		Image oldValue = m_titleIcon;
		m_titleIcon = titleIcon;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_TITLE_ICON, oldValue, m_titleIcon);
		return this;
	}

	/**
	 * Gets width of column.
	 * 
	 * @return the width
	 */
	public int getWidth()
	{
		return m_width;
	}
	
	/**
	 * Sets width of column.
	 * 
	 * @param width
	 * @return this
	 */
	public AbstractTreeColumnDefinition setWidth(int width)
	{
		int oldValue = m_width;
		m_width = width;
		// The ints are boxed for the event; setting the current width again fires nothing.
		m_propertyChangeSupport.firePropertyChange(PROPERTY_WIDTH, oldValue, m_width);
		return this;
	}

	/**
	 * Returns true if the column is visible, false otherwise.
	 * 
	 * @return the visible property
	 */
	public boolean isVisible()
	{
		return m_visible;
	}
	
	/**
	 * Sets if the column is visible or invisible.
	 * 
	 * @param isVisible a boolean value
	 * 
	 * @return this
	 */
	public AbstractTreeColumnDefinition setVisible(boolean isVisible)
	{
		boolean oldValue = m_visible;
		m_visible = isVisible;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_VISIBLE, oldValue, m_visible);
		return this;
	}
	
	/**
	 * Returns true if this column is editable, false otherwise.
	 * 
	 * @return the editable property.
	 */
	public boolean isEditable()
	{
		return m_editable;
	}
	
	/**
	 * Sets boolean flag if the column is editable or not.
	 *
	 * @param isEditable true if this column is editable, false otherwise
	 * 
	 * @return this
	 */
	public AbstractTreeColumnDefinition setEditable(boolean isEditable)
	{
		boolean oldValue = m_editable;
		m_editable = isEditable;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_EDITABLE, oldValue, m_editable);
		return this;
	}	
	
	public ViewerComparator getComparator()
	{
		return m_comparator;
	}

	public AbstractTreeColumnDefinition setComparator(ViewerComparator comparator)
	{
		ViewerComparator oldValue = m_comparator;
		m_comparator = comparator;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_COMPARATOR, oldValue, m_comparator);
		return this;
	}

	/**
	 * Returns true if the column is moveable.
	 * 
	 * @return the moveable property
	 */
	public boolean isMoveable()
	{
		return m_moveable;
	}
	
	/**
	 * Sets a column moveable
	 * 
	 * @param isMoveable a boolean value
	 */
	public AbstractTreeColumnDefinition setMoveable(boolean isMoveable)
	{
		boolean oldValue = m_moveable;
		m_moveable = isMoveable;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_MOVEABLE, oldValue, m_moveable);
		return this;
	}

	/**
	 * Gets the column alignment.
	 * 
	 * @return one of SWT.LEFT, SWT.CENTER or SWT.RIGHT
	 */
	public int getAlignment()
	{
		return m_alignment;
	}
	
	/**
	 * Sets the column alignment.
	 * 
	 * @param alignment one of SWT.LEFT, SWT.CENTER or SWT.RIGHT
	 * @return this
	 */
	public AbstractTreeColumnDefinition setAlignment(int alignment)
	{
		// Any value other than SWT.LEFT, SWT.CENTER or SWT.RIGHT is rejected before the field
		// changes, so state and listeners stay untouched.
		if (alignment != SWT.LEFT && alignment != SWT.CENTER && alignment != SWT.RIGHT)
			throw new IllegalArgumentException("illegal alignment value: " + alignment);
		int oldValue = m_alignment;
		m_alignment = alignment;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_ALIGNMENT, oldValue, m_alignment);
		return this;
	}

	/**
	 * Gets the property resizeable
	 * 
	 * @return true if the column is resizeable, false otherwise
	 */
	public boolean isResizeable()
	{
		return m_resizeable;
	}
	
	/**
	 * Sets column resizeable.
	 * 
	 * @param resizeable true for setting resizeable true, false otherwise
	 * 
	 * @return this
	 */
	public AbstractTreeColumnDefinition setResizeable(boolean resizeable)
	{
		boolean oldValue = m_resizeable;
		m_resizeable = resizeable;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_RESIZEABLE, oldValue, m_resizeable);
		return this;
	}

    /**
     * Gets tool-tip text for a column.
     * @return a string with tool-tip text.
     */
    public String getTooltip()
    {
        // The tooltip is stored raw and formatted on every read; change events carry the raw text,
        // not the formatted one.
        return StringUtils.formatMultipleRows(m_tooltip);
    }
    
    /**
     * Sets the tooltip of a column.
     * 
     * @param tooltip as string value
     * 
     * @return this
     */
    public AbstractTreeColumnDefinition setTooltip(String tooltip)
    {
		String oldValue = m_tooltip;
		m_tooltip = tooltip;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_TOOLTIP, oldValue, m_tooltip);
		return this;
    }

	/**
	 * @return the isSortable
	 */
	public boolean isSortable()
	{
		return m_isSortable;
	}

	/**
	 * @param isSortable the isSortable to set
	 * @return this
	 */
	public AbstractTreeColumnDefinition setSortable(boolean isSortable)
	{
		boolean oldValue = m_isSortable;
		m_isSortable = isSortable;
		m_propertyChangeSupport.firePropertyChange(PROPERTY_SORTABLE, oldValue, m_isSortable);
		return this;
	}

	///////////////////////////////////////////////////////////////////////////////
	// non-gui properties
	///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Column specific object - designed for giving content providers a chance to distinguish
	 * between the columns.
	 */
	public Object getColumnObject()
	{
		return m_columnObject;
	}

	///////////////////////////////////////////////////////////////////////////////
	// Object methods
	///////////////////////////////////////////////////////////////////////////////
	@Override
	public String toString()
	{
		// Example: "BooleanTreeColumnDefinition(Enabled, width=100)".
		return getClass().getSimpleName() + "(" + getTitle() + ", width=" + getWidth() + ")";
	}
}
