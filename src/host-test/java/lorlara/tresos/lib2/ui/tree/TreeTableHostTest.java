/*
 * Exercises SWTTableImpl and SWTTreeImpl with real SWT widgets. It uses a Row model, a Rows
 * provider that reads and writes cells by the column object's name and logs every write in m_set,
 * and a map-backed options store. Tests open a shell at a fixed size, feed rows and drive the
 * widgets with synthetic mouse, key and selection events. They then check both what the widget
 * shows and what reached the rows. An edit starts with startEditing and is committed by a
 * DefaultSelection on the editor. Dialogs are answered by onNextShell handlers, and options
 * written through PrefixedViewerOptionsProvider land in the map under joined keys.
 */
package lorlara.tresos.lib2.ui.tree;

import static lorlara.tresos.lib2.hosttest.Gui.find;
import static lorlara.tresos.lib2.hosttest.Gui.flush;
import static lorlara.tresos.lib2.hosttest.Gui.inShell;
import static lorlara.tresos.lib2.hosttest.Gui.key;
import static lorlara.tresos.lib2.hosttest.Gui.onNextShell;
import static lorlara.tresos.lib2.hosttest.Gui.press;
import static lorlara.tresos.lib2.hosttest.Gui.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.ui.options.IViewerOptionsProvider;
import lorlara.tresos.lib2.ui.options.PrefixedViewerOptionsProvider;
import lorlara.tresos.lib2.ui.tree.actions.AbstractAddAction;
import lorlara.tresos.lib2.ui.tree.actions.AbstractCopyAction;
import lorlara.tresos.lib2.ui.tree.actions.AbstractMoveRowAction;
import lorlara.tresos.lib2.ui.tree.actions.CollapseAction;
import lorlara.tresos.lib2.ui.tree.actions.ExpandAction;
import lorlara.tresos.lib2.ui.tree.actions.RemoveAction;
import lorlara.tresos.lib2.ui.tree.actions.TreeColumnFilterAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Editable table and tree with their column kinds and cell editors, table actions and
 * column filter, ShellGeometrySaver and viewer options.
 */
@Tag(HostTestRunner.GUI)
class TreeTableHostTest {

    /** A row: a name, a kind, a flag, a note, and children in the tree. */
    static class Row {
        String m_name;
        /**
         * Every row starts with kind "A", one of the two combo values, and an empty note, so the
         * cells show known text before any edit.
         */
        String m_kind = "A";
        boolean m_on;
        String m_note = "";
        Row m_parent;
        final List<Row> m_children = new ArrayList<>();

        /**
         * Each child gets a link back to this row, which getParent returns for the tree.
         */
        Row(String name, Row... children) {
            m_name = name;
            for (Row child : children) {
                child.m_parent = this;
                m_children.add(child);
            }
        }
    }

    /** The rows' provider: columns are named by their column object. */
    static class Rows implements ITreeTableContentProvider<Row> {
        /**
         * Each write is logged as "row.column=value" before the row changes, so the name logged is
         * the old one. Editing a's name to x logs "a.name=x".
         */
        final List<String> m_set = new ArrayList<>();

        @Override
        public Object getValue(Row row, AbstractTreeColumnDefinition column) {
            // Any column object other than name, kind and on reads the note, so the column "note"
            // lands in the default branch.
            return switch ((String) column.getColumnObject()) {
            case "name" -> row.m_name;
            case "kind" -> row.m_kind;
            case "on" -> row.m_on;
            default -> row.m_note;
            };
        }

        /**
         * The editor starts from the same value that the cell shows.
         */
        public Object getEditorValue(Row row, AbstractTreeColumnDefinition column) { return getValue(row, column); }

        @Override
        public void setEditorValue(Row row, AbstractTreeColumnDefinition column, Object value) {
            m_set.add(row.m_name + "." + column.getColumnObject() + "=" + value);
            switch ((String) column.getColumnObject()) {
            case "name" -> row.m_name = (String) value;
            case "kind" -> row.m_kind = (String) value;
            // The check-box column hands over a Boolean; the other columns hand over strings.
            case "on" -> row.m_on = (Boolean) value;
            default -> row.m_note = (String) value;
            }
        }

