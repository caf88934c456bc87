/*
 * Wraps an SWT Tree and a JFace TreeViewer as the hierarchical variant of the base tree-table,
 * mapping row objects, column definitions and cell attributes onto TreeItem and TreeColumn calls.
 * doCreateTreeTable builds the widget and a viewer driven by a lazy tree provider, and the other
 * methods act on m_widget and m_viewer. The array m_rowsShown serves as the invisible top node.
 * Its entries are the top-level rows, while the children, child counts and parents of every other
 * row come from the ITreeTableContentProvider. The viewer asks for child counts and elements on
 * demand, so items exist only for nodes it has reached.
 */
package lorlara.tresos.lib2.ui.tree;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * @param <T> Type of the rows of the tree.
 */
public class SWTTreeImpl<T> extends AbstractTreeTableImpl<T, FixedWidthTree, TreeViewer> {

    /**
     * Keeps the provider with its tree-specific type, so the inner provider can call getParent,
     * getChildCount and getChild. The same object is also handed to the base constructor.
     */
    private final ITreeTableContentProvider<T> m_contentProvider2;

    /**
     * @param parent
     *            the parent <code>Composite</code>
     * @param style
     *            the <code>SWT</code> style bits
     * @param contentProvider
     *            the <code>ITreeTableContentProvider</code>
     * @param columns
     *            a sequence of <code>AbstractTreeColumnDefinition</code>
     */
    public SWTTreeImpl(Composite parent, int style,
                       ITreeTableContentProvider<T> contentProvider,
                       AbstractTreeColumnDefinition[] columns) {
        super(parent, style, contentProvider, columns);
        // Because this final field is assigned only after super returns, it is still null while
        // the base constructor runs.
        m_contentProvider2 = contentProvider;
    }

    /**
     * @param parent
     *            the parent <code>Composite</code>
     * @param style
     *            the <code>SWT</code> style bits
     * @param contentProvider
     *            the <code>ITreeTableContentProvider</code>
     * @param columns
     *            a sequence of <code>AbstractTreeColumnDefinition</code>
     */
    public SWTTreeImpl(Composite parent, int style,
                       ITreeTableContentProvider<T> contentProvider,
                       List<AbstractTreeColumnDefinition> columns) {
        super(parent, style, contentProvider, columns);
        m_contentProvider2 = contentProvider;
    }

    /**
     * Sets the root of the tree.
     * 
     * @param root
     *            the root, which is displayed as the topmost element of the tree.
     */
    public void setRoot(T root) {
        // The root goes through toTArray and setRows, so it becomes the row list under the
        // invisible top node rather than a separate viewer input.
        setRows(toTArray(root));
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
        // A row the viewer has not reached has no TreeItem and reports false. Such a row may also
        // be one whose item holds a different but equal object.
        TreeItem ti = getRRow(row);
        if (ti == null) {
            return false;
        }
        return ti.getChecked();
    }

    @Override
    public void setChecked(T row, boolean checked) {
        // With no item for the row, the call has no effect.
        TreeItem ti = getRRow(row);
        if (ti == null) {
            return;
        }
        ti.setChecked(checked);
    }

    @Override
    public void sort(AbstractTreeColumnDefinition column, int direction) {
    }

    public void collapseRowObject(T row) {
        // A row that is not expanded needs no work.
        if (!isExpanded(row)) {
            return;
        }

        TreeItem ti = getRRow(row);
        // A row whose parent item is collapsed cannot be seen, so it is left alone. A row with no
        // item, or a top-level row, goes on to be collapsed.
        if (ti != null && ti.getParentItem() != null && !ti.getParentItem().getExpanded()) {
            // corresponding item is not visible
            return;
        }

        // Collapses the row through the viewer, passing level 1.
        m_viewer.collapseToLevel(row, 1);
    }

    public void expandRowObject(T row) {
        // Expands through the viewer with level -1 as given. The viewer then asks the lazy
        // provider for the child counts and elements it needs.
        m_viewer.expandToLevel(row, -1);
    }

    public void expandRowObject(T row, int depth) {
        // A null row expands from the top node m_rowsShown, which getParent reports as the parent
        // of top-level rows. Depth is then counted from the top-level rows.
        if (row == null) {
            m_viewer.expandToLevel(m_rowsShown, depth);
        } else {
            m_viewer.expandToLevel(row, depth);
        }
    }

    public boolean isExpanded(T row) {
        // Reads the viewer's state for the row object, and the viewer reports false for a row that
        // has no item.
        return m_viewer.getExpandedState(row);
    }

