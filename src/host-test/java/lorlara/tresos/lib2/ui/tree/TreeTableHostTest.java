package lorlara.tresos.lib2.ui.tree;

import static lorlara.tresos.lib2.ui.UiTestDriver.button;
import static lorlara.tresos.lib2.ui.UiTestDriver.click;
import static lorlara.tresos.lib2.ui.UiTestDriver.find;
import static lorlara.tresos.lib2.ui.UiTestDriver.onNextShell;
import static lorlara.tresos.lib2.ui.UiTestDriver.press;
import static lorlara.tresos.lib2.ui.UiTestDriver.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.ui.options.IViewerOptionsProvider;
import lorlara.tresos.lib2.ui.options.PrefixedViewerOptionsProvider;
import lorlara.tresos.lib2.ui.tree.actions.CollapseAction;
import lorlara.tresos.lib2.ui.tree.actions.ExpandAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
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
 * G23 editable table and tree with their column kinds and cell editors, G24 table actions and
 * column filter, G25 ShellGeometrySaver and G19 viewer options.
 */
@Tag(HostTestRunner.GUI)
class TreeTableHostTest {

    /** A row: a name, a kind, a flag, a note, and children in the tree. */
    static class Row {
        String m_name;
        String m_kind = "A";
        boolean m_on;
        String m_note = "";
        Row m_parent;
        final List<Row> m_children = new ArrayList<>();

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
        final List<String> m_set = new ArrayList<>();

        @Override
        public Object getValue(Row row, AbstractTreeColumnDefinition column) {
            switch ((String) column.getColumnObject()) {
            case "name":
                return row.m_name;
            case "kind":
                return row.m_kind;
            case "on":
                return row.m_on;
            default:
                return row.m_note;
            }
        }

        @Override
        public Object getEditorValue(Row row, AbstractTreeColumnDefinition column) {
            return getValue(row, column);
        }

        @Override
        public void setEditorValue(Row row, AbstractTreeColumnDefinition column, Object value) {
            m_set.add(row.m_name + "." + column.getColumnObject() + "=" + value);
            switch ((String) column.getColumnObject()) {
            case "name":
                row.m_name = (String) value;
                break;
            case "kind":
                row.m_kind = (String) value;
                break;
            case "on":
                row.m_on = (Boolean) value;
                break;
            default:
                row.m_note = (String) value;
            }
        }

        @Override
        public String[] getEditorValues(Row row, ComboTreeColumnDefinition column) {
            return new String[] { "A", "B" };
        }

        @Override
        public boolean isEditable(Row row, AbstractTreeColumnDefinition column) {
            return true;
        }

        @Override
        public void getContextMenu(List<Row> selection, AbstractTreeColumnDefinition column, IMenuManager menu) {
            menu.add(new Action(selection.size() + " selected") {
            });
        }

        @Override
        public Image getIcon(Row row, AbstractTreeColumnDefinition column) {
            return null;
        }

        @Override
        public Color getForeground(Row row, AbstractTreeColumnDefinition column) {
            return null;
        }

        @Override
        public Color getBackground(Row row, AbstractTreeColumnDefinition column) {
            return null;
        }

        @Override
        public Font getFont(Row row, AbstractTreeColumnDefinition column) {
            return null;
        }

        @Override
        public Row getParent(Row child) {
            return child.m_parent;
        }

        @Override
        public int getChildCount(Row parent) {
            return parent.m_children.size();
        }

        @Override
        public Row getChild(Row parent, int index) {
            return parent.m_children.get(index);
        }
    }

    /** Options in a map. */
    static class MapOptions implements IViewerOptionsProvider {
        final Map<String, Object> m_values = new HashMap<>();
        int m_saved;

        @Override
        public boolean hasOptions(String option) {
            return m_values.containsKey(option);
        }

        @Override
        public boolean isWritable(String option) {
            return true;
        }