        /**
         * Every row offers the same two combo values, "A" and "B", in that order.
         */
        public String[] getEditorValues(Row row, ComboTreeColumnDefinition column) { return new String[] { "A", "B" }; }
        public boolean isEditable(Row row, AbstractTreeColumnDefinition column) { return true; }

        @Override
        public void getContextMenu(List<Row> selection, AbstractTreeColumnDefinition column, IMenuManager menu) {
            // One menu item whose text counts the selected rows, giving "1 selected" when one row
            // is selected.
            menu.add(new Action(selection.size() + " selected") { });
        }

        /**
         * No cell has an icon, colors or a font of its own.
         */
        public Image getIcon(Row row, AbstractTreeColumnDefinition column) { return null; }
        public Color getForeground(Row row, AbstractTreeColumnDefinition column) { return null; }
        public Color getBackground(Row row, AbstractTreeColumnDefinition column) { return null; }
        public Font getFont(Row row, AbstractTreeColumnDefinition column) { return null; }
        /**
         * getParent, getChildCount and getChild give the tree its shape from m_parent and
         * m_children.
         */
        public Row getParent(Row child) { return child.m_parent; }
        public int getChildCount(Row parent) { return parent.m_children.size(); }
        public Row getChild(Row parent, int index) { return parent.m_children.get(index); }
    }

    /** Options in a map. */
    static class MapOptions implements IViewerOptionsProvider {
        /**
         * Values are kept under the full key the caller passes in, so the tests can read the
         * prefixed keys straight from the map.
         */
        final Map<String, Object> m_values = new HashMap<>();

        public boolean hasOptions(String option) { return m_values.containsKey(option); }
        public boolean isWritable(String option) { return true; }
        public String getString(String option) { return (String) m_values.get(option); }
        public void setString(String option, String value) { m_values.put(option, value); }
        public Boolean getBoolean(String option) { return (Boolean) m_values.get(option); }
        public void setBoolean(String option, boolean value) { m_values.put(option, value); }
        public Integer getInteger(String option) { return (Integer) m_values.get(option); }
        public void setInteger(String option, int value) { m_values.put(option, value); }
        public Float getFloat(String option) { return (Float) m_values.get(option); }
        public void setFloat(String option, float value) { m_values.put(option, value); }
        /**
         * load and save do nothing, because the map itself is the storage.
         */
        public void load() { }
        public void save() { }
    }

    private static void open(Shell shell) {
        // A fixed 700×400 bounds gives items real bounds for the mouse events. The geometry test
        // expects this width back.
        shell.setBounds(0, 0, 700, 400);
        shell.open();
    }

