package lorlara.tresos.lib2.ui.tree;

import lorlara.tresos.lib2.form.swt.SWTEntryLabel;
import lorlara.tresos.lib2.form.swt.StateSwitchIcon;
import lorlara.tresos.lib2.form.swt.TresosFormToolkit;
import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.ui.options.IViewerOptionsProvider;
import lorlara.tresos.lib2.ui.tree.actions.ITableButtonbarAction;
import lorlara.tresos.lib2.util.Pair;
import lorlara.tresos.lib2.util.StringUtils;
import lorlara.tresos.lib2.util.swt.GUIConnector;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.UI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

/**
 * An implementation of a TreeTable hides the platform specific details of
 * concrete tables, e.g. SWT / RAP.
 *
 * @param <T> the type of rows shown
 * @param <WT> the widget type
 * @param <VT> the viewer type
 */
public abstract class AbstractTreeTableImpl<T, WT extends Composite, VT extends ColumnViewer>
	extends Composite implements PropertyChangeListener {

	/**
	 * 0xFF >>> 3 is 0x1F (31), which has bits 0 to 4 set: exactly the five REFRESH_* flags below.
	 * A new flag at bit 5 or above is not covered until this shift changes.
	 */
	private static final int REFRESH_ALL = 0xFF >>> 3;
	public static final int REFRESH_VALUE = 1 << 0;
	public static final int REFRESH_IMAGE = 1 << 1;
	public static final int REFRESH_FOREGROUND = 1 << 2;
	public static final int REFRESH_BACKGROUND = 1 << 3;
	public static final int REFRESH_FONT = 1 << 4;

	// data
	protected final ITableContentProvider<T> m_contentProvider;
	protected final SWTTreeTableLabelProvider m_labelProvider;
	protected final AbstractTreeColumnDefinition[] m_columns;
	private T[] m_rows = createTArray(0);
	protected T[] m_rowsShown = createTArray(0);

	// properties
	private static final int MAX_DEFAULT_VISIBLE_COLUMNS = 30;
	private boolean m_active = false;
	private boolean m_autoActivation = true;
	private boolean m_editable = true;
	private boolean m_enabled = true;
	private boolean m_dirty = false;
	private String m_labelString = "";
	private int m_visibleRows = 25;
	private IViewerOptionsProvider m_optionsProvider = null;
	private AbstractTreeColumnDefinition m_lastRightClickedColumn = null;
	private Pair<T, AbstractTreeColumnDefinition> m_editingCell = null;


	// Widgets
	protected WT m_widget = null;
	protected VT m_viewer = null;
	private StateSwitchIcon m_switchIcon = null;
	private Image m_switchIconImage = null;
	private SWTEntryLabel m_label = null;
	private ToolBarManager m_buttonBarManager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL | SWT.RIGHT);

	// listeners
	private final ArrayList<FocusListener> m_focusListeners = new ArrayList<FocusListener>(1);
	private final ArrayList<ITreeMouseListener<T>> m_treeMouseListeners = new ArrayList<ITreeMouseListener<T>>(1);
	private int m_treeMouseEventMask = 0x00;
	private final ArrayList<KeyListener> m_keyListeners = new ArrayList<KeyListener>(1);
	private final ArrayList<ISelectionChangedListener<T>> m_selectionChangedListeners = new ArrayList<ISelectionChangedListener<T>>(1);

	/**
	 *
	 * @param parent
	 * @param style
	 * @param contentProvider
	 * @param columns
	 */
	public AbstractTreeTableImpl(Composite parent, int style, ITableContentProvider<T> contentProvider,
		List<AbstractTreeColumnDefinition> columns) {
		this(parent, style, contentProvider, columns.toArray(new AbstractTreeColumnDefinition[columns.size()]));
	}

	/**
	 *
	 * @param parent
	 * @param style
	 * @param contentProvider
	 * @param columns
	 */
	public AbstractTreeTableImpl(Composite parent, int style, ITableContentProvider<T> contentProvider,
		AbstractTreeColumnDefinition[] columns) {
		super(parent, SWT.NONE);

		Assert.isNotNull(contentProvider);
		Assert.isNotNull(columns);

		m_contentProvider = contentProvider;
		m_labelProvider = new SWTTreeTableLabelProvider();
		m_columns = columns;
		for (AbstractTreeColumnDefinition column : columns)
			column.addPropertyChangeListener(this);

		createComponent(style);
	}

	/**
	 * @return the widget
	 */
	public WT getWidget() {
		return m_widget;
	}
	/**
	 * @return the viewer
	 */
	public VT getViewer() {
		return m_viewer;
	}

	/**
	 * @return the optionsProvider
	 */
	public IViewerOptionsProvider getViewerOptionsProvider() {
		return m_optionsProvider;
	}

	/**
	 * @param optionsProvider the optionsProvider to set
	 */
	public void setViewerOptionsProvider(IViewerOptionsProvider optionsProvider) {

		m_optionsProvider = optionsProvider;

		loadViewerOptions();
	}

	/**
	 * @return the dirty
	 */
	public boolean isDirty() {
		return m_dirty;
	}

	/**
	 * @param dirty the dirty to set
	 */
	public void setDirty(boolean dirty) {

		if (m_dirty == dirty)
			return;
		m_dirty = dirty;
		if (m_label == null || m_label.isDisposed())
			return;
		m_label.setModified(dirty);
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return m_enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {

		if (enabled == m_enabled)
			return;
		m_enabled = enabled;
		// The state is stored even before the widget exists. The refresh re-evaluates the
		// foreground colors and checkbox images, which depend on the enabled state.
		if (m_viewer == null || m_widget == null || m_widget.isDisposed())
			return;

		if (m_label != null && !m_label.isDisposed()) {
			m_label.setEnabled(enabled);
		}
		if (m_switchIcon != null && !m_switchIcon.isDisposed()) {
			m_switchIcon.setEnabled(enabled);
		}
		m_buttonBarManager.getControl().setEnabled(enabled);
		m_widget.setEnabled(enabled);
		refreshTable();
		updateBgColor();
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return m_active;
	}
	/**
	 * @param newActive the active to set
	 */
	public void setActive(boolean newActive) {

		if (m_active == newActive)
			return;
		m_active = newActive;
		updateBgColor();
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return m_editable;
	}

	/**
	 * @param editable the editable to set
	 */
	public void setEditable(boolean editable) {

		// No early return on the same value: every call refreshes colors and cells once the widget
		// exists.
		m_editable = editable;

		if (m_viewer == null || m_widget == null || m_widget.isDisposed())
			return;

		refreshTable();
		updateBgColor();
	}

	/**
	 * @return the labelString
	 */
	public String getLabel() {
		return m_labelString;
	}
	/**
	 * @param labelString the labelString to set
	 */
	public void setLabel(String labelString) {

		// null is treated as the empty label.
		if (labelString == null)
			labelString = "";
		if (m_labelString.equals(labelString))
			return;
		m_labelString = labelString;
		if (m_label == null || m_label.isDisposed())
			return;
		m_label.setText(labelString);
		m_label.layout();
	}

	/**
	 * @return the icon
	 */
	public Image getIcon() {
		return m_switchIconImage;
	}
	/**
	 * @param image the image to set
	 */
	public void setIcon(Image image) {
		m_switchIconImage = image;
		if (m_switchIcon == null || m_switchIcon.isDisposed())
			return;
		m_switchIcon.setImage(m_switchIconImage);
		m_switchIcon.getParent().layout(true);
	}

	/**
	 * @return the cursor
	 */
	public Cursor getCursor() {
		return m_widget.getCursor();
	}
	/**
	 * @param cursor the cursor to set
	 */
	public void setCursor(Cursor cursor) {
		m_widget.setCursor(cursor);
	}

	/**
	 * @return the toolTipText
	 */
	public String getToolTipText() {
		return StringUtils.formatMultipleRows(m_widget.getToolTipText());
	}
	/**
	 * @param toolTipText the toolTipText to set
	 */
	public void setToolTipText(String toolTipText) {
		m_widget.setToolTipText(toolTipText);
		if (m_label != null)
			m_label.setToolTipText(toolTipText);
		if (m_switchIcon != null)
			m_switchIcon.setToolTipText(toolTipText);
	}

	/**
	 * @return true, if focus is set
	 */
	@Override
	public boolean setFocus() {
		// Focus goes to the caption label, while forceFocus targets the table widget itself.
		if (m_label == null || m_label.isDisposed())
			return false;
		return m_label.setFocus();
	}

	@Override
	public boolean forceFocus() {
		if (m_widget != null && !m_widget.isDisposed()) {
			return m_widget.forceFocus();
		}
		return false;
	}

	@Override
	public boolean isFocusControl() {
		// True as well when any nested child, such as a cell editor, holds the focus.
		return super.isFocusControl() || hasChildFocus(this);
	}

	private Color m_backGroundColor;

	public void setBackgroundColor(Color bgColor) {
		m_backGroundColor = bgColor;
		// A null color leaves all colors as they are. The caption widgets are always created in
		// the constructor, so they exist by the time this is called.
		if (m_backGroundColor != null) {
			setBackground(m_backGroundColor);
			m_label.setBackground(m_backGroundColor);
			m_label.getLabel().setBackground(m_backGroundColor);
			m_captionComposite.setBackground(m_backGroundColor);
			m_toolBar.setBackground(m_backGroundColor);
			m_switchIcon.setBackground(m_backGroundColor);
		}
	}

	private boolean m_changeColorOnSelection = true;

	public void setChangeColorOnSelection(boolean changeColorOnSelection) {
		m_changeColorOnSelection = changeColorOnSelection;
	}

	/**
	 * @return the visibleRows
	 */
	public int getVisibleRows() {
		return m_visibleRows;
	}
	/**
	 * @param visibleRows the visibleRows to set
	 */
	public void setVisibleRows(int visibleRows) {
		m_visibleRows = visibleRows;
		updateVisibleRows();
	}

	/**
	 * @return autoActivation
	 */
	public boolean isAutoActivation() {
		return m_autoActivation;
	}

	/**
	 * @param autoActivation The autoActivation to set
	 */
	public void setAutoActivation(boolean autoActivation) {
		m_autoActivation = autoActivation;
	}

	/**
	 * Set the Warnings state
	 *
	 * @param warnings the warning state to set
	 */
	public void setWarnings(boolean warnings) {
		if (m_switchIcon == null || m_switchIcon.isDisposed())
			return;
		m_switchIcon.setWarning(warnings);
	}

	/**
	 * Set the Errors state
	 *
	 * @param errors the errors state to set
	 */
	public void setErrors(boolean errors) {
		if (m_switchIcon == null || m_switchIcon.isDisposed())
			return;
		m_switchIcon.setError(errors);
	}

	public void setImporterInfo(String importerInfo) {
		if (m_switchIcon == null || m_switchIcon.isDisposed())
			return;
		m_switchIcon.setImportInfo(importerInfo);
	}

	/**
	 * @return the toolbar manager
	 */
	public ToolBarManager getToolBarManager() {
		return m_buttonBarManager;
	}

	/**
	 * @return
	 */
	public abstract boolean getHeaderVisible();

	/**
	 * @param headerVisible
	 */
	public abstract void setHeaderVisible(boolean headerVisible);

	/**
	 * @return
	 */
	public abstract boolean getLinesVisible();

	/**
	 * @param linesVisible
	 */
	public abstract void setLinesVisible(boolean linesVisible);

	/**
	 * @param filters the filters to set
	 */
	public void setViewerFilters(ViewerFilter[] filters) {
		if (filters == null)
			filters = new ViewerFilter[0];

		m_viewer.setFilters(filters);
		updateRowsShown();
	}

	/**
	 * @return the filter
	 */
	public ViewerFilter[] getViewerFilters() {
		return m_viewer.getFilters();
	}

	public abstract int getItemHeight();
	public abstract int getHeaderHeight();

	/**
	 * @param row
	 * @param column
	 * @return Returns <code>true</code> if the editing was successfully started
	 */
	public boolean startEditing(T row, AbstractTreeColumnDefinition column) {
		if (!isEnabled() || !isEditable())
			return false;

		if (!column.isVisible() || !column.isEditable())
			return false;

		// Returns whether an editor actually opened. The viewer may still decline, for example
		// when canEdit is false.
		m_viewer.editElement(row, getColumnIndex(column));
		return m_viewer.isCellEditorActive();
	}

	/**
	 * @return Returns <code>true</code> if editing is in progress
	 */
	public boolean isEditing() {
		return m_viewer.isCellEditorActive();
	}

	/**
	 * Cancels the execution of an editing
	 */
	public void cancelEditing() {
		m_viewer.cancelEditing();
	}

	public Pair<T, AbstractTreeColumnDefinition> getEditingCell() {
		if (!isEditing())
			return null;
		// null whenever no editor is active, whatever m_editingCell holds.
		return m_editingCell;
	}

	@Override
	public void dispose() {
		// Options are saved while the columns still carry their last width and visibility, before
		// any teardown.
		saveViewerOptions();
		for (AbstractTreeColumnDefinition column : getColumns())
			column.removePropertyChangeListener(this);
		m_focusListeners.clear();
		m_treeMouseListeners.clear();
		m_keyListeners.clear();
		m_selectionChangedListeners.clear();
		m_rColumns.clear();
		super.dispose();
	}

	/* ------------------------------------------------------------
	 * READ
	 * ------------------------------------------------------------ */

	/**
	 * @return All rows.
	 */
	public List<T> getRows() {
		// The list is backed by the current array: set() writes through, while add() and remove()
		// are unsupported. The rows shown are not recomputed.
		return Arrays.asList(m_rows);
	}

	/**
	 * @return Number of all rows.
	 */
	public int getRowCount() {
		return m_rows.length;
	}

	/**
	 * @return Number of all currently shown (filtered) rows.
	 */
	public int getFilteredRowCount() {
		return m_rowsShown.length;
	}

	/**
	 * @return All currently shown (filtered) rows.
	 */
	public List<T> getFilteredRows() {
		return lorlara.tresos.lib2.util.Arrays.toTypedList(m_rowsShown);
	}

	/**
	 * @param row
	 * @return Index of the first row that is identical (using ==,
	 * not equals) to row or -1 if no such row was found.
	 */
	public int getRowIndex(T row) {
		// Uses ==, not equals, matching the identity comparer set on the viewer.
		for (int i = 0; i < m_rows.length; i++) {
			if (m_rows[i] == row)
				return i;
		}
		return -1;
	}

	/**
	 * @param index
	 * @return Row at the specified index or null, if index is < 0 or
	 * >= RowCount.
	 */
	public T getRowAt(int index) {
		if (index < 0 || index >= m_rows.length)
			return null;
		return m_rows[index];
	}


	/* ------------------------------------------------------------
	 * ADD / INSERT
	 * ------------------------------------------------------------ */

	/**
	 * If you pass null for rows, an empty array
	 * will be used instead.
	 * Will update the rows shown in any case.
	 * @param rows
	 */
	public void setRows(T[] rows) {
		if (rows == null)
			rows = createTArray(0);
		// The caller's array is kept as given, not copied.
		m_rows = rows;
		updateRowsShown();
	}

	/**
	 * If you pass null for rows, an empty array
	 * will be used instead.
	 * Will update the rows shown in any case.
	 * @param rows
	 */
	public void setRows(Collection<T> rows) {
		T[] newRows;
		if (rows == null) {
			newRows = createTArray(0);
		} else
			newRows = toTArray(rows);
		setRows(newRows);
	}

	/**
	 * Add row at the end.
	 * If you pass null, no row will be added and
	 * <code>-1</code> will be returned.
	 * @param row
	 * @return The index of the added row or <code>-1</code>
	 */
	public int addRow(T row) {
		return insertRow(row, -1);
	}

	/**
	 * You may pass a field larger than the number of
	 * rows (which appends the row at the end) or any
	 * field smaller than <code>0</code> (which has
	 * the same effect).
	 * If you pass null, no row will be inserted.
	 * @param row
	 * @param index
	 * @return The index the row has been inserted at or <code>-1</code>
	 */
	public int insertRow(T row, int index) {

		if (row == null)
			return -1;

		// An index below 0 or not less than the row count appends. The returned value is the index
		// actually used.
		if (index < 0 || index >= m_rows.length)
			index = m_rows.length;

		// create and copy rows array
		T[] newRows = createTArray(m_rows.length + 1);

		// Copies the old rows around a gap at index. For [a, b, c] with x inserted at 1, the
		// result is [a, x, b, c].
		for (int srcIdx = 0, tgtIdx = 0; tgtIdx < newRows.length; tgtIdx++) {
			if (index == tgtIdx)
				newRows[tgtIdx] = row;
			else {
				newRows[tgtIdx] = m_rows[srcIdx];
				srcIdx++;
			}
		}

		m_rows = newRows;

		updateRowsShown();
		return index;
	}

	/**
	 * A performance friendly way to add several rows.
	 * {@link #addRow(Object)} has linear performance and
	 * O(n^2) for inserting all rows.
	 *
	 * @param rows
	 */
	public void insertRows(List<Pair<T, Integer>> rows) {
		if (rows == null)
			return;

		// create and copy row array
		T[] newRows = createTArray(m_rows.length + rows.size());
		System.arraycopy(m_rows, 0, newRows, 0, m_rows.length);

		int currentLength = m_rows.length;

		for (Pair<T, Integer> pair : rows) {
			T row = pair.getFirst();
			int index = pair.getLast();

			// Each index refers to the array as already grown by the earlier pairs in the list.
			// Indexes below 0 or past the current end append. For [a, b] with (x, 0) then (y, 3),
			// the result is [x, a, b, y].
			if (index < 0 || index > currentLength)
				index = currentLength;

			// shift
			if (index < currentLength)
				System.arraycopy(newRows, index, newRows, index + 1, currentLength - index);

			// insert
			newRows[index] = row;
			currentLength++;
		}

		m_rows = newRows;

		updateRowsShown();
	}


	/* ------------------------------------------------------------
	 * REMOVE
	 * ------------------------------------------------------------ */

	/**
	 * Remove all rows that are identical to the rows.
	 * @param row
	 */
	public void removeRow(T row) {
		if (row == null)
			return;

		removeRows(toTArray(row));
	}

	/**
	 * Remove all rows that are identical to the rows.
	 * @param rows
	 */
	public void removeRows(T[] rows) {

		if (rows == null)
			return;

		removeRows(lorlara.tresos.lib2.util.Arrays.toTypedList(rows));
	}

	/**
	 * Remove all rows that are identical to the rows.
	 * @param rows
	 */
	public void removeRows(List<T> rows) {

		if (rows == null)
			return;

		// collect row indexes for removal
		ArrayList<Integer> rowIdxs = new ArrayList<Integer>(rows.size());
		// Rows are matched by identity, and each given row removes only its first identical entry.
		// Rows that are not found are ignored, and if none match, nothing changes.
		for (T row : rows) {
			int rowIdx = getRowIndex(row);
			if (rowIdx < 0 || rowIdxs.contains(Integer.valueOf(rowIdx)))
				continue;
			rowIdxs.add(Integer.valueOf(rowIdx));
		}
		if (rowIdxs.size() < 1)
			return;

		// create and copy rows array
		T[] newRows = createTArray(m_rows.length - rowIdxs.size());

		for (int srcIdx = 0, tgtIdx = 0; srcIdx < m_rows.length; srcIdx++) {
			// Index lookup in the list is linear, so removal costs rows times removed indexes.
			if (!rowIdxs.contains(srcIdx)) {
				newRows[tgtIdx] = m_rows[srcIdx];
				tgtIdx++;
			}
		}

		m_rows = newRows;

		updateRowsShown();
	}


	/* ------------------------------------------------------------
	 * SELECTION
	 * ------------------------------------------------------------ */

	/**
	 * @return
	 */
	public boolean hasSelection() {
		IStructuredSelection selection = doGetSelection();
		return !selection.isEmpty();
	}

	/**
	 * @return The number rows currently selected
	 */
	public int getSelectedRowCount() {
		IStructuredSelection selection = doGetSelection();
		return selection.size();
	}

	/**
	 * @return The selected rows or an empty list (not null), if no rows are selected
	 */
	public List<T> getSelectedRows() {
		IStructuredSelection selection = doGetSelection();
		return getSelectedRows(selection);
	}

	@SuppressWarnings("unchecked")
	protected List<T> getSelectedRows(IStructuredSelection selection) {

		if (selection.isEmpty())
			return Collections.emptyList();

		ArrayList<T> result = new ArrayList<T>(selection.size());
		for (Iterator<?> it = selection.iterator(); it.hasNext();) {
			T t = (T) it.next();
			result.add(t);
		}

		return result;
	}

	protected IStructuredSelection doGetSelection() {

		ISelection selection = m_viewer.getSelection();
		if (!(selection instanceof IStructuredSelection))
			throw new IllegalStateException("selection must be of type IStructuredSelection!");

		return (IStructuredSelection) selection;
	}


	public void setSelectedRow(T selectedRow) {
		doSetSelectedRows(toTArray(selectedRow));
	}

	/**
	 * @param selectedRows
	 */
	public void setSelectedRows(T[] selectedRows) {
		doSetSelectedRows(selectedRows);
	}

	/**
	 * @param selectedRows
	 */
	public void setSelectedRows(Collection<T> selectedRows) {
		doSetSelectedRows(toTArray(selectedRows));
	}

	protected void doSetSelectedRows(T[] selectedRows) {
		if (selectedRows == null)
			selectedRows = createTArray(0);

		StructuredSelection selection = new StructuredSelection(selectedRows);
		// An identical selection is not set again, so no selection event fires for it.
		// setSelection also scrolls the selection into view.
		if (m_viewer.getSelection().equals(selection))
			return;

		m_viewer.setSelection(selection, true);
	}

	protected void doSetSelectedRows(ISelection selection) {
		if (selection == null || selection.equals(m_viewer.getSelection()))
			return;

		m_viewer.setSelection(selection);
	}

	/* ------------------------------------------------------------
	 * COLUMN PROPERTIES
	 * ------------------------------------------------------------ */

	/**
	 * @return All columns.
	 */
	public AbstractTreeColumnDefinition[] getColumns() {
		return m_columns;
	}

	/**
	 *
	 * @return The number of columns in the table.
	 */
	public int getColumnCount() {
		return m_columns.length;
	}

	/**
	 * @return The index of the specified column.
	 * @throws IllegalArgumentException if column was not found.
	 */
	public int getColumnIndex(AbstractTreeColumnDefinition column) {
		for (int i = 0; i < m_columns.length; i++) {
			if (column == m_columns[i])
				return i;
		}
		// Columns are matched by identity.
		throw new IllegalArgumentException("column not found: " + column);
	}

	/**
	 * Scrolls the column into view, if it is visible.
	 */
	public void showColumn(AbstractTreeColumnDefinition column) {
		if (!column.isVisible())
			return;
		doShowColumn(column);
	}

	protected abstract void doShowColumn(AbstractTreeColumnDefinition column);

	/**
	 *
	 * @param row
	 */
	public void showRow(T row) {

		Item rrow = getRRow(row);
		if (rrow == null)
			return;

		doShowRRow(rrow);
	}

	protected abstract void doShowRRow(Item rrow);

	/* ------------------------------------------------------------
	 * UPDATE
	 * ------------------------------------------------------------ */

	/**
	 * Refreshes the table. While a cell is being edited, all cells
	 * but the editing cell are refreshed.
	 */
	public void refreshTable() {

		// When the shown rows changed, setInput has already rebuilt every item, so a second
		// refresh would only repeat the work.
		if (updateRowsShown())
			return;

		int actualRowCnt = getRRowCount();
		boolean initializeTable = (actualRowCnt == 0);
		boolean changedRowCnt = (actualRowCnt != m_rowsShown.length);

		try {
			// A full viewer refresh is used when the item count is zero or no longer matches the
			// shown rows. It is also used when no cell is being edited. Otherwise each row is
			// refreshed cell by cell, so the open editor's cell is not overwritten.
			if (initializeTable || changedRowCnt) {
				m_viewer.refresh();
			} else if (!isEditing()) {
				m_viewer.refresh();
			} else {
				// do refresh all rows but editing cell
				Pair<T, AbstractTreeColumnDefinition> editingCell = getEditingCell();
				for (T row : m_rowsShown)
					refreshTable(row, null, REFRESH_ALL, editingCell, false);
			}
		} finally {
			// Toolbar action states are updated even if the refresh throws, so they never lag
			// behind the selection.
			updateActions(getSelectedRows());
		}
	}

	/**
	 *
	 * @param row
	 * @param column
	 */
	public void refreshTable(T row, AbstractTreeColumnDefinition column) {
		refreshTable(row, column, REFRESH_ALL);
	}

	/**
	 *
	 * @param row
	 * @param column
	 * @param refreshFlags
	 */
	public void refreshTable(T row, AbstractTreeColumnDefinition column, int refreshFlags) {
		refreshTable(row, column, refreshFlags, getEditingCell(), true);
	}

	/**
	 *
	 * @param row
	 * @param column
	 * @param refreshFlags
	 * @param editingCell
	 * @param updateRowsShown
	 */
	private void refreshTable(T row, AbstractTreeColumnDefinition column, int refreshFlags,
		Pair<T, AbstractTreeColumnDefinition> editingCell, boolean updateRowsShown) {
		if (row == null)
			return;

		// Only a value change can move a row in or out of the filter or change its sort position.
		// Image, color and font refreshes therefore skip the filter and sort pass.
		if (updateRowsShown && (refreshFlags & REFRESH_VALUE) != 0)
			if (updateRowsShown())
				return;

		Item rrow = getRRow(row);
		if (rrow == null)
			return;

		if (column == null) {
			for (int colIdx = 0; colIdx < m_columns.length; colIdx++)
				refreshTableCell(row, rrow, m_columns[colIdx], colIdx, refreshFlags, editingCell);
		} else {
			int colIdx = getColumnIndex(column);
			refreshTableCell(row, rrow, column, colIdx, refreshFlags, editingCell);
		}
	}

	/**
	 * @param column
	 * @param direction
	 */
	public void sort(AbstractTreeColumnDefinition column, int direction) {

		// Only SWT.UP, SWT.DOWN and SWT.NONE are accepted.
		if (direction != SWT.UP && direction != SWT.DOWN && direction != SWT.NONE)
			throw new IllegalArgumentException("invalid direction: " + direction);

		// ignore not sortable columns
		if (column != null && !column.isSortable())
			direction = SWT.NONE;

		Item rColumn;
		ViewerComparator comparator;
		// A null column, a column without a comparator or SWT.NONE all clear sorting completely,
		// including the sort indicator on the header.
		if (column == null || column.getComparator() == null || direction == SWT.NONE) {
			rColumn = null;
			comparator = null;
			direction = SWT.NONE;
		} else {
			rColumn = getRColumn(column);
			comparator = column.getComparator();
		}
		// The selection is captured before the comparator changes and restored after the refresh,
		// because reordering must not lose it.
		ISelection currentSelection = m_viewer.getSelection();
		m_viewer.setComparator(comparator);
		setSortRColumn(rColumn);
		setSortDirection(direction);
		refreshTable();

		doSetSelectedRows(currentSelection);
	}

	protected abstract Item getSortRColumn();

	protected abstract void setSortRColumn(Item rColumn);

	/**
	 * @return The column currently sorted / to be sorted
	 */
	public AbstractTreeColumnDefinition getSortColumn() {
		Item sortRColumn = getSortRColumn();
		if (sortRColumn == null)
			return null;
		// The definition comes from the data set on the widget column at creation.
		return (AbstractTreeColumnDefinition) sortRColumn.getData();
	}

	/**
	 * @return the direction SWT.UP, SWT.DOWN, SWT.NONE
	 */
	public abstract int getSortDirection();

	/**
	 * @param direction
	 */
	protected abstract void setSortDirection(int direction);

	/**
	 * @param row
	 * @return If checkboxes are supported and the row has an active checkbox,
	 * its state is returned, otherwise false
	 */
	public abstract boolean isChecked(T row);

	/**
	 * @param row
	 * @param checked
	 */
	public abstract void setChecked(T row, boolean checked);

	/* ------------------------------------------------------------
	 * LISTENER
	 * ------------------------------------------------------------ */

	@Override
	public void addFocusListener(FocusListener listener) {
		if (listener == null)
			return;
		m_focusListeners.add(listener);
	}

	/**
	 * @param listener
	 */
	public void removeFocusListener(FocusListener listener) {
		if (listener == null)
			return;
		m_focusListeners.remove(listener);
	}

	private void fireFocusGained(FocusEvent evt) {
		// Iterates a copy, so a listener may unregister itself while being notified.
		for (FocusListener listener : new ArrayList<FocusListener>(m_focusListeners))
			listener.focusGained(evt);
	}

	private void fireFocusLost(FocusEvent evt) {
		for (FocusListener listener : new ArrayList<FocusListener>(m_focusListeners))
			listener.focusLost(evt);
	}

	/**
	 * @param listener
	 */
	public void addSelectionChangedListener(ISelectionChangedListener<T> listener) {
		if (listener == null)
			return;
		if (m_selectionChangedListeners.contains(listener))
			return;
		m_selectionChangedListeners.add(listener);
	}

	/**
	 * @param listener
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener<T> listener) {
		if (listener == null)
			return;
		m_selectionChangedListeners.remove(listener);
	}

	/**
	 * @param listener
	 */
	@Override
	@Deprecated
	public void addMouseListener(org.eclipse.swt.events.MouseListener listener) {
		m_widget.addMouseListener(listener);
	}

	/**
	 * @param listener
	 */
	@Override
	@Deprecated
	public void removeMouseListener(org.eclipse.swt.events.MouseListener listener) {
		m_widget.removeMouseListener(listener);
	}

	/**
	 * @param listener
	 */
	@Override
	public void addDragDetectListener(DragDetectListener listener) {
		m_widget.addDragDetectListener(listener);
	}

	/**
	 * @param listener
	 */
	@Override
	public void removeDragDetectListener(DragDetectListener listener) {
		m_widget.removeDragDetectListener(listener);
	}

	/**
	 * @param listener
	 */
	@Override
	public void addHelpListener(HelpListener listener) {
		m_widget.addHelpListener(listener);
	}

	/**
	 * @param listener
	 */
	@Override
	public void removeHelpListener(HelpListener listener) {
		m_widget.removeHelpListener(listener);
	}

	/**
	 * @param listener
	 */
	@Override
	public void addTraverseListener(TraverseListener listener) {
		m_widget.addTraverseListener(listener);
	}

	/**
	 * @param listener
	 */
	@Override
	public void removeTraverseListener(TraverseListener listener) {
		m_widget.removeTraverseListener(listener);
	}

	/**
	 *
	 * @param listener
	 */
	public void addTreeMouseListener(ITreeMouseListener<T> listener) {
		if (listener == null)
			return;
		m_treeMouseListeners.add(listener);
		// The combined mask lets the mouse handler skip the row and column lookup when no listener
		// wants this event type.
		m_treeMouseEventMask |= listener.getEventMask();
	}

	/**
	 *
	 * @param listener
	 */
	public void removeTreeMouseListener(ITreeMouseListener<T> listener) {
		if (listener == null)
			return;
		m_treeMouseListeners.remove(listener);
		// OR-ed bits cannot be taken back out of the mask. On removal, the mask is rebuilt from
		// the remaining listeners.
		m_treeMouseEventMask = 0x00;
		for (ITreeMouseListener<T> l : m_treeMouseListeners)
			m_treeMouseEventMask |= l.getEventMask();
	}

	/**
	 *
	 * @param row
	 * @param column
	 * @param eventType
	 * @param event
	 */
	private void fireTreeMouseEvent(T row, AbstractTreeColumnDefinition column, int eventType, Event event) {
		for (ITreeMouseListener<T> l : new ArrayList<ITreeMouseListener<T>>(
			m_treeMouseListeners))
			if ((l.getEventMask() & eventType) != 0)
				// the listener takes the row's index
				l.handleEvent(row, column, getRowIndex(row), event);
	}

	/**
	 *
	 * @param listener
	 */
	@Override
	public void addKeyListener(KeyListener listener) {
		if (listener == null)
			return;
		m_keyListeners.add(listener);
	}

	/**
	 *
	 * @param listener
	 */
	public void removeKeyListener(KeyListener listener) {
		if (listener == null)
			return;
		m_keyListeners.remove(listener);
	}

	/**
	 *
	 * @param event
	 */
	private void fireKeyPressed(KeyEvent event) {
		for (KeyListener l : m_keyListeners)
			l.keyPressed(event);
	}

	/**
	 *
	 * @param event
	 */
	private void fireKeyReleased(KeyEvent event) {
		for (KeyListener l : m_keyListeners)
			l.keyReleased(event);
	}

	/* ------------------------------------------------------------
	 *
	 * ------------------------------------------------------------ */

	private ToolBar m_toolBar;
	private Composite m_captionComposite;

	private void updateVisibleRows() {
		if (m_widget == null || m_widget.isDisposed())
			return;
		Object ld = m_widget.getLayoutData();
		if (!(ld instanceof GridData))
			return;
		GridData mainGd = (GridData) ld;
		// The height is the item height times the visible rows, plus the header. For 18 px items,
		// 25 rows and a 20 px header, that is 18 * 25 + 20 = 470. Nothing happens unless the
		// widget's layout data is a GridData.
		mainGd.heightHint = getItemHeight() * m_visibleRows + getHeaderHeight();

		recomputeSize(mainGd.widthHint, mainGd.heightHint);
	}

	protected abstract void recomputeSize(int wHint, int hHint);

	protected abstract int getColumnWidth(Item rColumn);

	protected abstract void setColumnWidth(Item rColumn, int width);

	protected abstract void setColumnResizable(Item rColumn, boolean resizeable);

	protected abstract void setColumnAlignment(Item rColumn, int alignment);

	protected abstract void setColumnMoveable(Item rColumn, boolean moveable);

	protected abstract void setColumnToolTipText(Item rColumn, String toolTip);

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// just handle changes for table columns
		if (!(evt.getSource() instanceof AbstractTreeColumnDefinition))
			return;

		AbstractTreeColumnDefinition column = (AbstractTreeColumnDefinition) evt.getSource();
		String propertyName = evt.getPropertyName();

		if ("visible".equals(propertyName)) {

			boolean isVisible = ((Boolean) evt.getNewValue()).booleanValue();

			// Visibility is expressed through width. A hidden column gets width 0 and cannot be
			// resized, and showing it restores the stored width and resizability.
			if (isVisible) {
				Item rColumn = getRColumn(column);
				setColumnWidth(rColumn, column.getWidth());
				setColumnResizable(rColumn, column.isResizeable());
			} else {
				Item rColumn = getRColumn(column);
				setColumnWidth(rColumn, 0);
				setColumnResizable(rColumn, false);
			}

		} else if ("width".equals(propertyName)) {

			// A hidden column keeps width 0 in the widget, so width changes for it are only
			// recorded on the definition.
			if (!column.isVisible())
				return;

			int width = ((Integer) evt.getNewValue()).intValue();
			Item rColumn = getRColumn(column);
			// Setting the width only when it differs breaks the cycle with ResizeListener. That
			// listener writes the widget width back into the column, which fires this event with a
			// value that already matches the widget.
			if (width != getColumnWidth(rColumn))
				setColumnWidth(rColumn, width);

		} else if ("alignment".equals(propertyName)) {

			int alignment = ((Integer) evt.getNewValue()).intValue();
			Item rColumn = getRColumn(column);
			setColumnAlignment(rColumn, alignment);

		} else if ("title".equals(propertyName)) {

			String title = (String) evt.getNewValue();
			Item rColumn = getRColumn(column);
			rColumn.setText(title);

		} else if ("titleIcon".equals(propertyName)) {

			Image icon = (Image) evt.getNewValue();
			Item rColumn = getRColumn(column);
			rColumn.setImage(icon);

		} else if ("moveable".equals(propertyName)) {

			boolean moveable = ((Boolean) evt.getNewValue()).booleanValue();
			Item rColumn = getRColumn(column);
			setColumnMoveable(rColumn, moveable);

		} else if ("resizeable".equals(propertyName)) {

			boolean isResizeable = ((Boolean) evt.getNewValue()).booleanValue();
			Item rColumn = getRColumn(column);
			setColumnResizable(rColumn, isResizeable);

		} else if ("comparator".equals(propertyName)) {

			// A new comparator on the current sort column is applied at once, keeping the current
			// direction.
			if (getSortColumn() == column)
				sort(column, getSortDirection());

		} else if ("editable".equals(propertyName)) {

		} else if ("tooltip".equals(propertyName)) {

			String tooltip = (String) evt.getNewValue();
			Item rColumn = getRColumn(column);
			setColumnToolTipText(rColumn, tooltip);

		} else if ("sortable".equals(propertyName)) {

			boolean isSortable = ((Boolean) evt.getNewValue()).booleanValue();
			// A column that stops being sortable while sorted resets the table to unsorted.
			if (!isSortable && getSortColumn() == column)
				sort(column, SWT.NONE);

		} else if ("cellEditorValidator".equals(propertyName)) {

			// ColumnEditingSupport.getCellEditor hands the column's validator to its editor (the
			// viewer has no cell editors array: getCellEditors() is null here).

		} else if ("writeable".equals(propertyName)) {

			if (column instanceof ComboTreeColumnDefinition) {
			}

		} else if ("cellEditorFactory".equals(propertyName)) {

			if (column instanceof CustomEditorTreeColumnDefinition) {
			}
		}
	}

	/* ------------------------------------------------------------
	 * CREATE
	 * ------------------------------------------------------------ */
	/**
	 * @param style
	 */
	private void createComponent(int style) {
		// The single-column grid stacks the caption above the table in creation order. The context
		// menu and listeners come last because they need the widget and its children to exist.
		setLayout(new GridLayout(1, false));
		TresosFormToolkit formToolkit = TresosFormToolkit.get(getDisplay());

		// create caption composite
		createCaptionComposite(this, formToolkit);

		// create actual tree table
		createTreeTable(this, style);

		GUIConnector.incHandles(this);
		formToolkit.adapt(this);

		createContextMenu();
		addListeners();
	}

	private void createCaptionComposite(Composite parent, TresosFormToolkit formToolkit) {

		m_captionComposite = new Composite(parent, SWT.NONE);
		GUIConnector.incHandles(m_captionComposite);
		formToolkit.adapt(m_captionComposite);

		// Three columns hold the switch icon, the label and the toolbar.
		GridLayout gl = new GridLayout(3, false);
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		m_captionComposite.setLayout(gl);
		m_captionComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// switch icon
		m_switchIcon = formToolkit.getSwitchIcon(m_captionComposite, m_switchIconImage, null, true);

		// label
		m_label = new SWTEntryLabel(m_captionComposite, formToolkit, "||", false, null, true);
		m_label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		m_label.setText(m_labelString);

		// button bar
		m_toolBar = m_buttonBarManager.createControl(m_captionComposite);
		GUIConnector.incHandles(m_toolBar);
		m_toolBar.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
		formToolkit.adapt(m_toolBar);

		// The switch icon is left out of the tab order.
		m_captionComposite.setTabList(new Control[] { m_label, m_toolBar });
	}

	protected abstract void doCreateTreeTable(Composite parent, int style);

	protected abstract Item doCreateColumn(int alignment, SelectionListener sortHandler, ControlListener resizeListener);

	protected abstract ViewerColumn doCreateViewerColumn(Item rColumn);

	/**
	 * @param parent
	 * @param absStyle
	 */
	private void createTreeTable(Composite parent, int absStyle) {

		// add needed styles
		absStyle |= SWT.BORDER;
		absStyle |= SWT.FULL_SELECTION;
		absStyle |= SWT.H_SCROLL;
		absStyle |= SWT.V_SCROLL;
		absStyle |= SWT.VIRTUAL;

		// if single selection is not requested, use SWT.MULTI
		if ((absStyle & SWT.SINGLE) == 0)
			absStyle |= SWT.MULTI;

		// create the table
		doCreateTreeTable(parent, absStyle);
		GUIConnector.incHandles(m_widget);
		TresosFormToolkit.get(parent.getDisplay()).adapt(m_widget);

		setHeaderVisible(true);
		setLinesVisible(true);

		// set layout data
		GridData tableGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		m_widget.setLayoutData(tableGd);

		// create columns
		boolean firstVisibleColumn = true;
		SWTTreeTableSortHandler sortHandler = new SWTTreeTableSortHandler();
		ResizeListener resizeListener = new ResizeListener();
		int visibleCols = 0;
		for (int columnIndex = 0; columnIndex < m_columns.length; columnIndex++) {
			AbstractTreeColumnDefinition colDef = m_columns[columnIndex];

			// create column
			Item tc = doCreateColumn(colDef.getAlignment(), sortHandler, resizeListener);
			GUIConnector.incHandles(tc);
			// Each widget column carries its definition as data. getSortColumn, the sort handler
			// and ResizeListener read it back from there.
			tc.setData(colDef);

			// set title and icon
			tc.setText(colDef.getTitle());
			tc.setImage(colDef.getTitleIcon());

			// set whether user may modify order of columns
			setColumnMoveable(tc, colDef.isMoveable());

			// set width / visibility
			// max default visible columns
			if (colDef.isVisible()) {
				// At most 30 columns start visible. From the 31st visible column onward, columns
				// are hidden when the table is created.
				visibleCols++;
				if (visibleCols > MAX_DEFAULT_VISIBLE_COLUMNS)
					colDef.setVisible(false);
			}
			// Hidden columns are created with width 0 and cannot be resized.
			setColumnWidth(tc, colDef.isVisible() ? colDef.getWidth() : 0);
			setColumnResizable(tc, colDef.isVisible() ? colDef.isResizeable() : false);

			// set tool tip text for columns
			setColumnToolTipText(tc, colDef.getTooltip());

			// The height hint is computed once, when the first visible column is created.
			if (firstVisibleColumn && colDef.isVisible()) {
				updateVisibleRows();
				firstVisibleColumn = false;
			}

			ViewerColumn viewerColumn = doCreateViewerColumn(tc);
			viewerColumn.setEditingSupport(new ColumnEditingSupport(colDef));
		}

		// set tree table viewer specifics
		m_viewer.setComparer(new RowComparer());
		m_viewer.setColumnProperties(getColumnProperties());
		m_viewer.setLabelProvider(m_labelProvider);
		// Hash lookup uses the RowComparer above, so element lookups in the viewer follow
		// identity.
		m_viewer.setUseHashlookup(true);

		fixHorizontalScrollBar();
	}

	/**
	 * Decides whether a cell editor may open. Editing is refused while the table is disabled or
	 * not editable. Mouse activation is allowed only for a single click of button 1. On success,
	 * the target cell is recorded so that refreshes skip it.
	 */
	protected boolean checkEditorActivationEvent(ColumnViewerEditorActivationEvent event) {

		if (!isEditable() || !isEnabled()) {
			event.cancel = true;
			return false;
		}

		// only single left clicks activate the editor
		if (event.sourceEvent instanceof MouseEvent) {
			MouseEvent mouseEvt = (MouseEvent) event.sourceEvent;
			if (mouseEvt.button != 1 || mouseEvt.count != 1) {
				event.cancel = true;
				return false;
			}
		}

		if (event.getSource() instanceof ViewerCell) {

			ViewerCell cell = (ViewerCell) event.getSource();

			@SuppressWarnings("unchecked")
			T row = (T) cell.getItem().getData();

			// A cell without row data returns false without setting event.cancel.
			if (row == null)
				return false;

			AbstractTreeColumnDefinition column = m_columns[cell.getColumnIndex()];

			// m_editingCell is only read through getEditingCell, which returns null when no editor
			// is active. An old value left here after editing ends is therefore ignored.
			m_editingCell = new Pair<T, AbstractTreeColumnDefinition>(row, column);

			showColumn(column);
		}

		return true;
	}

	/**
	 *
	 */
	private void createContextMenu() {
		MenuManager popupMenuManager = new MenuManager("#PopupMenu");
		// The menu is emptied before every showing and rebuilt from the content provider, using
		// the selected rows and the last right-clicked column. While the table is disabled it
		// stays empty.
		popupMenuManager.setRemoveAllWhenShown(true);
		popupMenuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				if (isEnabled()) {
					List<T> selectedRows = getSelectedRows();

					manager.removeAll();
					m_contentProvider.getContextMenu(selectedRows, m_lastRightClickedColumn, manager);
				}
			}
		});
		Menu menu = popupMenuManager.createContextMenu(m_widget);
		GUIConnector.incHandles(menu);
		m_widget.setMenu(menu);
	}

	/* ------------------------------------------------------------
	 * OPTIONS
	 * ------------------------------------------------------------ */

	private void loadViewerOptions() {

		if (m_optionsProvider == null)
			return;

		UI.run(new IR() {
			@Override
			public void r() throws Exception {
				int idx = 0;
				for (AbstractTreeColumnDefinition column : getColumns()) {
					// Options are keyed by the column's position, as "columnVisible_<i>" and
					// "columnWidth_<i>". Reordering m_columns makes saved values apply to
					// different columns.
					String optionVisible = "columnVisible_" + Integer.toString(idx);
					if (m_optionsProvider.hasOptions(optionVisible))
						column.setVisible(m_optionsProvider.getBoolean(optionVisible));

					String optionWidth = "columnWidth_" + Integer.toString(idx);
					if (m_optionsProvider.hasOptions(optionWidth))
						column.setWidth(m_optionsProvider.getInteger(optionWidth));

					idx++;
				}
			}
		});
	}

	protected void saveViewerOptions() {

		if (m_optionsProvider == null)
			return;

		int idx = 0;
		for (AbstractTreeColumnDefinition column : getColumns()) {
			String optionVisible = "columnVisible_" + Integer.toString(idx);
			m_optionsProvider.setBoolean(optionVisible, column.isVisible());

			String optionWidth = "columnWidth_" + Integer.toString(idx);
			m_optionsProvider.setInteger(optionWidth, column.getWidth());

			idx++;
		}
	}

	/* ------------------------------------------------------------
	 * R METHODS
	 * ------------------------------------------------------------ */

	protected abstract Item[] getRColumns();

	protected abstract boolean isRColumn(Widget widget);

	// cache of the widget columns by their column definition
	private HashMap<AbstractTreeColumnDefinition, Item> m_rColumns = new HashMap<AbstractTreeColumnDefinition, Item>();

	/**
	 * @param column
	 * @return the widget column of the given column definition or null
	 */
	protected Item getRColumn(AbstractTreeColumnDefinition column) {
		// The cache maps a definition to its widget column. On a miss, the widget columns are
		// scanned for one whose data is that definition. null means it has no widget column.
		Item result = m_rColumns.get(column);
		if (result != null)
			return result;
		for (Item col : getRColumns())
			if (col.getData() == column) {
				m_rColumns.put((AbstractTreeColumnDefinition) col.getData(), col);
				return col;
			}
		return null;
	}

	/**
	 * @return the topmost visible widget row
	 */
	protected abstract Item getTopRRow();

	/**
	 * @param rrowIdx
	 * @return
	 */
	protected abstract Item doGetRRow(int rrowIdx);

	/**
	 *
	 * @param rrowIdx
	 * @return the widget row at the index or null
	 */
	protected Item getRRow(int rrowIdx) {
		if (rrowIdx < 0 || rrowIdx >= m_rowsShown.length)
			return null;

		Item item = doGetRRow(rrowIdx);

		// m_rowsShown not synchronized with tree table
		if (item != null && item.getData() != m_rowsShown[rrowIdx])
			return null;

		return item;
	}

	/**
	 *
	 * @param row
	 * @return
	 */
	protected Item getRRow(T row) {
		int rrowIdx = -1;
		for (int i = 0; i < m_rowsShown.length; i++) {
			if (row == m_rowsShown[i]) {
				rrowIdx = i;
				break;
			}
		}
		if (rrowIdx < 0)
			return null;

		return getRRow(rrowIdx);
	}

	protected abstract boolean isRRow(Widget widget);

	/**
	 * @return
	 */
	private String[] getColumnProperties() {
		// Column properties are simply the column indexes as strings, "0", "1", and so on.
		String[] properties = new String[getColumnCount()];
		for (int i = 0; i < properties.length; i++)
			properties[i] = Integer.toString(i);
		return properties;
	}

	private void updateBgColor() {
		if (m_widget == null || m_widget.isDisposed())
			return;
		if (m_label == null || m_label.isDisposed())
			return;

		Color newColor;
		// While the table is active, and when highlighting on selection is enabled, one of the two
		// selection colors is used. Otherwise the active or inactive background applies, depending
		// on whether the table is both enabled and editable. An explicit background color set
		// through setBackgroundColor always wins for the label.
		if (m_changeColorOnSelection && isActive()) {
			if (isEnabled() && isEditable())
				newColor = Colors.getColor(getDisplay(), "selbg", Colors.COLOR_SELECTED_BG);
			else
				newColor = Colors.getColor(getDisplay(), "inactselbg", Colors.COLOR_INACTIVE_SELECTED_BG);
		} else if (isEnabled() && isEditable()) {
			newColor = Colors.getColor(getDisplay(), "actbg", Colors.COLOR_ACTIVE_BG);
		} else {
			newColor = Colors.getColor(getDisplay(), "inactbg", Colors.COLOR_INACTIVE_BG);
		}
		m_widget.setBackground(newColor);
		m_label.getLabel().setBackground(m_backGroundColor != null ? m_backGroundColor : newColor);
	}

	/**
	 * @param parent
	 * @return true, if any (nested) child of parent has the focus
	 */
	private boolean hasChildFocus(Composite parent) {
		Control[] children = parent.getChildren();
		if (children == null)
			return false;

		for (Control c : children) {
			if (c.isFocusControl())
				return true;
			if (c instanceof Composite && hasChildFocus((Composite) c))
				return true;
		}
		return false;
	}

	protected abstract int getRRowCount();

	/**
	 * @return the rows accepted by all viewer filters
	 */
	private T[] doFilter() {
		// Works on a clone, so m_rows is never changed. A rejected row is set to null and counted
		// down once, because later filters skip entries that are already null.
		int filteredRowsLength = m_rows.length;
		T[] filteredRows = m_rows.clone();

		ViewerFilter[] viewerFilters = m_viewer.getFilters();
		if (viewerFilters != null) {
			for (ViewerFilter vf : viewerFilters) {
				if (vf == null)
					continue;
				for (int i = 0; i < filteredRows.length; i++) {
					// The parent element passed to the filter is always null.
					if (filteredRows[i] != null && !vf.select(m_viewer, null, filteredRows[i])) {
						filteredRows[i] = null;
						filteredRowsLength--;
					}
				}
			}
		}

		// compact the filtered rows
		if (filteredRowsLength < filteredRows.length) {
			T[] result = createTArray(filteredRowsLength);
			int j = 0;
			for (int i = 0; i < filteredRows.length; i++) {
				if (filteredRows[i] != null) {
					result[j] = filteredRows[i];
					j++;
				}
			}
			filteredRows = result;
		}
		return filteredRows;
	}

	/**
	 * @param rows the rows to sort in place
	 */
	private void doSort(T[] rows) {
		int sortDirection = getSortDirection();
		if (sortDirection == SWT.NONE)
			return;

		ViewerComparator comparator = m_viewer.getComparator();
		if (comparator == null)
			return;

		// The comparator sorts in ascending order, and SWT.DOWN is produced by reversing that
		// result. With no comparator or SWT.NONE, the filtered order equals the order of m_rows.
		comparator.sort(m_viewer, rows);
		if (sortDirection == SWT.DOWN)
			lorlara.tresos.lib2.util.Arrays.invert(rows);
	}

	/**
	 * @return true, if the rows shown have changed and the viewer input was set
	 */
	protected boolean updateRowsShown() {
		// Filters, then sorts a copy of all rows, and swaps the viewer input only when the result
		// differs by identity from what is shown. The selection is read before setInput and
		// restored afterwards, so replacing the input keeps the user's selection. A true result
		// tells callers the viewer was already given a fresh input, so they can skip their own
		// per-cell refresh.
		T[] filteredRows = doFilter();
		doSort(filteredRows);

		if (filteredRows.length == m_rowsShown.length
			&& lorlara.tresos.lib2.util.Arrays.equalsSame(filteredRows, m_rowsShown, true))
			return false;

		List<T> selectedRows = getSelectedRows();
		m_rowsShown = filteredRows;
		m_viewer.setInput(m_rowsShown);
		setSelectedRows(selectedRows);
		updateActions(selectedRows);
		return true;
	}

	private void refreshTableCell(T row, Item rrow, AbstractTreeColumnDefinition column, int rColIdx,
		int refreshFlags, Pair<T, AbstractTreeColumnDefinition> editingCell) {

		if (!column.isVisible())
			return;

		// do not refresh the cell currently edited
		if (editingCell != null && editingCell.getFirst() == row && editingCell.getLast() == column)
			return;

		if ((refreshFlags & REFRESH_VALUE) != 0) {
			if (column instanceof BooleanTreeColumnDefinition) {
				// checkboxes are painted, so just redraw the cell
				Rectangle cell = getCellBounds(row, column);
				if (cell != null && m_widget.getClientArea().contains(cell.x, cell.y)) {
					m_widget.redraw(cell.x, cell.y, cell.width, cell.height, false);
					m_widget.update();
				}
			} else {
				String text = m_labelProvider.getColumnText(row, column);
				doRefreshCellText(rrow, rColIdx, text);
			}
		}
		if ((refreshFlags & REFRESH_IMAGE) != 0) {
			Image image = m_labelProvider.getColumnImage(row, column);
			doRefreshCellImage(rrow, rColIdx, image);
		}
		if ((refreshFlags & REFRESH_FOREGROUND) != 0) {
			Color fgColor = m_labelProvider.getForeground(row, column);
			doRefreshCellForeground(rrow, rColIdx, fgColor);
		}
		if ((refreshFlags & REFRESH_BACKGROUND) != 0) {
			Color bgColor = m_labelProvider.getBackground(row, column);
			doRefreshCellBackground(rrow, rColIdx, bgColor);
		}
		if ((refreshFlags & REFRESH_FONT) != 0) {
			Font font = m_labelProvider.getFont(row, column);
			doRefreshCellFont(rrow, rColIdx, font);
		}
	}

	protected abstract void doRefreshCellText(Item rrow, int rcolIdx, String text);

	protected abstract void doRefreshCellImage(Item rrow, int rcolIdx, Image image);

	protected abstract void doRefreshCellForeground(Item rrow, int rcolIdx, Color color);

	protected abstract void doRefreshCellBackground(Item rrow, int rcolIdx, Color color);

	protected abstract void doRefreshCellFont(Item rrow, int rcolIdx, Font font);

	/**
	 * Re-layouts this table whenever the vertical scroll bar of an
	 * enclosing {@link ScrolledComposite} is moved.
	 */
	private void fixHorizontalScrollBar() {
		Composite parent = this;
		while (parent != null) {
			// Only the nearest enclosing ScrolledComposite is hooked. Moving its vertical bar
			// re-layouts this table, and the listener removes itself on the first event after this
			// table is disposed.
			if (parent instanceof ScrolledComposite) {
				final ScrolledComposite sc = (ScrolledComposite) parent;
				final ScrollBar verticalBar = sc.getVerticalBar();
				if (verticalBar != null) {
					verticalBar.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							if (isDisposed())
								verticalBar.removeSelectionListener(this);
							else
								layout(true);
						}
					});
				}
				break;
			}
			parent = parent.getParent();
		}
	}

	/**
	 *
	 */
	private void addListeners() {

		m_widget.addKeyListener(new TreeKeyListener());

		// label provider
		m_widget.addListener(SWT.PaintItem, m_labelProvider);

		/*
		 * add treeMouseListener
		 * tracks: mouse down, double click, move and mouse up
		 */
		MouseListener mouseListener = new MouseListener();
		m_widget.addListener(SWT.MouseDown, mouseListener);
		m_widget.addListener(SWT.MouseDoubleClick, mouseListener);
		m_widget.addListener(SWT.MouseMove, mouseListener);
		m_widget.addListener(SWT.MouseUp, mouseListener);

		/*
		 * FocusListener
		 * relays the focus events of all children
		 */
		AutoActivationFocusListener focusListener = new AutoActivationFocusListener();
		focusListener.listenTo(this);

		m_viewer.addSelectionChangedListener(new org.eclipse.jface.viewers.ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				ISelection newSelection = event.getSelection();
				if (newSelection instanceof IStructuredSelection) {
					List<T> selectedRows = getSelectedRows((IStructuredSelection) newSelection);
					updateActions(selectedRows);
					if (m_selectionChangedListeners.size() < 1)
						return;

					// Iterates a copy, so a listener may unregister itself during the callback.
					for (ISelectionChangedListener<T> listener : new ArrayList<ISelectionChangedListener<T>>(
						m_selectionChangedListeners)) {
						listener.selectionChanged(selectedRows, event);
					}
				} else
					throw new IllegalStateException("selection must be of type IStructuredSelection!");
			}
		});
	}

	public void updateActions(List<T> selectedRows) {

		for (IContributionItem toolbarItem : m_buttonBarManager.getItems())
			if (toolbarItem instanceof ActionContributionItem) {
				IAction action = ((ActionContributionItem) toolbarItem).getAction();
				if (action instanceof ITableButtonbarAction) {
					((ITableButtonbarAction) action).doUpdateActionState(selectedRows);
				}
			}
	}

	/* ------------------------------------------------------------
	 * Listener
	 * ------------------------------------------------------------ */

	/**
	 *
	 */
	private class MouseListener implements Listener {

		@SuppressWarnings("unchecked")
		@Override
		public void handleEvent(Event event) {
			if (event.widget == null || event.widget.isDisposed())
				return;

			AbstractTreeColumnDefinition column = null;

			// SWT event type -> tree mouse event type
			int eventType;
			// These codes are bit values tested against each listener's event mask: MouseDown 1,
			// MouseUp 2, MouseDoubleClick 4, MouseMove 8.
			if (event.type == SWT.MouseDown) {
				eventType = 1;

				column = getColumnAt(event.x);

				/*
				 * remember which column has been right-clicked to retrieve it
				 * again in the context menu
				 */
				if (event.button == 3) {
					// The column from the most recent right click is remembered because the
					// context menu is built later, in menuAboutToShow, which has no mouse
					// position.
					m_lastRightClickedColumn = column;
				}

				// select a row on mouse down, if nothing is selected
				if (getSelectedRowCount() < 1) {

					// find row, that is currently under cursor
					T row = getRowAt(event.y, event.height);

					/*
					 * set selection if row was clicked
					 * else select first visible row in table
					 */
					if (row != null && column != null) {
						setSelectedRow(row);
					} else {
						Item topItem = getTopRRow();
						if (topItem != null)
							setSelectedRow((T) topItem.getData());
					}
				}
			} else if (event.type == SWT.MouseDoubleClick) {
				eventType = 4;
			} else if (event.type == SWT.MouseMove) {
				eventType = 8;
			} else if (event.type == SWT.MouseUp) {
				eventType = 2;
			} else
				return;

			// relay event to tree mouse listeners
			if ((m_treeMouseEventMask & eventType) != 0) {

				// find row, that is currently under cursor
				T row = getRowAt(event.y, event.height);

				// find column, that is currently under cursor
				if (column == null)
					column = getColumnAt(event.x);

				fireTreeMouseEvent(row, column, eventType, event);
			}
		}
	}

	/**
	 * @param x
	 * @return
	 */
	private AbstractTreeColumnDefinition getColumnAt(int x) {

		// find column, that is currently under cursor
		int colX = 0;
		// Without grid lines the first column starts one pixel further left.
		if (!getLinesVisible())
			colX--;
		ScrollBar horizontalBar = m_widget.getHorizontalBar();
		int scrollOffset = horizontalBar != null ? horizontalBar.getSelection() : 0;
		for (AbstractTreeColumnDefinition column : m_columns) {
			if (column.isVisible()) {
				int colWidth = column.getWidth();
				/*
				 * hidden content due to scrolling needs to be subtracted from
				 * column width
				 */
				if (scrollOffset > 0) {
					if (scrollOffset >= colWidth) {
						scrollOffset -= colWidth;
						continue;
					}
					colWidth -= scrollOffset;
					scrollOffset = 0;
				}

				// hit
				if (x >= colX && x <= (colX + colWidth))
					return column;

				colX += colWidth;
			}
		}
		return null;
	}

	/**
	 * @param y
	 * @param height
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private T getRowAt(int y, int height) {

		// find row, that is currently under cursor
		Item topRRow = getTopRRow();
		if (topRRow == null)
			return null;

		T topRow = (T) topRRow.getData();
		int idx;
		for (idx = 0; idx < m_rowsShown.length; idx++) {
			if (topRow == m_rowsShown[idx])
				break;
		}
		// Returns null when the top widget item's row is not among the shown rows.
		if (idx == m_rowsShown.length)
			return null;

		// Each row's own bounds are taken, as rows may be less high than the item height.
		for (; idx < m_rowsShown.length; idx++) {
			// A row matches only if the whole span from y to y + height lies inside its bounds. Both
			// ends are inclusive, so a border pixel belongs to the upper row.
			Rectangle bounds = getCellBounds(m_rowsShown[idx], null);
			if (bounds != null && bounds.y <= y
				&& bounds.y + bounds.height >= y + height)
				return m_rowsShown[idx];
		}
		return null;
	}

	/**
	 * @param row
	 * @param column
	 * @return
	 */
	protected abstract Rectangle getCellBounds(T row, AbstractTreeColumnDefinition column);

	/**
	 *
	 */
	private class SWTTreeTableSortHandler extends SelectionAdapter {

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {

			if (e.widget == null || e.widget.isDisposed())
				return;

			if (!(e.widget instanceof Item))
				return;

			Item rColumn = (Item) e.widget;
			AbstractTreeColumnDefinition column = (AbstractTreeColumnDefinition) rColumn.getData();

			if (!column.isSortable() || column.getComparator() == null)
				return;

			// upper/down arrow
			int direction;
			// Clicking the current sort column toggles between UP and DOWN. Clicking any other
			// column starts with UP.
			if (getSortColumn() == column) {
				if (getSortDirection() == SWT.UP)
					direction = SWT.DOWN;
				else
					direction = SWT.UP;
			} else
				direction = SWT.UP;

			// sort
			sort(column, direction);
		}
	}

	/**
	 *
	 */
	private class SWTTreeTableLabelProvider extends LabelProvider
		implements ITableLabelProvider, ITableColorProvider, ITableFontProvider,
		Listener {

		private static final int CHECKBOX_IMAGE_EDGE_LENGTH = 12;
		private static final int CHECKBOX_IMAGE_BORDER = 2;

		/**
		 * @param rcolIdx
		 * @return
		 */
		private AbstractTreeColumnDefinition getColumn(int rcolIdx) {
			return m_columns[rcolIdx];
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider
		 * #getColumnImage(java.lang.Object, int)
		 */
		@Override
		public Image getColumnImage(Object element, int rcolIdx) {
			AbstractTreeColumnDefinition column = getColumn(rcolIdx);
			if (!column.isVisible())
				return null;
			@SuppressWarnings("unchecked")
			T row = (T) element;
			return getColumnImage(row, column);
		}

		/**
		 * @param row
		 * @param column
		 * @return
		 */
		public Image getColumnImage(T row, AbstractTreeColumnDefinition column) {
			return m_contentProvider.getIcon(row, column);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider
		 * #getColumnText(java.lang.Object, int)
		 */
		@Override
		public String getColumnText(Object element, int rcolIdx) {
			AbstractTreeColumnDefinition column = getColumn(rcolIdx);
			// Hidden columns have width 0; they return nothing for text, image, colors or font.
			if (!column.isVisible())
				return null;
			@SuppressWarnings("unchecked")
			T row = (T) element;
			return getColumnText(row, column);
		}

		/**
		 * @param row
		 * @param column
		 * @return
		 */
		public String getColumnText(T row, AbstractTreeColumnDefinition column) {

			// Boolean columns return no text because their box is painted.
			if (column instanceof BooleanTreeColumnDefinition)
				return null;

			Object value = m_contentProvider.getValue(row, column);
			return value == null ? null : value.toString();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableColorProvider
		 * #getBackground(java.lang.Object, int)
		 */
		@Override
		public Color getBackground(Object element, int rcolIdx) {
			AbstractTreeColumnDefinition column = getColumn(rcolIdx);
			if (!column.isVisible())
				return null;
			@SuppressWarnings("unchecked")
			T row = (T) element;
			return getBackground(row, column);
		}

		/**
		 * @param row
		 * @param column
		 * @return
		 */
		public Color getBackground(T row, AbstractTreeColumnDefinition column) {
			return m_contentProvider.getBackground(row, column);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableColorProvider
		 * #getForeground(java.lang.Object, int)
		 */
		@Override
		public Color getForeground(Object element, int rcolIdx) {
			AbstractTreeColumnDefinition column = getColumn(rcolIdx);
			if (!column.isVisible())
				return null;
			@SuppressWarnings("unchecked")
			T row = (T) element;
			return getForeground(row, column);
		}

		/**
		 * @param row
		 * @param column
		 * @return
		 */
		public Color getForeground(T row, AbstractTreeColumnDefinition column) {
			Color color = m_contentProvider.getForeground(row, column);
			// Without a color from the content provider, a disabled or read-only table shows its
			// text in the inactive color. This is why setEnabled and setEditable refresh the
			// table.
			if (color == null && (!isEnabled() || !isEditable()))
				return Colors.getColor(getDisplay(), "inact", Colors.COLOR_INACTIVE);
			return color;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableFontProvider#getFont(java.lang.Object, int)
		 */
		@Override
		public Font getFont(Object element, int rcolIdx) {
			AbstractTreeColumnDefinition column = getColumn(rcolIdx);
			if (!column.isVisible())
				return null;
			@SuppressWarnings("unchecked")
			T row = (T) element;
			return m_contentProvider.getFont(row, column);
		}

		/**
		 * @param row
		 * @param column
		 * @return
		 */
		public Font getFont(T row, AbstractTreeColumnDefinition column) {
			return m_contentProvider.getFont(row, column);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
		 */
		@Override
		public void handleEvent(Event event) {

			if (event.widget != m_widget || event.widget.isDisposed())
				return;

			/*
			 * draw checkbox columns
			 */
			switch (event.type) {
			case SWT.PaintItem:
				break;

			default:
				return;
			}

			// get column and row
			if (event.index < 0 || event.index >= m_columns.length)
				return;

			AbstractTreeColumnDefinition column = m_columns[event.index];

			// just operate on boolean columns
			if (!(column instanceof BooleanTreeColumnDefinition))
				return;

			if (!(event.item instanceof Item))
				return;

			Item item = (Item) event.item;

			@SuppressWarnings("unchecked")
			T row = (T) item.getData();
			if (row == null)
				return;

			// determine checkbox status
			Object value = m_contentProvider.getValue(row, column);
			boolean isSelected;
			// Any value other than a Boolean is read through its string form, so only "true" in
			// any letter case counts as checked. null counts as unchecked.
			if (value == null)
				isSelected = false;
			else if (value instanceof Boolean)
				isSelected = ((Boolean) value).booleanValue();
			else
				isSelected = Boolean.parseBoolean(value.toString());

			// The disabled checkbox images are used when either the table or the column is not
			// editable.
			boolean readonly = !isEditable() || !column.isEditable();
			Image image;

			// retrieve image, depending on selected / unselected
			if (isSelected) {
				image = Images.getIcon(
					readonly ? "table_checked_disabled.gif" : "table_checked.gif");
			} else {
				image = Images.getIcon(
					readonly ? "table_unchecked_disabled.gif" : "table_unchecked.gif");
			}
			if (image == null)
				return;

			// calculate position
			int yOffset = Math.max(0, Math.round(
				(event.height - CHECKBOX_IMAGE_EDGE_LENGTH) / (float) 2));
			int cb_x = event.x;
			Image columnImage = m_contentProvider.getIcon(row, column);
			// The checkbox is drawn after the column icon, if there is one, plus a 2-pixel gap.
			if (columnImage != null && !columnImage.isDisposed() && columnImage.getBounds() != null)
				cb_x += columnImage.getBounds().width;
			cb_x += CHECKBOX_IMAGE_BORDER;
			int cb_y = event.y + yOffset;

			// paint checkbox
			BooleanTreeColumnDefinition booleanColumn = (BooleanTreeColumnDefinition) column;
			// The horizontal extent of the box, from x to x + 12, is recorded on the column. The
			// row painted last determines the stored value.
			booleanColumn.setCheckBoxX(new Point(cb_x, cb_x + CHECKBOX_IMAGE_EDGE_LENGTH));
			event.gc.drawImage(image, cb_x, cb_y);
		}
	}

	/**
	 * Adapter for all SWT {@link KeyEvent}s to relay it to {@link KeyListener}s
	 * as well as executing general automatisms like selecting all rows on
	 * pressing <i>CTRL-A</i>, clearing the selection in case of <i>ESC</i>
	 * while not editing or starting editing if <i>F2</i> is pressed.
	 */
	private final class TreeKeyListener implements KeyListener {

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
		 */
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.widget == null || e.widget.isDisposed())
				return;

			if (escapeAdapter(e))
				return;

			fireKeyPressed(e);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
		 */
		@Override
		public void keyReleased(KeyEvent e) {
			if (e.widget == null || e.widget.isDisposed())
				return;

			if (selectAllAdapter(e))
				return;

			if (editCellAdapter(e))
				return;

			fireKeyReleased(e);
		}

		private boolean escapeAdapter(KeyEvent e) {
			if (e.widget == null || e.widget.isDisposed())
				return false;

			// handled by another adapter
			if (!e.doit)
				return true;

			// ESC while no editor is open clears the selection, and it is consumed even when
			// nothing was selected. While editing, ESC is left to the editor.
			if (e.character != SWT.ESC || isEditing())
				return false;

			if (getSelectedRowCount() > 0)
				setSelectedRow(null);

			return true;
		}

		private boolean selectAllAdapter(KeyEvent e) {
			if (e.widget == null || e.widget.isDisposed())
				return false;

			// handled by another adapter
			if (!e.doit)
				return true;

			// stateMask must be exactly SWT.CONTROL, so Ctrl+Shift+A does not select all rows.
			// Only the shown, filtered rows are selected.
			if (e.keyCode != 'a' || e.stateMask != SWT.CONTROL)
				return false;

			if (m_viewer != null && m_widget != null && !m_widget.isDisposed())
				doSetSelectedRows(m_rowsShown);

			return true;
		}

		private boolean editCellAdapter(KeyEvent e) {
			if (e.widget == null || e.widget.isDisposed())
				return false;

			// handled by another adapter
			if (!e.doit)
				return true;

			// F2 without modifiers opens the editor on the first visible editable column, and only
			// when exactly one row is selected. The key is consumed even when no editor opens.
			if (e.keyCode != SWT.F2 || e.stateMask != SWT.NONE)
				return false;

			if (!isEnabled() || !isEditable())
				return true;

			List<T> selectedRows = getSelectedRows();
			if (selectedRows.size() != 1)
				return true;

			// find first editable column to retrieve correct index more
			// easily in startEditing
			AbstractTreeColumnDefinition firstEditableColumn = null;
			for (int i = 0; i < m_columns.length; i++) {
				AbstractTreeColumnDefinition column = m_columns[i];
				if (column.isVisible() && column.isEditable()) {
					firstEditableColumn = column;
					break;
				}
			}

			// start editing in the first editable column
			if (firstEditableColumn != null)
				startEditing(selectedRows.get(0), firstEditableColumn);

			return true;
		}
	}

	/* ------------------------------------------------------------
	 * Utils
	 * ------------------------------------------------------------ */

	/**
	 * Relays the focus events of a control and all its Composite
	 * children and (de)activates the table, if auto activation is on.
	 */
	private class AutoActivationFocusListener implements FocusListener {

		private transient boolean m_runningFireFocusLost = false;

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		@Override
		public void focusGained(final FocusEvent e) {

			if (e.widget == null || e.widget.isDisposed())
				return;

			// handle focus shift
			if (m_runningFireFocusLost) {
				m_runningFireFocusLost = false;
				return;
			}

			// if the table is in editing mode, we never want to activate the table
			if (isEditing())
				return;

			// relay focus events
			fireFocusGained(e);

			if (isAutoActivation())
				setActive(true);
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		@Override
		public void focusLost(final FocusEvent e) {
			if (e.widget == null || e.widget.isDisposed())
				return;

			// The focus-lost handling is deferred to a later UI cycle so that a focusGained on
			// another child can cancel it first.
			m_runningFireFocusLost = true;

			UI.runAsync(new IR() {
				@Override
				public void r() throws Exception {

					// handle focus shift
					if (!m_runningFireFocusLost)
						return;
					try {
						// while editing is in progress the table is not deactivated
						if (isEditing())
							return;

						// relay focus events
						fireFocusLost(e);

						if (isAutoActivation())
							setActive(false);
					} finally {
						m_runningFireFocusLost = false;
					}
				}
			});
		}

		/**
		 * Listen to all children of parent.
		 * @param parent
		 */
		public void listenTo(Composite parent) {
			if (parent == null || parent.isDisposed())
				return;

			Control[] children = parent.getChildren();
			if (children == null)
				return;

			// Listeners are attached only to the controls that exist when this runs. Controls
			// created later are not covered.
			for (Control c : children) {
				c.addFocusListener(this);
				if (c instanceof Composite)
					listenTo((Composite) c);
			}
		}
	}

	/**
	 * Adjust column resize bounds.
	 * Do not allow column to shrink below 5 pixel.
	 */
	private class ResizeListener extends ControlAdapter {

		private static final int MIN_WIDTH = 5;

		/* (non-Javadoc)
		 * @see
		 * org.eclipse.swt.events.ControlAdapter#controlResized(
		 * org.eclipse.swt.events.ControlEvent)
		 */
		@Override
		public void controlResized(ControlEvent e) {
			if (e.widget == null || e.widget.isDisposed())
				return;

			// only handle resized columns
			if (!isRColumn(e.widget))
				return;
			Item rColumn = (Item) e.widget;

			AbstractTreeColumnDefinition column = (AbstractTreeColumnDefinition) rColumn.getData();
			if (!column.isVisible())
				return;

			// do not allow right border of column to go beyond some minimum
			int newWidth = getColumnWidth(rColumn);
			// Widths below 5 pixels are stored as 5 straight away. The widget itself is reset
			// later, outside the running resize event, and only if the column still exists.
			if (newWidth < MIN_WIDTH) {
				newWidth = MIN_WIDTH;
				UI.runAsync(new IR() {
					@Override
					public void r() throws Exception {
						if (!rColumn.isDisposed())
							setColumnWidth(rColumn, MIN_WIDTH);
					}
				});
			}
			// The definition always follows the widget width, so the width saved in the options
			// matches what the user dragged.
			column.setWidth(newWidth);
		}
	}

	/**
	 * Compares rows by identity.
	 */
	private class RowComparer implements IElementComparer {

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IElementComparer#equals(java.lang.Object, java.lang.Object)
		 */
		@Override
		public boolean equals(Object a, Object b) {
			// Rows are matched by identity. Two rows that are equal but distinct objects get
			// separate items, which hash lookup relies on. hashCode stays consistent because
			// identical objects have equal hash codes.
			return a == b;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IElementComparer#hashCode(java.lang.Object)
		 */
		@Override
		public int hashCode(Object element) {
			return element.hashCode();
		}
	}

	/**
	 *
	 */
	private class ColumnEditingSupport extends EditingSupport {

		private final AbstractTreeColumnDefinition m_column;
		private CellEditor m_defaultCellEditor = null;

		/**
		 *
		 * @param column
		 */
		public ColumnEditingSupport(AbstractTreeColumnDefinition column) {
			super(m_viewer);
			Assert.isNotNull(column);

			m_column = column;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.EditingSupport
		 * #canEdit(java.lang.Object)
		 */
		@Override
		protected boolean canEdit(Object element) {
			// Editing is allowed only if the column is visible and editable, and the content
			// provider permits it for this row.
			T row = element2T(element);
			if (row == null)
				return false;
			if (!m_column.isVisible())
				return false;
			if (!m_column.isEditable())
				return false;
			return m_contentProvider.isEditable(row, m_column);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.EditingSupport
		 * #getCellEditor(java.lang.Object)
		 */
		@Override
		protected CellEditor getCellEditor(Object element) {
			// For custom editor columns, a missing factory means no editor. A row-aware factory
			// receives the row.
			if (m_column instanceof CustomEditorTreeColumnDefinition) {
				ICellEditorFactory editorFactory = ((CustomEditorTreeColumnDefinition) m_column).getCellEditorFactory();
				if (editorFactory == null)
					return null;
				if (editorFactory instanceof IRowCellEditorFactory) {
					T row = element2T(element);
					if (row == null)
						return null;
					@SuppressWarnings("unchecked")
					IRowCellEditorFactory<T> rowEditorFactory = (IRowCellEditorFactory<T>) editorFactory;
					return rowEditorFactory.doCreateCellEditor(row, m_widget);
				}
				return editorFactory.doCreateCellEditor(m_widget);
			} else {
				CellEditor editor = getDefaultCellEditor();
				// the column's validator, also one set after the editor was made
				if (editor != null && m_column instanceof TextTreeColumnDefinition)
					editor.setValidator(((TextTreeColumnDefinition) m_column).getCellEditorValidator());
				return editor;
			}
		}

		/**
		 * @return a default {@link CellEditor} for the column
		 */
		private CellEditor getDefaultCellEditor() {
			// Default editors are created once per column and reused. Editors from a custom
			// factory are created again for each call.
			if (m_defaultCellEditor == null) {
				if (m_column instanceof ComboTreeColumnDefinition) {
					ComboTreeColumnDefinition comboColumn = (ComboTreeColumnDefinition) m_column;
					SWTComboBoxCellEditor comboCellEditor = new SWTComboBoxCellEditor(m_widget);
					comboCellEditor.setWriteable(comboColumn.isWriteable());
					if (comboColumn.getCellEditorValidator() != null)
						comboCellEditor.setValidator(comboColumn.getCellEditorValidator());

					m_defaultCellEditor = comboCellEditor;
				} else if (m_column instanceof MultilineTextTreeColumnDefinition) {
					MultilineTextTreeColumnDefinition multilineTextColumn = (MultilineTextTreeColumnDefinition) m_column;
					MultilineTextCellEditor multilineTextCellEditor = new MultilineTextCellEditor(m_widget);
					multilineTextCellEditor.getControl().setBackground(
						m_widget.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					if (multilineTextColumn.getCellEditorValidator() != null)
						multilineTextCellEditor.setValidator(multilineTextColumn.getCellEditorValidator());
					multilineTextCellEditor.setDialogRows(multilineTextColumn.getDialogRows());
					multilineTextCellEditor.setDialogWidth(multilineTextColumn.getDialogWidth());
					multilineTextCellEditor.setTitle(multilineTextColumn.getTitle());
					multilineTextCellEditor.setIcon(multilineTextColumn.getTitleIcon());
					// The multiline dialog geometry is stored under the column's index, so it
					// follows the column's position in m_columns.
					multilineTextCellEditor.setStateSaver(new ShellGeometrySaver(
						getViewerOptionsProvider(), String.valueOf(getColumnIndex(m_column))));

					m_defaultCellEditor = multilineTextCellEditor;
				} else if (m_column instanceof TextTreeColumnDefinition) {
					TextTreeColumnDefinition textColumn = (TextTreeColumnDefinition) m_column;
					TextCellEditor textCellEditor = new TextCellEditor(m_widget);
					textCellEditor.getControl().setBackground(
						m_widget.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					if (textColumn.getCellEditorValidator() != null)
						textCellEditor.setValidator(textColumn.getCellEditorValidator());

					m_defaultCellEditor = textCellEditor;
				} else if (m_column instanceof BooleanTreeColumnDefinition) {
					m_defaultCellEditor = new SWTCheckboxCellEditor(m_widget,
						(BooleanTreeColumnDefinition) m_column);
				}
			}
			return m_defaultCellEditor;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.EditingSupport
		 * #getValue(java.lang.Object)
		 */
		@Override
		protected Object getValue(Object element) {
			T row = element2T(element);
			if (row == null)
				return null;

			// Combo items are fetched again for every row each time editing starts, because they
			// can differ per row. This only applies once the default combo editor exists.
			if (m_column instanceof ComboTreeColumnDefinition
				&& m_defaultCellEditor instanceof SWTComboBoxCellEditor) {
				ComboTreeColumnDefinition comboColumn = (ComboTreeColumnDefinition) m_column;
				String[] items = m_contentProvider.getEditorValues(row, comboColumn);
				SWTComboBoxCellEditor comboCellEditor = (SWTComboBoxCellEditor) m_defaultCellEditor;
				comboCellEditor.setItems(items);
				comboCellEditor.setWriteable(comboColumn.isWriteable());
			}
			return m_contentProvider.getEditorValue(row, m_column);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.EditingSupport
		 * #setValue(java.lang.Object, java.lang.Object)
		 */
		@Override
		protected void setValue(Object element, Object newValue) {
			T row = element2T(element);
			if (row == null)
				return;

			// The write is skipped when the value is unchanged, by identity or equals, so a plain
			// commit does not reach the content provider.
			Object lastValue = m_contentProvider.getEditorValue(row, m_column);
			if (lastValue == newValue || (lastValue != null && lastValue.equals(newValue)))
				return;

			m_contentProvider.setEditorValue(row, m_column, newValue);
			// The cell is no longer treated as the editing cell, so the refresh just below
			// repaints it with the new value.
			if (m_editingCell != null
				&& m_editingCell.getFirst() == row
				&& m_editingCell.getLast() == m_column)
				m_editingCell = null;

			refreshTable(row, m_column);
			// Editing the sort column can move the row. The still-active editor is cancelled
			// asynchronously, after the current editor callback has finished.
			if (m_column == getSortColumn()) {
				UI.runAsync(new IR() {
					@Override
					public void r() throws Exception {
						cancelEditing();
					}
				});
			}
		}

		@SuppressWarnings("unchecked")
		private T element2T(Object element) {
			// The element may arrive as a widget item; its data is the row.
			if (element instanceof Item)
				element = ((Item) element).getData();
			return (T) element;
		}
	}

	/**
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private T[] createTArray(int length) {
		// T is erased at runtime, so these arrays are always Object[] typed as T[]. They must not
		// be handed to code that expects a concrete array type.
		return (T[]) new Object[length];
	}

	/**
	 * @param row
	 * @return
	 */
	protected T[] toTArray(T row) {
		if (row == null)
			return createTArray(0);

		T[] rows = createTArray(1);
		rows[0] = row;
		return rows;
	}

	/**
	 * @param rows
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected T[] toTArray(Collection<T> rows) {
		if (rows == null)
			return createTArray(0);

		// Collection.toArray() also returns an Object[], in line with createTArray.
		return (T[]) rows.toArray();
	}

	/**
	 *
	 * @return
	 */
	public StateSwitchIcon getStateSwitchIcon() {
		return m_switchIcon;
	}
}
