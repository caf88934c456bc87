package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.List;

/**
 * DirectoryList provides functionality of adding and removing directories to a
 * list.
 */
public class DirectoryList extends Composite {

    /** Path to use as a base when using dir select dialog */
    private String m_filterPath = null;

    /** List of selected directories */
    private Vector<String> m_directories = null;

    private ListViewer m_listViewer;
    private List m_list;
    private Button m_btnAdd;
    private Button m_btnDel;

    private Vector<IListModifyListener> m_modifyListeners = new Vector<IListModifyListener>();

    /**
     * Interface for listeners that are called when the list changes
     */
    public interface IListModifyListener {
        public void listModified();
    }

    /**
     * Create a new DirectoryList
     * 
     * @param parent
     *            The parent Composite
     * @param style
     *            see {@link Composite}
     * @param filterPath
     *            see {@link DirectoryDialog}
     * @param initialDirectories
     *            The initial list of directories to select
     */
    public DirectoryList(final Composite parent, final int style, final String filterPath,
            final String[] initialDirectories) {
        super(parent, style);
        m_filterPath = filterPath;
        // The initial array is copied into a new Vector, so later changes to it are not seen. A
        // null array gives an empty list.
        m_directories = (initialDirectories != null) ? new Vector<String>(Arrays.asList(initialDirectories))
                : new Vector<String>();

        init();
    }

    private void init() {
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        // SWT.MULTI allows several directories to be removed with one Delete.
        m_listViewer = new ListViewer(this, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        m_listViewer.setContentProvider(new FileInputContentProvider());
        m_listViewer.setLabelProvider(new FileInputLabelProvider());
        // The viewer input is m_directories itself, and the content provider reads that field, so
        // changing the Vector followed by refresh() updates the list.
        m_listViewer.setInput(m_directories);
        m_listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(final SelectionChangedEvent event) {
                updateButtons();
            }
        });

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Spanning two rows lets the list sit beside both buttons in the two-column grid.
        gd.verticalSpan = 2;
        m_listViewer.getList().setLayoutData(gd);

        m_list = m_listViewer.getList();

        m_btnAdd = new Button(this, SWT.NONE);
        m_btnAdd.setText(Lib2NLS.LABEL_ADD_ELLIPSIS());
        gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        m_btnAdd.setLayoutData(gd);
        m_btnAdd.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                handleAdd();
            }
        });

        m_btnDel = new Button(this, SWT.NONE);
        m_btnDel.setText(Lib2NLS.LABEL_DELETE());
        gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        m_btnDel.setLayoutData(gd);
        m_btnDel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                handleDel();
            }
        });

        // Nothing is selected yet, so this starts with Delete disabled.
        updateButtons();

        m_list.setFocus();
    }

    private void handleAdd() {
        // Only one path is returned; open() gives null when the dialog is cancelled.
        final DirectoryDialog directoryDialog = new DirectoryDialog(getShell(), SWT.OPEN | SWT.MULTI);
        directoryDialog.setText(Lib2NLS.TXT_SELECT_DIRECTORY());
        directoryDialog.setFilterPath(m_filterPath);

        final String folder = directoryDialog.open();
        if (folder != null) {
            // There is no duplicate check, so the same directory can be listed twice.
            m_directories.add(folder);
            m_listViewer.add(folder);
            notifyModify();
        }
    }

    private void handleDel() {
        final IStructuredSelection selection = (IStructuredSelection) m_listViewer.getSelection();

        if (selection.isEmpty()) {
            return;
        }

        final Iterator it = selection.iterator();
        while (it.hasNext()) {
            final String element = (String) it.next();
            // Vector.remove(Object) removes only the first equal string.
            m_directories.remove(element);
            m_listViewer.remove(element);
        }

        notifyModify();
    }

    private void updateButtons() {
        final IStructuredSelection selection = (IStructuredSelection) m_listViewer.getSelection();

        // Delete is enabled only while at least one entry is selected.
        m_btnDel.setEnabled(!selection.isEmpty());
    }

    /**
     * Get the currently set filter path
     * 
     * @return The currently set filter path
     */
    public String getFilterPath() {
        return m_filterPath;
    }

    /**
     * Set the initial folder to be used by the DirectoryDialog on the next add
     * 
     * @param initialFolder
     *            The new initial folder
     */
    public void setFilterPath(final String initialFolder) {
        m_filterPath = initialFolder;
    }

    /**
     * Clears the list and sets it to the passed directories
     * 
     * @param directories
     *            The new directories to set
     */
    public void setDirectories(final String[] directories) {
        // The same Vector is cleared in place, so the viewer input stays valid. A null array
        // leaves the list empty. Listeners are notified even if nothing changed.
        m_directories.clear();
        if (directories != null) {
            m_directories.addAll(Arrays.asList(directories));
        }
        m_listViewer.refresh();
        notifyModify();
    }

    /**
     * Get the currently selected list of directories
     * 
     * @return The currently selected list of directories
     */
    public String[] getDirectories() {
        // A new array is returned each time; an empty list gives a zero-length array.
        return m_directories.toArray(new String[0]);
    }

    /**
     * Add a listener that is called on every modification of the directory list
     * 
     * @param listener
     *            The listener to add
     */
    public void addModifyListener(final IListModifyListener listener) {
        m_modifyListeners.add(listener);
    }

    /**
     * Remove a modify listener
     * 
     * @param listener
     *            The listener to remove
     */
    public void removeModifyListener(final IListModifyListener listener) {
        m_modifyListeners.remove(listener);
    }

    /**
     * Notify all listeners that registered to be called
     */
    private void notifyModify() {
        // The viewer is refreshed once after each listener, so with no listeners nothing is
        // refreshed here.
        final Iterator<IListModifyListener> iterator = m_modifyListeners.iterator();
        while (iterator.hasNext()) {
            final IListModifyListener listener = iterator.next();
            listener.listModified();
            m_listViewer.refresh();
        }
    }

    @Override
    public void addFocusListener(final FocusListener keyListener) {
        // Focus listeners are attached to the inner list widget, not to this composite.
        m_list.addFocusListener(keyListener);
    }

    /**
     * Remove a previously registered focus listener
     * 
     * @param keyListener
     *            The listener to remove
     */
    public void removeFocusListener(final FocusListener keyListener) {
        m_list.removeFocusListener(keyListener);
    }

    /**
     * refresh the list
     */
    public void refresh() {
        m_list.update();
        m_listViewer.refresh();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Enabling turns Delete on even with an empty selection until the next selection change
        // re-evaluates it.
        m_list.setEnabled(enabled);
        m_btnAdd.setEnabled(enabled);
        m_btnDel.setEnabled(enabled);
    }

    private class FileInputContentProvider implements IStructuredContentProvider {
        public Object[] getElements(final Object inputElement) {
            if (m_directories == null) {
                return null;
            }

            return m_directories.toArray();
        }

        public void dispose() {
        }

        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        }
    }

    private class FileInputLabelProvider implements ILabelProvider {
        public Image getImage(final Object element) {
            return null;
        }

        public String getText(final Object element) {
            return element.toString();
        }

        public void addListener(final ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(final Object element, final String property) {
            return false;
        }

        public void removeListener(final ILabelProviderListener listener) {
        }
    }

}
