/*
 * Wraps an SWT Table and a JFace TableViewer as the flat-table variant of the base tree-table,
 * turning its row objects, column definitions and cell attributes into TableItem and TableColumn
 * calls. doCreateTreeTable builds the widget and the viewer first, and every other method then
 * works on m_widget and m_viewer. Rows are supplied lazily: the viewer's input must be the array
 * m_rowsShown, whose length becomes the item count, and the inner provider fills item i from
 * m_rowsShown[i] when the viewer asks for it. Row objects are matched to items with testFindItem,
 * and a row without a matching item reads as unchecked and has no bounds.
 */
package lorlara.tresos.lib2.ui.tree;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * SWT TreeTable implementation.
 */
public class SWTTableImpl<T> extends AbstractTreeTableImpl<T, FixedWidthTable, TableViewer> {

    /**
     * @param parent         the parent <code>Composite</code>
     * @param style          the <code>SWT</code> style bits
     * @param contentProvider the <code>ITableContentProvider</code>
     * @param columns        a sequence of <code>AbstractTreeColumnDefinition</code>
     */
    public SWTTableImpl(Composite parent, int style,
                        ITableContentProvider<T> contentProvider,
                        AbstractTreeColumnDefinition[] columns) {
        super(parent, style, contentProvider, columns);
    }

    /**
     * @param parent         the parent <code>Composite</code>
     * @param style          the <code>SWT</code> style bits
     * @param contentProvider the <code>ITableContentProvider</code>
     * @param columns        a sequence of <code>AbstractTreeColumnDefinition</code>
     */
    public SWTTableImpl(Composite parent, int style,
                        ITableContentProvider<T> contentProvider,
                        List<AbstractTreeColumnDefinition> columns) {
        super(parent, style, contentProvider, columns);
    }

    @Override
    public boolean getHeaderVisible() {
        return m_widget.getHeaderVisible();
    }

    @Override
    public void setHeaderVisible(boolean show) {
        m_widget.setHeaderVisible(show);
    }

    @Override
    public boolean getLinesVisible() {
        return m_widget.getLinesVisible();
    }

    @Override
    public void setLinesVisible(boolean show) {
        m_widget.setLinesVisible(show);
    }

    @Override
    public int getHeaderHeight() {
        return m_widget.getHeaderHeight();
    }

    @Override
    public int getItemHeight() {
        return m_widget.getItemHeight();
    }

    @Override
    public int getSortDirection() {
        return m_widget.getSortDirection();
    }

    @Override
    public boolean isChecked(T row) {
        // A row the viewer has not yet placed in an item, or whose item holds a different but
        // equal object, has no TableItem here, so it reports false instead of throwing.
        TableItem ti = getRRow(row);
        if (ti == null) {
            return false;
        }
        return ti.getChecked();
    }

    @Override
    public void setChecked(T row, boolean checked) {
        TableItem ti = getRRow(row);
        // With no item for the row, the call has no effect.
        if (ti == null) {
            return;
        }
        ti.setChecked(checked);
    }

    @Override
    protected Rectangle getCellBounds(T row,
                                      AbstractTreeColumnDefinition column) {
        TableItem ti = getRRow(row);
        if (ti == null) {
            return null;
        }

        // A column is mapped to its widget index through getColumnIndex and yields that cell's
        // bounds. A null column yields the bounds of the whole row item.
        if (column != null) {
            int colIdx = getColumnIndex(column);
            return ti.getBounds(colIdx);
        } else {
            return ti.getBounds();
        }
    }

    @Override
    protected void doShowColumn(AbstractTreeColumnDefinition column) {
        // The cast holds because doCreateColumn creates every column of this widget as a
        // TableColumn.
        m_widget.showColumn((TableColumn)getRColumn(column));
    }

    @Override
    protected TableColumn[] getRColumns() {
        return m_widget.getColumns();
    }

    @Override
    protected boolean isRColumn(Widget w) {
        return w instanceof TableColumn;
    }

    @Override
    protected boolean isRRow(Widget w) {
        return w instanceof TableItem;
    }