    @Override
    protected Rectangle getCellBounds(T row,
                                      AbstractTreeColumnDefinition column) {
        // A row with no item yields null. A null column gives the bounds of the whole item, and
        // otherwise the column's index selects the cell.
        TreeItem ti = getRRow(row);
        if (ti == null) {
            return null;
        }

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
        // TreeColumn.
        m_widget.showColumn((TreeColumn)getRColumn(column));
    }

    @Override
    protected TreeColumn[] getRColumns() {
        return m_widget.getColumns();
    }

    @Override
    protected boolean isRColumn(Widget w) {
        return w instanceof TreeColumn;
    }

    @Override
    protected boolean isRRow(Widget w) {
        return w instanceof TreeItem;
    }

    @Override
    protected TreeItem doGetRRow(int rrowIdx) {
        try {
            // Tree.getItem addresses top-level items only. An index out of range throws
            // IllegalArgumentException, which is returned as null. Example: with 3 top-level rows,
            // index 3 gives null.
            return m_widget.getItem(rrowIdx);
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    @Override
    protected org.eclipse.swt.widgets.TreeColumn getSortRColumn() {
        return m_widget.getSortColumn();
    }

    @Override
    protected void doShowRRow(org.eclipse.swt.widgets.Item row) {
        m_widget.showItem((TreeItem)row);
    }

    @Override
    protected void setSortRColumn(Item sortColumn) {
        m_widget.setSortColumn((TreeColumn)sortColumn);
    }

    @Override
    protected void setSortDirection(int direction) {
        m_widget.setSortDirection(direction);
    }

    @Override
    protected org.eclipse.swt.widgets.Item getTopRRow() {
        // Unlike the table, the top item comes straight from the Tree, so no index check is done
        // here.
        return m_widget.getTopItem();
    }

    @Override
    protected int getRRowCount() {
        // SWT counts only the tree's top-level items here, not their expanded descendants.
        return m_widget.getItemCount();
    }

    @Override
    protected void doRefreshCellText(Item item, int rColIdx, String text) {
        TreeItem ti = (TreeItem)item;
        // SWT rejects a null string in setText, so a null cell text is written as the empty
        // string.
        ti.setText(rColIdx, (text!=null ? text : ""));
    }

    @Override
    protected void doRefreshCellImage(Item item, int rColIdx, Image image) {
        TreeItem ti = (TreeItem)item;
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
        TreeItem ti = (TreeItem)item;
        // A null color or font is passed through to SWT, which then uses the default for the cell.
        ti.setForeground(rColIdx, fgColor);
    }

    @Override
    protected void doRefreshCellBackground(Item item, int rColIdx, Color bgColor) {
        TreeItem ti = (TreeItem)item;
        ti.setBackground(rColIdx, bgColor);
    }

    @Override
    protected void doRefreshCellFont(Item item, int rColIdx, Font font) {
        TreeItem ti = (TreeItem)item;
        ti.setFont(rColIdx, font);
    }

    @Override
    protected Item doCreateColumn(int style, SelectionListener selectionListener,
                                  ControlListener controlListener) {
        // create the SWT column and register selection and control listeners
        TreeColumn tc = new TreeColumn(m_widget, style);
        // The caller's listeners then receive this column's header clicks (selection) and its
        // resize and move events (control).
        tc.addSelectionListener(selectionListener);
        tc.addControlListener(controlListener);
        return tc;
    }

    @Override
    protected TreeViewerColumn doCreateViewerColumn(Item column) {
        TreeColumn tc = (TreeColumn) column;
        // Wraps the existing TreeColumn instead of creating a new one, so the viewer column and
        // the base class share one widget.
        return new TreeViewerColumn(m_viewer, tc);
    }

    @Override
    protected void doCreateTreeTable(Composite parent, int style) {
        // The widget must exist before the viewer, which is built on it. Both fields are set here
        // for all later calls.
        m_widget = new FixedWidthTree(parent, style);
        m_viewer = new TreeViewer(m_widget) {
            @Override
            protected void triggerEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // An event refused by checkEditorActivationEvent never reaches the viewer, so no
                // cell editor opens for it.
                if (!SWTTreeImpl.this.checkEditorActivationEvent(event)) {
                    return;
                }
                // Only NullPointerException is swallowed here. Unlike the table variant, an
                // SWTException from editor activation still propagates.
                try {
                    super.triggerEditorActivationEvent(event);
                } catch (NullPointerException e) {
                    // ignore
                }
            }
        };
        // With the lazy tree provider, the viewer requests child counts through updateChildCount
        // and elements through updateElement, per parent and index.
        m_viewer.setContentProvider(new SWTTreeContentProvider());
        // Installs cell editing with the default activation strategy and no focus cell manager.
        // The feature bits are passed as given.
        TreeViewerEditor.create(m_viewer, null, new ColumnViewerEditorActivationStrategy(m_viewer), 18);
    }

    @Override
    protected int getColumnWidth(Item rColumn) {
        return ((TreeColumn)rColumn).getWidth();
    }

    @Override
    protected void setColumnAlignment(Item rColumn, int alignment) {
        ((TreeColumn)rColumn).setAlignment(alignment);
    }

    @Override
    protected void setColumnMoveable(Item rColumn, boolean moveable) {
        ((TreeColumn)rColumn).setMoveable(moveable);
    }

    @Override
    protected void setColumnResizable(Item rColumn, boolean isResizable) {
        ((TreeColumn)rColumn).setResizable(isResizable);
    }

    @Override
    protected void setColumnToolTipText(Item rColumn, String tooltipText) {
        ((TreeColumn)rColumn).setToolTipText(tooltipText);
    }

    @Override
    protected void setColumnWidth(Item rColumn, int width) {
        ((TreeColumn)rColumn).setWidth(width);
    }

    @Override
    protected void recomputeSize(int width, int height) {
        // recheck sizes
        m_widget.recomputeSize(width, height);
    }

    @Override
    protected TreeItem getRRow(T row) {
        // testFindItem may match an element by equality, so the item's data is also compared by
        // identity. An item holding another, equal object yields null.
        Widget w = m_viewer.testFindItem(row);
        if (w instanceof TreeItem) {
            TreeItem item = (TreeItem)w;
            if (item.getData() == row) {
                return item;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // internal class SWTTreeContentProvider
    // ---------------------------------------------------------------------------------------------

    /**
     * The tree implementation of the <code>ILazyTreeContentProvider</code> interface.
     */
    private class SWTTreeContentProvider implements ILazyTreeContentProvider {

        // =========================================================================================
        // Methods of ILazyTreeContentProvider
        // =========================================================================================

        public void dispose() {
            // Disposing the provider also disposes the whole tree implementation.
            SWTTreeImpl.this.dispose();
        }

        public Object getParent(Object element) {
            // The input array and null have no parent; other elements are resolved by the
            // provider, and a row without a parent there is a child of the input array.
            if (element == null || element == m_rowsShown) {
                return null;
            }
            // The cast is unchecked: any element other than null and the input array is taken as a
            // row of type T.
            Object parent = m_contentProvider2.getParent((T) element);
            return parent != null ? parent : m_rowsShown;
        }

        public void updateChildCount(Object element, int currentChildCount) {
            // A null element gets no child count.
            if (element == null) {
                return;
            }
            int length;
            // For the top node, the count is the number of top-level rows.
            if (element == m_rowsShown) {
                length = m_rowsShown.length;
            } else {
                @SuppressWarnings("unchecked")
                T row = (T)element;
                length = m_contentProvider2.getChildCount(row);
            }
            // setChildCount runs only when the count has changed. Example: a row with 3 children
            // currently shown with 0 gets setChildCount(row, 3), while an unchanged count makes no
            // call.
            if (length != currentChildCount) {
                m_viewer.setChildCount(element, length);
            }
        }

        public void updateElement(Object parent, int index) {
            // A negative index is ignored.
            if (index < 0) {
                return;
            }
            T element;
            // Under a null parent or the top node, the index selects from m_rowsShown, and an
            // index past its end is ignored. Otherwise the provider supplies the parent row's
            // child at that index.
            if (parent == null || parent == m_rowsShown) {
                if (index >= m_rowsShown.length) {
                    return;
                }
                element = m_rowsShown[index];
            } else {
                @SuppressWarnings("unchecked")
                T row = (T)parent;
                element = m_contentProvider2.getChild(row, index);
            }
            // Puts the element into the item at this position under its parent and makes it the
            // item's data, which the identity check in getRRow depends on.
            m_viewer.replace(parent, index, element);
            // Passing -1 as the current count means any count of 0 or more differs from it.
            // setChildCount then runs for the new element, so the viewer learns at once whether
            // the element has children.
            updateChildCount(element, -1);
        }

        // =========================================================================================
        // Methods of IContentProvider
        // =========================================================================================

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // do nothing
        }
    } // end of internal class SWTTreeContentProvider

}