    /**
     * Reads the given column's text from every item, top to bottom.
     */
    private static List<String> texts(Table table, int column) {
        List<String> texts = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            texts.add(item.getText(column));
        }
        return texts;
    }

    /**
     * Builds a left-button single press at (x, y) in table coordinates and sends it straight to
     * the table's listeners.
     */
    private static void mouseDown(Table table, int x, int y) {
        Event event = new Event();
        event.button = 1;
        event.count = 1;
        event.x = x;
        event.y = y;
        table.notifyListeners(SWT.MouseDown, event);
    }

    @Test
    void tableShowsSortsAndEditsItsCells() {
        inShell(shell -> {
            open(shell);
            Rows rows = new Rows();
            // "name" is the column object that Rows switches on. "Name" is the header title, which
            // the mouse listener reports.
            TextTreeColumnDefinition name = new TextTreeColumnDefinition("name", "Name");
            // Compares rows by name; the table uses this comparator when the Name header is
            // clicked.
            name.setComparator(new ViewerComparator() {
                @Override
                public int compare(org.eclipse.jface.viewers.Viewer viewer, Object a, Object b) {
                    return ((Row) a).m_name.compareTo(((Row) b).m_name);
                }
            });
            ComboTreeColumnDefinition kind = new ComboTreeColumnDefinition("kind", "Kind");
            BooleanTreeColumnDefinition on = new BooleanTreeColumnDefinition("on", "On");
            List<Row> created = new ArrayList<>();
            // The factory has two methods. The one without a row throws, so the test fails if the
            // table calls it instead of the row's method.
            CustomEditorTreeColumnDefinition note = new CustomEditorTreeColumnDefinition("note", "Note",
                    new IRowCellEditorFactory<Row>() {
                        @Override
                        public TextCellEditor doCreateCellEditor(Row row, org.eclipse.swt.widgets.Composite parent) {
                            created.add(row);
                            return new TextCellEditor(parent);
                        }

                        @Override
                        public TextCellEditor doCreateCellEditor(org.eclipse.swt.widgets.Composite parent) {
                            throw new AssertionError("the row's factory method is used");
                        }
                    });
            SWTTableImpl<Row> table = new SWTTableImpl<>(shell, SWT.NONE, rows,
                    new AbstractTreeColumnDefinition[] { name, kind, on, note });
            Row b = new Row("b");
            Row a = new Row("a");
            Row c = new Row("c");
            // a two-line note makes the first row taller than the others
            b.m_note = "one\ntwo";
            // The rows are given in the order b, a, c, so the unsorted view can be told apart from
            // the sorted one.
            table.setRows(new Row[] { b, a, c });
            shell.layout(true, true);
            flush();
            Table widget = table.getWidget();
            // The rows appear in the order given, unsorted, until a header is clicked.
            assertEquals(List.of("b", "a", "c"), texts(widget, 0));
            assertEquals(List.of("A", "A", "A"), texts(widget, 1));
            // The check-box column shows no text in its cell.
            assertEquals("", widget.getItem(0).getText(2));

            // a mouse listener hears the row, column and the row's index
            List<String> heard = new ArrayList<>();
            // The mask asks only for mouse-down events. The listener records the row's name, the
            // column title and the row's index.
            table.addTreeMouseListener(new ITreeMouseListener<Row>() {
                @Override
                public int getEventMask() {
                    return MOUSE_DOWN;
                }

                @Override
                public void handleEvent(Row row, AbstractTreeColumnDefinition column, int index, Event e) {
                    heard.add(row.m_name + " " + column.getTitle() + " " + index);
                }
            });
            // A point 2 pixels inside row 2, column 1. The listener gets c, Kind and index 2, and
            // the press also selects c.
            Rectangle cell = widget.getItem(2).getBounds(1);
            mouseDown(widget, cell.x + 2, cell.y + 2);
            assertEquals(List.of("c Kind 2"), heard);
            assertEquals(List.of(c), table.getSelectedRows());
            // the context menu comes from the provider
            widget.setSelection(0);
            // The Show event lets the menu be filled from the provider for the one row now
            // selected.
            send(widget.getMenu(), SWT.Show);
            assertEquals("1 selected", widget.getMenu().getItem(0).getText());
            send(widget.getMenu(), SWT.Hide);

            // the header sorts up, then down; the rows themselves keep their order
            send(widget.getColumn(0), SWT.Selection);
            // The first header click sorts up by the comparator, and the second one below reverses
            // the order.
            assertEquals(List.of("a", "b", "c"), texts(widget, 0));
            send(widget.getColumn(0), SWT.Selection);
            assertEquals(List.of("c", "b", "a"), texts(widget, 0));
            assertSame(name, table.getSortColumn());
            assertEquals(SWT.DOWN, table.getSortDirection());
            // getRows still returns b, a, c, because sorting changes only the view.
            assertEquals(List.of(b, a, c), table.getRows());
            // Sorting is cleared, so the items are back in the order b, a, c and a is item 1
            // again.
            table.sort(null, SWT.NONE);

            // text: stored and shown; then a validator set on the live table refuses a value
            assertTrue(table.startEditing(a, name));
            // startEditing returns true once the editor is open. Its Text widget is found inside
            // the table.
            Text text = find(widget, Text.class).get(0);
            text.setText("x");
            send(text, SWT.DefaultSelection);
            assertEquals("x", a.m_name);
            // a is shown at item 1, since the view is unsorted again.
            assertEquals("x", widget.getItem(1).getText(0));
            // The validator is set after the table exists and still applies: "bad" gives the error
            // "no", so the value is not stored and a keeps "x".
            name.setCellEditorValidator(value -> "bad".equals(value) ? "no" : null);
            assertTrue(table.startEditing(a, name));
            // The Text found for the first edit is used again for the second edit of the name
            // column.
            text.setText("bad");
            send(text, SWT.DefaultSelection);
            assertEquals("x", a.m_name);

            // combo: the provider's values, the chosen one is stored
            assertTrue(table.startEditing(b, kind));
            // The combo lists the provider's values for the row.
            CCombo combo = find(widget, CCombo.class).get(0);
            assertEquals(List.of("A", "B"), Arrays.asList(combo.getItems()));
            // Index 1 is "B", which is stored in b and shown in item 0.
            combo.select(1);
            send(combo, SWT.DefaultSelection);
            assertEquals("B", b.m_kind);
            assertEquals("B", widget.getItem(0).getText(1));

            // check box: one click on the painted box flips it
            table.setSelectedRow(c);
            flush();
            // The click goes to x taken from the column's getCheckBoxX plus 2, and to y in the
            // middle of row 2's check-box cell. One press flips c.m_on to true.
            Rectangle box = widget.getItem(2).getBounds(2);
            mouseDown(widget, on.getCheckBoxX().x + 2, box.y + box.height / 2);
            assertTrue(c.m_on);

            // custom editor: made by the caller's factory for the row
            assertTrue(table.startEditing(c, note));
            // The factory was called with the row being edited, and only once.
            assertEquals(List.of(c), created);
            // Earlier edits left Text widgets in the table, so the visible one is taken as the
            // note editor.
            Text noteText = find(widget, Text.class).stream().filter(Text::isVisible).findFirst().get();
            noteText.setText("hello");
            send(noteText, SWT.DefaultSelection);
            assertEquals("hello", c.m_note);
            assertEquals("hello", widget.getItem(2).getText(3));
            // Four writes in order: the refused "bad" name never reached the provider.
            assertEquals(List.of("a.name=x", "b.kind=B", "c.on=true", "c.note=hello"), rows.m_set);
        });
    }

    @Test
    void tableFiltersItsRowsWhenTheFiltersAreSet() {
        inShell(shell -> {
            // Only the Name column is needed here, since filtering looks at the rows, not at the
            // cells.
            SWTTableImpl<Row> table = new SWTTableImpl<>(shell, SWT.NONE, new Rows(),
                    new AbstractTreeColumnDefinition[] { new TextTreeColumnDefinition("name", "Name") });
            Row active = new Row("active");
            active.m_on = true;
            table.setRows(List.of(new Row("r1"), active, new Row("r3")));
            table.setViewerFilters(new ViewerFilter[] { new ViewerFilter() {
                @Override
                public boolean select(org.eclipse.jface.viewers.Viewer viewer, Object parent, Object element) {
                    return ((Row) element).m_on;
                }
            } });
            // getFilteredRows holds only the rows the filter keeps, here the single row with m_on
            // true.
            assertEquals(List.of(active), table.getFilteredRows());
        });
    }

    @Test
    void tableRemovesARowGivenTwiceOnce() {
        inShell(shell -> {
            SWTTableImpl<Row> table = new SWTTableImpl<>(shell, SWT.NONE, new Rows(),
                    new AbstractTreeColumnDefinition[] { new TextTreeColumnDefinition("name", "Name") });
            Row r1 = new Row("r1");
            Row r2 = new Row("r2");
            table.setRows(List.of(r1, r2));
            // r1 is given twice, but it is removed once, leaving only r2.
            table.removeRows(List.of(r1, r1));
            assertEquals(List.of(r2), table.getRows());
        });
    }

    @Test
    void treeExpandsAndCollapsesByItsActionsAndEditsMultilineNotes() {
        inShell(shell -> {
            open(shell);
            Rows rows = new Rows();
            // A multiline column edits its cell in a dialog opened by a "..." button, not in
            // place.
            MultilineTextTreeColumnDefinition note = new MultilineTextTreeColumnDefinition("note", "Note");
            SWTTreeImpl<Row> tree = new SWTTreeImpl<>(shell, SWT.NONE, rows,
                    new AbstractTreeColumnDefinition[] { new TextTreeColumnDefinition("name", "Name"), note });
            ExpandAction<Row> expand = new ExpandAction<>(tree);
            CollapseAction<Row> collapse = new CollapseAction<>(tree);
            // Both actions go on the tree's own tool bar, and update(true) makes their items, so
            // tools[0] is expand and tools[1] is collapse.
            tree.getToolBarManager().add(expand);
            tree.getToolBarManager().add(collapse);
            tree.getToolBarManager().update(true);
            Row x1 = new Row("x1");
            Row x = new Row("x", x1);
            Row root = new Row("root", x, new Row("y"));
            tree.setRoot(root);
            // With no row selected, expand is disabled.
            assertFalse(expand.isEnabled());

            // the actions act on the selected rows, all levels down; a row is selected right after setRoot
            tree.setSelectedRow(root);
            // Selecting root enables expand.
            assertTrue(expand.isEnabled());
            shell.layout(true, true);
            flush();
            Tree widget = tree.getWidget();
            assertEquals("root", widget.getItem(0).getText(0));
            ToolItem[] tools = tree.getToolBarManager().getControl().getItems();
            send(tools[0], SWT.Selection);
            // Expanding root expands every level under it, so x is expanded too and x1 is shown.
            assertTrue(tree.isExpanded(root));
            assertTrue(tree.isExpanded(x));
            TreeItem rootItem = widget.getItem(0);
            // Items follow the children's order: x at index 0 with x1 under it, and y at index 1.
            assertEquals("y", rootItem.getItem(1).getText(0));
            assertEquals("x1", rootItem.getItem(0).getItem(0).getText(0));
            send(tools[1], SWT.Selection);
            // Collapsing the selected root folds it again.
            assertFalse(tree.isExpanded(root));

            // a multiline note is edited in its dialog
            assertTrue(tree.startEditing(root, note));
            // The handler is registered first, because pressing "..." opens the dialog and only
            // returns after OK.
            onNextShell(dialog -> {
                find(dialog, Text.class).get(0).setText("one\ntwo");
                press(dialog, IDialogConstants.OK_LABEL);
            });
            // The cell editor shows a "..." button, and pressing it opens the multiline dialog.
            press(widget, "...");
            assertEquals("one\ntwo", root.m_note);
            assertEquals(List.of("root.note=one\ntwo"), rows.m_set);
        });
    }

    /**
     * Lists the enabled state of each action in the order given, so several actions can be
     * compared at once.
     */
    private static List<Boolean> enabled(IAction... actions) {
        return Arrays.stream(actions).map(IAction::isEnabled).collect(Collectors.toList());
    }

    @Test
    void tableActionsFollowTheSelectionAndTheColumnFilterHidesColumns() {
        inShell(shell -> {
            open(shell);
            TextTreeColumnDefinition name = new TextTreeColumnDefinition("name", "Name");
            TextTreeColumnDefinition kind = new TextTreeColumnDefinition("kind", "Kind");
            TextTreeColumnDefinition note = new TextTreeColumnDefinition("note", "Note");
            SWTTableImpl<Row> table = new SWTTableImpl<>(shell, SWT.NONE, new Rows(),
                    new AbstractTreeColumnDefinition[] { name, kind, note });
            // Moves the first selected row one place up or down and sets the new list. With r1 at
            // 0 moving down, removing it leaves [r2, r3], and adding it at 1 gives [r2, r1, r3].
            class Move extends AbstractMoveRowAction<Row> {
                Move(int direction) {
                    super(table, direction);
                }

                @Override
                public void run() {
                    ArrayList<Row> rows = new ArrayList<>(getTreetable().getRows());
                    int from = getRowIndex(rows, getTreetable().getSelectedRows().get(0));
                    rows.add(from + (getDirection() == SWT.UP ? -1 : 1), rows.remove(from));
                    getTreetable().setRows(rows);
                }
            }
            // Appends a row named "new".
            IAction add = new AbstractAddAction<Row>(table, true) {
                @Override
                public void run() {
                    getTreetable().addRow(new Row("new"));
                }
            };
            // Appends a copy of the first selected row, named with a trailing apostrophe.
            IAction copy = new AbstractCopyAction<Row>(table) {
                @Override
                public void run() {
                    getTreetable().addRow(new Row(getTreetable().getSelectedRows().get(0).m_name + "'"));
                }
            };
            IAction remove = new RemoveAction<>(table, true);
            IAction up = new Move(SWT.UP);
            IAction down = new Move(SWT.DOWN);
            // Columns given here are left out of the filter's dialog, so Name is never offered.
            IAction filter = new TreeColumnFilterAction<>(table, new AbstractTreeColumnDefinition[] { name });
            // Items are made in this order, so tools[1] is copy, tools[4] is down and tools[5] is
            // the filter.
            for (IAction action : List.of(add, copy, remove, up, down, filter)) {
                table.getToolBarManager().add(action);
            }
            table.getToolBarManager().update(true);
            ToolItem[] tools = table.getToolBarManager().getControl().getItems();
            Row r1 = new Row("r1");
            Row r2 = new Row("r2");
            Row r3 = new Row("r3");
            table.setRows(List.of(r1, r2, r3));
            // With nothing selected, only add and the filter are enabled.
            assertEquals(List.of(true, false, false, false, false, true), enabled(add, copy, remove, up, down, filter));

            table.setSelectedRow(r1);
            // r1 is the first row, so up is disabled while down is enabled.
            assertEquals(List.of(true, true, true, false, true, true), enabled(add, copy, remove, up, down, filter));
            send(tools[4], SWT.Selection);
            assertEquals(List.of(r2, r1, r3), table.getRows());
            // After the move r1 is in the middle, so both up and down are enabled.
            assertEquals(List.of(true, true), enabled(up, down));
            // Delete removes the selection and selects the next row; Insert adds one
            key(table.getWidget(), SWT.KeyUp, 0, SWT.DEL, 0);
            // Delete removed the selected r1 and selected the row that followed it, r3.
            assertEquals(List.of(r2, r3), table.getRows());
            assertEquals(List.of(r3), table.getSelectedRows());
            // Insert runs the add action and appends "new". The selection stays on r3, so copy
            // appends "r3'".
            key(table.getWidget(), SWT.KeyUp, SWT.INSERT, '\0', 0);
            send(tools[1], SWT.Selection);
            assertEquals(List.of("r2", "r3", "new", "r3'"),
                    table.getRows().stream().map(r -> r.m_name).collect(Collectors.toList()));
            // Ctrl+A selects all rows, Escape none, F2 edits the first column of the one selected
            key(table.getWidget(), SWT.KeyUp, 'a', 'a', SWT.CONTROL);
            // Ctrl+A selects every row; Escape then clears the selection.
            assertEquals(table.getRows(), table.getSelectedRows());
            key(table.getWidget(), SWT.KeyDown, 0, SWT.ESC, 0);
            assertEquals(List.of(), table.getSelectedRows());
            table.setSelectedRow(r2);
            key(table.getWidget(), SWT.KeyUp, SWT.F2, '\0', 0);
            // F2 opens the editor on the first column, name, as the last part of getEditingCell
            // shows.
            assertEquals(name, table.getEditingCell().getLast());
            table.cancelEditing();
            // A read-only table disables every editing action, leaving only the column filter
            // enabled, and draws its cells in the inactive color.
            table.setEditable(false);
            assertEquals(List.of(false, false, false, false, false, true), enabled(add, copy, remove, up, down, filter));
            assertEquals(Colors.COLOR_INACTIVE, table.getWidget().getItem(0).getForeground(0).getRGB());

            // the filter offers the columns not ignored; unchecked ones are hidden
            onNextShell(dialog -> {
                // The handler answers the dialog that the filter's tool item opens below.
                assertEquals(Lib2NLS.TITLE_TABLE_COLUMN_SELECTION(), dialog.getText());
                Table columns = find(dialog, Table.class).get(0);
                // Name is left out, so only Kind and Note are offered, and Note starts checked.
                assertEquals(List.of("Kind", "Note"), texts(columns, 0));
                assertTrue(columns.getItem(1).getChecked());
                // The second menu entry is chosen, then Kind alone is ticked again, so after OK
                // Note ends up hidden.
                send(columns.getMenu().getItem(1), SWT.Selection);
                columns.getItem(0).setChecked(true);
                press(dialog, IDialogConstants.OK_LABEL);
            });
            send(tools[5], SWT.Selection);
            assertFalse(note.isVisible());
            // A hidden column stays in place with width 0, while Kind is shown at 100 pixels.
            assertEquals(0, table.getWidget().getColumn(2).getWidth());
            assertEquals(100, table.getWidget().getColumn(1).getWidth());
            assertTrue(name.isVisible() && kind.isVisible());
        });
    }

    @Test
    void geometryAndColumnsAreKeptInPrefixedViewerOptions() {
        inShell(shell -> {
            MapOptions store = new MapOptions();
            // The prefix "viewer" puts every key under "viewer/". Saving the 700-wide shell stores
            // 700 under "viewer/dialogWidth_main".
            IViewerOptionsProvider options = new PrefixedViewerOptionsProvider(store, "viewer");
            ShellGeometrySaver saver = new ShellGeometrySaver(options, "main");
            // Nothing has been stored yet, so there is no size.
            assertNull(saver.getStoredSize());
            open(shell);
            saver.saveState(shell);
            Point location = shell.getLocation();
            assertEquals(700, store.m_values.get("viewer/dialogWidth_main"));
            assertEquals(location.y, store.m_values.get("viewer/dialogY_main"));
            assertEquals(new Point(700, 400), saver.getStoredSize());
            // getStoredLocation takes the size of the shell to be placed, so it can keep that
            // shell on the screen.
            assertEquals(location, saver.getStoredLocation(new Point(700, 400)));
            // kept on the screen
            Rectangle area = shell.getDisplay().getClientArea();
            // A width 50 pixels larger than the screen is cut to the screen width. A 200-wide
            // shell at 100 pixels from the right edge would stick out by 100, so it moves left to
            // area.x + area.width - 200.
            options.setInteger("dialogWidth_main", area.width + 50);
            options.setInteger("dialogX_main", area.x + area.width - 100);
            assertEquals(area.width, saver.getStoredSize().x);
            assertEquals(area.x + area.width - 200, saver.getStoredLocation(new Point(200, 100)).x);

            // a table's columns and its multiline dialog's size, under the table's own prefix
            store.m_values.put("viewer/table/columnVisible_0", false);
            // Entries stored in advance: column 0 hidden and column 1 at 77 pixels. The inner
            // prefix "table/" goes after "viewer/" and gives these keys.
            store.m_values.put("viewer/table/columnWidth_1", 77);
            Rows rows = new Rows();
            MultilineTextTreeColumnDefinition note = new MultilineTextTreeColumnDefinition("note", "Note");
            SWTTableImpl<Row> table = new SWTTableImpl<>(shell, SWT.NONE, rows,
                    new AbstractTreeColumnDefinition[] { new TextTreeColumnDefinition("name", "Name"), note,
                        new TextTreeColumnDefinition("kind", "Kind") });
            table.setViewerOptionsProvider(new PrefixedViewerOptionsProvider(options, "table/"));
            Row row = new Row("r");
            table.setRows(List.of(row));
            shell.layout(true, true);
            // The column stored as hidden opens with width 0, and column 1 opens at the stored 77.
            assertEquals(0, table.getWidget().getColumn(0).getWidth());
            assertEquals(77, table.getWidget().getColumn(1).getWidth());
            // Two rounds: the first dialog is resized to 333×222, and the second must open at that
            // size before it is resized to 400×300.
            for (Point size : List.of(new Point(333, 222), new Point(400, 300))) {
                assertTrue(table.startEditing(row, note));
                Point[] shown = new Point[1];
                onNextShell(dialog -> {
                    shown[0] = dialog.getSize();
                    dialog.setSize(size);
                    press(dialog, IDialogConstants.OK_LABEL);
                });
                press(table.getWidget(), "...");
                if (size.x == 400) {
                    assertEquals(new Point(333, 222), shown[0]);
                }
            }
            // The dialog size is stored under the multiline column's index, 1, so the last width,
            // 400, is under dialogWidth_1.
            assertEquals(400, store.m_values.get("viewer/table/dialogWidth_1"));
            table.getWidget().getColumn(1).setWidth(120);
            // Disposing the table writes its columns back: column 1's 120 replaces 77, and column
            // 0 stays hidden.
            table.dispose();
            assertEquals(120, store.m_values.get("viewer/table/columnWidth_1"));
            assertEquals(false, store.m_values.get("viewer/table/columnVisible_0"));
        });
    }
}
