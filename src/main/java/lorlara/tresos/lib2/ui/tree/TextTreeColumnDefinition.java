/*
 * Describes a text column in a tree table that can carry a cell-editor validator. Each change to
 * the validator is announced to property listeners under PROPERTY_CELL_EDITOR_VALIDATOR.
 */
package lorlara.tresos.lib2.ui.tree;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class TextTreeColumnDefinition extends AbstractTreeColumnDefinition
{
    public static final String PROPERTY_CELL_EDITOR_VALIDATOR = "cellEditorValidator";

    private ICellEditorValidator m_cellEditorValidator = null;

    public TextTreeColumnDefinition(String title)
    {
        super(null, title);
    }

    public TextTreeColumnDefinition(Object columnObject, String title)
    {
        super(columnObject, title);
    }

    public ICellEditorValidator getCellEditorValidator()
    {
        return m_cellEditorValidator;
    }

    /**
     * Fires the change with both the old and the new validator, then returns this so setter calls
     * can be chained after construction.
     */
    public TextTreeColumnDefinition setCellEditorValidator(ICellEditorValidator cellEditorValidator)
    {
        ICellEditorValidator oldValue = m_cellEditorValidator;
        m_cellEditorValidator = cellEditorValidator;
        m_propertyChangeSupport.firePropertyChange(PROPERTY_CELL_EDITOR_VALIDATOR, oldValue, m_cellEditorValidator);
        return this;
    }
}