    @Override
    protected TableItem doGetRRow(int rrowIdx) {
        // Table.getItem throws IllegalArgumentException for an index outside 0..itemCount-1, and
        // that case is returned as null, so callers must check. Example: with 4 items, index 4
        // gives null.
        try {
            return m_widget.getItem(rrowIdx);
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    @Override
    protected org.eclipse.swt.widgets.TableColumn getSortRColumn() {
        return m_widget.getSortColumn();
    }

    @Override
    protected void doShowRRow(org.eclipse.swt.widgets.Item row) {
        m_widget.showItem((TableItem)row);
    }

    @Override
    protected void setSortRColumn(Item sortColumn) {
        m_widget.setSortColumn((TableColumn)sortColumn);
    }

    @Override
    protected void setSortDirection(int direction) {
        m_widget.setSortDirection(direction);
    }

    @Override
    protected org.eclipse.swt.widgets.Item getTopRRow() {
        int topIdx = m_widget.getTopIndex();
        // The top index is checked against the item count before the lookup. With 0 items no index
        // passes, so the result is null instead of a failed lookup.
        if (topIdx < 0 || topIdx >= getRRowCount()) {
            return null;
        } else {
            return getRRow(topIdx);
        }
    }

    @Override
    protected int getRRowCount() {
        return m_widget.getItemCount();
    }

    @Override
    protected void doRefreshCellText(Item item, int rColIdx, String text) {
        TableItem ti = (TableItem)item;
        // SWT rejects a null string in setText, so a null cell text is written as the empty
        // string.
        ti.setText(rColIdx, (text!=null ? text : ""));
    }

    @Override
    protected void doRefreshCellImage(Item item, int rColIdx, Image image) {
        TableItem ti = (TableItem)item;
        Image oldImage = ti.getImage(rColIdx);
        // A cell that already shows the same or an equal image returns here, so only a real change
        // reaches setImage.
        if (oldImage == image || (oldImage != null && oldImage.equals(image))) {
            return;
        }
        ti.setImage(rColIdx, image);
    }

    @Override
    protected void doRefreshCellForeground(Item item, int rColIdx, Color fgColor) {
        TableItem ti = (TableItem)item;
        // A null color is passed through to SWT, which then uses the default color for the cell.
        ti.setForeground(rColIdx, fgColor);
    }

    @Override
    protected void doRefreshCellBackground(Item item, int rColIdx, Color bgColor) {
        TableItem ti = (TableItem)item;
        ti.setBackground(rColIdx, bgColor);
    }

    @Override
    protected void doRefreshCellFont(Item item, int rColIdx, Font font) {
        TableItem ti = (TableItem)item;
        // As with colors, a null font is passed through, and SWT then uses the default font for
        // the cell.
        ti.setFont(rColIdx, font);
    }

    @Override
    protected Item doCreateColumn(int style, SelectionListener selectionListener,
                                  ControlListener controlListener) {
        // create the SWT column and register selection and control listeners
        TableColumn tc = new TableColumn(m_widget, style);
        // The caller's listeners then receive this column's header clicks (selection) and its
        // resize and move events (control).
        tc.addSelectionListener(selectionListener);
        tc.addControlListener(controlListener);
        return tc;
    }

    @Override
    protected TableViewerColumn doCreateViewerColumn(Item column) {
        TableColumn tc = (TableColumn) column;
        // Wraps the existing TableColumn instead of creating a new one, so the viewer column and
        // the base class share one widget.
        return new TableViewerColumn(m_viewer, tc);
    }

    @Override
    protected void doCreateTreeTable(Composite parent, int style) {
        // The widget must exist before the viewer, which is built on it. Both fields are set here
        // for all later calls.
        m_widget = new FixedWidthTable(parent, style);
        m_viewer = new TableViewer(m_widget) {
            @Override
            protected void triggerEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // An event refused by checkEditorActivationEvent never reaches the viewer, so no
                // cell editor opens for it.
                if (!SWTTableImpl.this.checkEditorActivationEvent(event)) {
                    return;
                }
                // SWTException and NullPointerException thrown by editor activation are swallowed.
                // A failed activation then just leaves the cell without an editor and does not
                // reach the caller.
                try {
                    super.triggerEditorActivationEvent(event);
                } catch (SWTException e) {
                    // ignore
                } catch (NullPointerException e) {
                    // ignore
                }
            }
        };
        // With the lazy provider, the viewer asks for each item's element by index through
        // updateElement instead of reading all rows at once.
        m_viewer.setContentProvider(new SWTTableContentProvider());
        // Installs cell editing with the default activation strategy and no focus cell manager.
        // The feature bits are passed as given.
        TableViewerEditor.create(m_viewer, null, new ColumnViewerEditorActivationStrategy(m_viewer), 18);
    }

    @Override
    protected int getColumnWidth(Item rColumn) {
        return ((TableColumn)rColumn).getWidth();
    }

    @Override
    protected void setColumnAlignment(Item rColumn, int alignment) {
        ((TableColumn)rColumn).setAlignment(alignment);
    }

    @Override
    protected void setColumnMoveable(Item rColumn, boolean moveable) {
        ((TableColumn)rColumn).setMoveable(moveable);
    }

    @Override
    protected void setColumnResizable(Item rColumn, boolean isResizable) {
        ((TableColumn)rColumn).setResizable(isResizable);
    }

    @Override
    protected void setColumnToolTipText(Item rColumn, String tooltipText) {
        ((TableColumn)rColumn).setToolTipText(tooltipText);
    }

    @Override
    protected void setColumnWidth(Item rColumn, int width) {
        ((TableColumn)rColumn).setWidth(width);
    }

    @Override
    protected void recomputeSize(int width, int height) {
        // recheck sizes
        m_widget.recomputeSize(width, height);
    }

    @Override
    protected TableItem getRRow(T row) {
        // testFindItem may match an element by equality, so the item's data is also compared by
        // identity. An item holding another, equal object yields null.
        Widget w = m_viewer.testFindItem(row);
        if (w instanceof TableItem) {
            TableItem item = (TableItem)w;
            if (item.getData() == row) {
                return item;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // internal class SWTTableContentProvider
    // ---------------------------------------------------------------------------------------------

    /**
     * The table implementation of the <code>ILazyContentProvider</code> interface.
     */
    private class SWTTableContentProvider implements ILazyContentProvider {

        /** protection against recursive calls */
        private boolean m_activeUpdateElement = false;

        // =========================================================================================
        // Methods of ILazyContentProvider
        // =========================================================================================

        @Override
        public void updateElement(int index) {
            // The viewer calls this for an item index. A negative index, or one at or past the end
            // of m_rowsShown, is ignored.
            if (index < 0) {
                return;
            }
            if (index >= m_rowsShown.length) {
                return;
            }
            // While one update is running, nested calls return at once. The flag is cleared in
            // finally, so an exception from replace does not block later updates.
            if (m_activeUpdateElement) {
                return;
            }
            m_activeUpdateElement = true;
            try {
                T element = m_rowsShown[index];
                // Stores the element at this index in the item and makes it the item's data, which
                // the identity check in getRRow depends on.
                m_viewer.replace(element, index);
            } finally {
                m_activeUpdateElement = false;
            }
        }

        // =========================================================================================
        // Methods of IContentProvider
        // =========================================================================================

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // The provider belongs to this one viewer, and any other viewer is rejected.
            if (viewer != m_viewer) {
                throw new IllegalArgumentException("Invalid viewer: "+viewer);
            }
            if (newInput == null) {
                // A null input empties the table by setting the item count to 0.
                m_viewer.setItemCount(0);
                return;
            }
            // Setting the same array again keeps the item count, and the items are refreshed
            // lazily.
            if (newInput == oldInput) {
                // no item count update necessary, items will be updated lazily
                return;
            }
            // The only accepted new input is the current m_rowsShown array itself, compared by
            // identity, so an equal copy is rejected.
            if (newInput != m_rowsShown) {
                throw new IllegalArgumentException("Illegal viewer input: "+newInput);
            }
            // Example: an input array of 7 rows gives 7 virtual items, each filled later by
            // updateElement.
            m_viewer.setItemCount(m_rowsShown.length);
        }

        @Override
        public void dispose() {
            // Disposing the provider also disposes the whole table implementation.
            SWTTableImpl.this.dispose();
        }
    } // end of internal class SWTTableContentProvider

}
