package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;

/**
 * FileList provides functionality of adding and removing files to a list. The
 * functionality for adding files is carried out by using a Filedialog.
 */
public class FileList extends Composite {

    /** Path to use as a base when using file select dialog */
    private String m_initialPath = null;

    /** List of selected files */
    private Vector<String> m_files = null;

    /** @See {@link FileDialog#setFilterExtensions(String[])} */
    private String[] m_filterExtensions = null;

    /** @See {@link FileDialog#setFilterNames(String[])} */
    private String[] m_filterNames = null;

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
     * Create a new FileList
     * 
     * @param parent
     *            The Composite from which the FileList can ask for preferences
     * @param style
     *            see {@link Composite}
     * @param initialPath
     *            see {@link FileDialog}
     * @param initialFiles
     *            The initial list of files to select
     * @param filterExtensions
     *            see {@link FileDialog}
     * @param filterNames
     *            see {@link FileDialog}
     */
    public FileList(final Composite parent, final int style, final String initialPath, final String[] initialFiles,
            final String[] filterExtensions, final String[] filterNames) {
        super(parent, style);
        m_initialPath = initialPath;
        // Null arrays become empty ones here. The setters store values as given, including null.
        m_files = (initialFiles != null) ? new Vector<String>(new LinkedHashSet<String>(Arrays.asList(initialFiles)))
                : new Vector<String>();
        m_filterExtensions = (filterExtensions != null) ? filterExtensions : new String[] {};
        m_filterNames = (filterNames != null) ? filterNames : new String[] {};

        init();
    }

    private void init() {
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        m_listViewer = new ListViewer(this, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        m_listViewer.setContentProvider(new FileInputContentProvider());
        m_listViewer.setLabelProvider(new FileInputLabelProvider());
        m_listViewer.setInput(m_files);
        m_listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(final SelectionChangedEvent event) {
                updateButtons();
            }
        });

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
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

