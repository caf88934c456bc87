/*
 * Lets the user choose which columns to show through a dialog that lists each column as a
 * checkable row. Each public constructor takes a snapshot of column titles and visibility as
 * ColumnDescription entries. createDialogArea turns those into checked table items, and a context
 * menu checks or unchecks every row. okPressed copies the check states into an array in the same
 * order as the columns passed in. Callers read getColumnVisibilities after the dialog closes; the
 * result is null until OK is pressed and is reset to null by Cancel.
 */
package lorlara.tresos.lib2.ui.tree;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Images;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeColumnFilterDialog extends TrayDialog
{
    /**
     * Holds one entry per column, in the same order as the constructor's argument array, so index
     * i here matches index i of the visibility result.
     */
    private ColumnDescription[] m_columns;

    private Table m_filterTable = null;

    /**
     * Filled only in okPressed and cleared again by cancelPressed.
     */
    private boolean[] m_columnVisibilities = null;

    public TreeColumnFilterDialog(Shell parentShell, AbstractTreeColumnDefinition[] columns)
    {
        this(parentShell);
        if (columns == null)
        {
            throw new IllegalArgumentException("columns must not be null!");
        }
        m_columns = new ColumnDescription[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            // Visibility comes from the definition's own flag here, whereas the SWT column
            // constructors treat any width above zero as visible.
            m_columns[i] = new ColumnDescription(columns[i].getTitle(), columns[i].isVisible());
        }
    }

    public TreeColumnFilterDialog(Shell parentShell, TableColumn[] columns)
    {
        this(parentShell);
        if (columns == null)
        {
            throw new IllegalArgumentException("columns must not be null!");
        }
        m_columns = new ColumnDescription[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            // A column whose width is 0 counts as hidden and starts unchecked.
            m_columns[i] = new ColumnDescription(columns[i].getText(), columns[i].getWidth() > 0);
        }
    }

    public TreeColumnFilterDialog(Shell parentShell, TreeColumn[] columns)
    {
        this(parentShell);
        if (columns == null)
        {
            throw new IllegalArgumentException("columns must not be null!");
        }
        m_columns = new ColumnDescription[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            m_columns[i] = new ColumnDescription(columns[i].getText(), columns[i].getWidth() > 0);
        }
    }

    /**
     * Shared setup for the public constructors: help is turned off, and the resize and maximize
     * bits are ORed onto the default shell style so the existing bits are kept.
     */
    private TreeColumnFilterDialog(Shell parentShell)
    {
        super(parentShell);
        setHelpAvailable(false);
        setShellStyle(SWT.RESIZE | SWT.MAX | getShellStyle());
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, true));

        // select-colums group
        Group group = new Group(container, SWT.NONE);
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        group.setText(Lib2NLS.TEXT_SELECT_COLUMNS());

        // filter table impl
        m_filterTable = new Table(group, SWT.BORDER | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL);
        m_filterTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        m_filterTable.setLinesVisible(true);
        // Items are created in m_columns order, so a table row's index equals its column's index;
        // okPressed relies on this when it builds the result array.
        for (ColumnDescription column : m_columns)
        {
            TableItem item = new TableItem(m_filterTable, SWT.NONE);
            item.setText(column.text);
            item.setChecked(column.isVisible);
        }
        // create context menu here
        Menu contextMenu = new Menu(m_filterTable);
        m_filterTable.setMenu(contextMenu);
        // select-all menu item
        MenuItem selectAllMenuItem = new MenuItem(contextMenu, SWT.PUSH);
        selectAllMenuItem.setText(Lib2NLS.ACTION_TABLE_FILTER_SELECT_ALL());
        selectAllMenuItem.setImage(Images.getIcon("table_check_all.gif"));
        selectAllMenuItem.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    checkAll(true);
                }
            });
        // unselect-all menu item
        MenuItem unselectAllMenuItem = new MenuItem(contextMenu, SWT.PUSH);
        unselectAllMenuItem.setText(Lib2NLS.ACTION_TABLE_FILTER_UNSELECT_ALL());
        unselectAllMenuItem.setImage(Images.getIcon("table_uncheck_all.gif"));
        unselectAllMenuItem.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    checkAll(false);
                }
            });

        // The dialog font is applied to all children before layout so that sizes are computed with
        // the final font.
        Dialog.applyDialogFont(container);
        container.layout();
        return container;
    }

    /**
     * Changes only the checkboxes; nothing is stored until okPressed reads them.
     */
    protected void checkAll(boolean checked)
    {
        TableItem[] rows = m_filterTable.getItems();
        for (TableItem row : rows)
        {
            row.setChecked(checked);
        }
    }

    @Override
    protected void okPressed()
    {
        // The check states are read before super.okPressed(), because that call closes the dialog
        // and disposes the table, after which its items can no longer be read.
        TableItem[] rows = m_filterTable.getItems();
        m_columnVisibilities = new boolean[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            m_columnVisibilities[i] = rows[i].getChecked();
        }
        super.okPressed();
    }

    @Override
    protected void cancelPressed()
    {
        // Clears any result left by an earlier OK, so a reopened dialog that is cancelled reports
        // null.
        m_columnVisibilities = null;
        super.cancelPressed();
    }

    /**
     * Returns the stored array itself, where entry i is true if column i was checked; null means
     * the dialog was cancelled or never confirmed.
     */
    public boolean[] getColumnVisibilities()
    {
        return m_columnVisibilities;
    }

    /**
     * Records one column's title and initial visibility at construction time, so the dialog never
     * reads the source columns again after that.
     */
    private class ColumnDescription
    {
        public String text;

        public boolean isVisible;

        public ColumnDescription(String text, boolean isVisible)
        {
            this.text = text;
            this.isVisible = isVisible;
        }
    }
}