        @Override
        public String getString(String option) {
            return (String) m_values.get(option);
        }

        @Override
        public void setString(String option, String value) {
            m_values.put(option, value);
        }

        @Override
        public Boolean getBoolean(String option) {
            return (Boolean) m_values.get(option);
        }

        @Override
        public void setBoolean(String option, boolean value) {
            m_values.put(option, value);
        }

        @Override
        public Integer getInteger(String option) {
            return (Integer) m_values.get(option);
        }

        @Override
        public void setInteger(String option, int value) {
            m_values.put(option, value);
        }

        @Override
        public Float getFloat(String option) {
            return (Float) m_values.get(option);
        }

        @Override
        public void setFloat(String option, float value) {
            m_values.put(option, value);
        }

        @Override
        public void load() {
        }

        @Override
        public void save() {
            m_saved++;
        }
    }

    private static Shell openShell() {
        Shell shell = new Shell(Display.getCurrent());
        shell.setLayout(new FillLayout());
        shell.setBounds(0, 0, 700, 400);
        shell.open();
        return shell;
    }

    private static void flush() {
        while (Display.getCurrent().readAndDispatch()) {
            // paint
        }
    }

    private static List<String> texts(Table table, int column) {
        List<String> texts = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            texts.add(item.getText(column));
        }
        return texts;
    }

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
        run(() -> {
            Shell shell = openShell();
            try {
                Rows rows = new Rows();
                TextTreeColumnDefinition name = new TextTreeColumnDefinition("name", "Name");
                name.setComparator(new ViewerComparator() {
                    @Override
                    public int compare(org.eclipse.jface.viewers.Viewer viewer, Object a, Object b) {
                        return ((Row) a).m_name.compareTo(((Row) b).m_name);
                    }
                });
                ComboTreeColumnDefinition kind = new ComboTreeColumnDefinition("kind", "Kind");
                BooleanTreeColumnDefinition on = new BooleanTreeColumnDefinition("on", "On");
                List<Row> created = new ArrayList<>();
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
                table.setRows(new Row[] { b, a, c });
                shell.layout(true, true);
                flush();
                Table widget = table.getWidget();
                assertEquals(List.of("b", "a", "c"), texts(widget, 0));
                assertEquals(List.of("A", "A", "A"), texts(widget, 1));
                assertEquals("", widget.getItem(0).getText(2));

                // a mouse listener hears the row, column and the row's index
                List<String> heard = new ArrayList<>();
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
                Rectangle cell = widget.getItem(2).getBounds(1);
                mouseDown(widget, cell.x + 2, cell.y + 2);
                assertEquals(List.of("c Kind 2"), heard);
                // the context menu comes from the provider
                widget.setSelection(0);
                widget.getMenu().notifyListeners(SWT.Show, new Event());
                assertEquals("1 selected", widget.getMenu().getItem(0).getText());
                widget.getMenu().notifyListeners(SWT.Hide, new Event());

                // the header sorts up, then down; the rows themselves keep their order
                widget.getColumn(0).notifyListeners(SWT.Selection, new Event());
                assertEquals(List.of("a", "b", "c"), texts(widget, 0));
                widget.getColumn(0).notifyListeners(SWT.Selection, new Event());
                assertEquals(List.of("c", "b", "a"), texts(widget, 0));
                assertSame(name, table.getSortColumn());
                assertEquals(SWT.DOWN, table.getSortDirection());
                assertEquals(List.of(b, a, c), table.getRows());
                table.sort(null, SWT.NONE);

                // text: stored and shown; then a validator set on the live table refuses a value
                assertTrue(table.startEditing(a, name));
                Text text = find(widget, Text.class).get(0);
                text.setText("x");
                text.notifyListeners(SWT.DefaultSelection, new Event());
                assertEquals("x", a.m_name);
                assertEquals("x", widget.getItem(1).getText(0));
                name.setCellEditorValidator(value -> "bad".equals(value) ? "no" : null);
                assertTrue(table.startEditing(a, name));
                text.setText("bad");
                text.notifyListeners(SWT.DefaultSelection, new Event());
                assertEquals("x", a.m_name);

                // combo: the provider's values, the chosen one is stored
                assertTrue(table.startEditing(b, kind));
                CCombo combo = find(widget, CCombo.class).get(0);
                assertEquals(List.of("A", "B"), Arrays.asList(combo.getItems()));
                combo.select(1);
                combo.notifyListeners(SWT.DefaultSelection, new Event());
                assertEquals("B", b.m_kind);
                assertEquals("B", widget.getItem(0).getText(1));

                // check box: one click on the painted box flips it
                table.setSelectedRow(c);
                flush();
                Rectangle box = widget.getItem(2).getBounds(2);
                mouseDown(widget, on.getCheckBoxX().x + 2, box.y + box.height / 2);
                assertTrue(c.m_on);

                // custom editor: made by the caller's factory for the row
                assertTrue(table.startEditing(c, note));
                assertEquals(List.of(c), created);
                Text noteText = find(widget, Text.class).stream().filter(Text::isVisible).findFirst().get();
                noteText.setText("hello");
                noteText.notifyListeners(SWT.DefaultSelection, new Event());
                assertEquals("hello", c.m_note);
                assertEquals("hello", widget.getItem(2).getText(3));
                assertEquals(List.of("a.name=x", "b.kind=B", "c.on=true", "c.note=hello"), rows.m_set);
            } finally {
                shell.dispose();
            }
        });
    }

    @Test
    void treeExpandsAndCollapsesByItsActionsAndEditsMultilineNotes() {
        run(() -> {
            Shell shell = openShell();
            try {
                Rows rows = new Rows();
                MultilineTextTreeColumnDefinition note = new MultilineTextTreeColumnDefinition("note", "Note");
                SWTTreeImpl<Row> tree = new SWTTreeImpl<>(shell, SWT.NONE, rows,
                        new AbstractTreeColumnDefinition[] { new TextTreeColumnDefinition("name", "Name"), note });
                ExpandAction<Row> expand = new ExpandAction<>(tree);
                CollapseAction<Row> collapse = new CollapseAction<>(tree);
                tree.getToolBarManager().add(expand);
                tree.getToolBarManager().add(collapse);
                tree.getToolBarManager().update(true);
                Row x1 = new Row("x1");
                Row x = new Row("x", x1);
                Row root = new Row("root", x, new Row("y"));
                tree.setRoot(root);
                shell.layout(true, true);
                flush();
                Tree widget = tree.getWidget();
                assertEquals("root", widget.getItem(0).getText(0));
                assertFalse(expand.isEnabled());

                // the actions act on the selected rows, all levels down
                tree.setSelectedRow(root);
                assertTrue(expand.isEnabled());
                ToolItem[] tools = tree.getToolBarManager().getControl().getItems();
                tools[0].notifyListeners(SWT.Selection, new Event());
                assertTrue(tree.isExpanded(root));
                assertTrue(tree.isExpanded(x));
                TreeItem rootItem = widget.getItem(0);
                assertEquals("y", rootItem.getItem(1).getText(0));
                assertEquals("x1", rootItem.getItem(0).getItem(0).getText(0));
                tools[1].notifyListeners(SWT.Selection, new Event());
                assertFalse(tree.isExpanded(root));

                // a multiline note is edited in its dialog
                assertTrue(tree.startEditing(root, note));
                onNextShell(dialog -> {
                    find(dialog, Text.class).get(0).setText("one\ntwo");
                    press(dialog, IDialogConstants.OK_LABEL);
                });
                click(button(widget, "..."));
                assertEquals("one\ntwo", root.m_note);
                assertEquals(List.of("root.note=one\ntwo"), rows.m_set);
            } finally {
                shell.dispose();
            }
        });
    }
}