        updateButtons();
        m_list.setFocus();
    }

    private void handleAdd() {
        final FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);

        fileDialog.setText(Lib2NLS.TXT_SELECT_FILE());
        fileDialog.setFilterPath(m_initialPath);
        fileDialog.setFilterExtensions(m_filterExtensions);
        fileDialog.setFilterNames(m_filterNames);

        // open() returns null only when the dialog is cancelled.
        if (fileDialog.open() == null) {
            // selection was cancelled
            return;
        }

        String filterPath = fileDialog.getFilterPath();
        // getFileNames() gives names relative to the filter path, so a separator is appended
        // unless one is already there. For example "C:\data" and "a.txt" give "C:\data\a.txt",
        // while "C:\" stays as it is.
        if (!filterPath.endsWith(java.io.File.separator)) {
            filterPath += java.io.File.separator;
        }

        final String[] relativeFileNames = fileDialog.getFileNames();
        final String[] absoluteFileNames = new String[relativeFileNames.length];

        for (int i = 0; i < relativeFileNames.length; ++i) {
            absoluteFileNames[i] = filterPath + relativeFileNames[i];
        }

        // The viewer refresh and listener notification happen only when at least one new file was
        // added.
        if (addFiles(absoluteFileNames)) {
            m_listViewer.refresh();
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
            // addFiles() keeps paths unique, so removing the first equal string removes that
            // entry.
            m_files.remove(element);
            m_listViewer.remove(element);
        }

        m_listViewer.refresh();

        notifyModify();
    }

    private void updateButtons() {
        // Selection events can arrive while the widgets are being disposed; updating a disposed
        // button would throw.
        if (m_listViewer.getControl().isDisposed() || m_btnDel.isDisposed()) {
            return;
        }

        final IStructuredSelection selection = (IStructuredSelection) m_listViewer.getSelection();

        m_btnDel.setEnabled(!selection.isEmpty());
    }

    /**
     * Get the currently set filter extensions
     * 
     * @return The currently set filter extensions
     */
    public String[] getFilterExtensions() {
        return m_filterExtensions;
    }

    /**
     * Set new filter extensions
     * 
     * @param filterExtensions
     *            The new filter extensions
     */
    public void setFilterExtensions(final String[] filterExtensions) {
        m_filterExtensions = filterExtensions;
    }

    /**
     * Get the currently set filter names
     * 
     * @return The currently set filter names
     */
    public String[] getFilterNames() {
        return m_filterNames;
    }

    /**
     * Set new filter names
     * 
     * @param filterNames
     *            The new filter names
     */
    public void setFilterNames(final String[] filterNames) {
        m_filterNames = filterNames;
    }

    /**
     * Get the currently set initial path
     * 
     * @return The currently set initial path
     */
    public String getInitialPath() {
        return m_initialPath;
    }

    /**
     * Set the initial folder to be used by the FileDialog on the next add
     * 
     * @param initialPath
     *            The new initial folder
     */
    public void setInitialPath(final String initialPath) {
        m_initialPath = initialPath;
    }

    /**
     * Clears the list and sets it to the passed files
     * 
     * @param files
     *            The new files to set
     */
    public void setFiles(final String[] files) {
        // Once the viewer is disposed, the call is ignored and the stored files stay as they were.
        if (m_listViewer.getControl().isDisposed()) {
            return;
        }
        m_files.clear();
        // A null array leaves the list empty. Duplicates within the new array are also dropped.
        addFiles(files);
        m_listViewer.refresh();
        // Listeners are notified even if the resulting list equals the old one.
        notifyModify();
    }

    /**
     * Get the currently selected list of files
     * 
     * @return The currently selected list of files
     */
    public String[] getFiles() {
        return m_files.toArray(new String[0]);
    }

    /**
     * Add a listener that is called on every modification of the file list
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
        // Once the viewer is disposed, listeners are no longer notified.
        if (m_listViewer.getControl().isDisposed()) {
            return;
        }
        final Iterator<IListModifyListener> iterator = m_modifyListeners.iterator();
        while (iterator.hasNext()) {
            final IListModifyListener listener = iterator.next();
            listener.listModified();
        }
    }

    @Override
    public void addFocusListener(final FocusListener keyListener) {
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
        if (m_list.isDisposed()) {
            return;
        }
        m_list.update();
        m_listViewer.refresh();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        if (m_list.isDisposed() || m_btnAdd.isDisposed() || m_btnDel.isDisposed()) {
            return;
        }
        super.setEnabled(enabled);
        m_list.setEnabled(enabled);
        m_btnAdd.setEnabled(enabled);
        m_btnDel.setEnabled(enabled);
    }

    /**
     * Appends an array of files to the internal list of files. This method
     * ensures that no duplicates are contained in the internal list.
     * 
     * @param pathsToAdd
     *            The array of files contained as absolute paths.
     * @return <code>true</code> if at least one file was added
     */
    private boolean addFiles(final String[] pathsToAdd) {
        // Check whether we have to do anything at all.
        if (pathsToAdd == null) {
            return false;
        }

        // Initialize a set containing the currently listed files. A
        // LinkedHashSet has fast element lookup and maintains insertion order.
        final HashSet<File> currentlyListedFiles = new LinkedHashSet<File>();
        // Paths are compared as File objects, not as strings.
        for (final String path : m_files) {
            currentlyListedFiles.add(new File(path));
        }

        boolean filesActuallyAdded = false;

        // Merge the files from the array into the aggregated list.
        for (final String pathToAdd : pathsToAdd) {
            // Set up a representation of the file that is to be added.
            final File fileToAdd = new File(pathToAdd);

            // File.equals compares abstract pathnames: case-insensitively on Windows and
            // case-sensitively on Unix. It does not resolve "." or "..", so "a/b" and "a/./b" both
            // get listed.
            if (!currentlyListedFiles.contains(fileToAdd)) {
                // We can add the file to the list.
                currentlyListedFiles.add(fileToAdd);
                // The caller's string is stored as given, not a normalized form, and the same
                // string is shown in the viewer.
                m_files.add(pathToAdd);
                m_listViewer.add(pathToAdd);
                filesActuallyAdded = true;
            }
        }

        return filesActuallyAdded;
    }

    private class FileInputContentProvider implements IStructuredContentProvider {
        public Object[] getElements(final Object inputElement) {
            if (m_files == null) {
                return null;
            }

            return m_files.toArray();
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
