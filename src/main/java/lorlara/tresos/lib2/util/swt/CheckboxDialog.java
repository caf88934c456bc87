package lorlara.tresos.lib2.util.swt;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;

/**
 * A CheckboxDialog displays several checkboxes with a label. The checkbox
 * states representing the state of registered SelectableFeatures after
 * pressing the OK-button or selecting "Apply Selection".
 */

public class CheckboxDialog extends TrayDialog {

    /**
     * A DialogEntry represents all necessary information to associate a
     * checkbox with a SelectableFeature
     */
    private class DialogEntry {

        /** The checkbox value for "true" in the memento */
        public static final String STATE_TRUE = "true";

        /** The checkbox value for "false" in the memento */
        public static final String STATE_FALSE = "false";

        /**
         * The icon displayed in the label, may be null
         */
        private ImageDescriptor m_image;

        /**
         * The label displayed next to the checkbox
         */
        private String m_label;

        /**
         * The SelectableFeature associated with this checkbox
         */
        private SelectableFeature m_feature;

        /**
         * The selected state of the checkbox
         */
        private boolean m_selection;

        /**
         * True, if m_selection has changed since last applySelection()
         */
        private boolean m_selectionChanged;

        /**
         * The checkbox button
         */
        private Button m_button;

        /**
         * Create a DialogEntry
         * 
         * @param image
         *            The image to display in front of the label, may be null
         * @param label
         *            The label to be displayed next to the checkbox
         * @param feature
         *            The feature associated with this checkbox
         * @param selected
         *            The initial selection state of the checkbox.
         */
        public DialogEntry(final ImageDescriptor image, final String label, final SelectableFeature feature,
                final boolean selected) {
            m_image = image;
            m_label = label;
            m_feature = feature;
            m_selection = selected;
            // A new entry that starts selected counts as changed, so the first applySelection()
            // enables its feature; one that starts unselected is not disabled.
            m_selectionChanged = selected;
        }

        /**
         * Create a checkbox button with label and add it to the passed group
         * 
         * @param group
         *            The group to create the button in
         */
        public void createButton(final Group group) {
            // Call this before saveSelection(), which reads m_button.
            m_button = new Button(group, SWT.CHECK);

            if (m_image != null) {
                // Each call creates a new image, and the dispose listener frees it together with
                // the button; without it every dialog opening would leak one image.
                final Image img = m_image.createImage();
                m_button.setImage(img);
                m_button.addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(final DisposeEvent e) {
                        img.dispose();
                    }
                });
            }

            m_button.setText(m_label);
            m_button.setSelection(m_selection);
        }

        /**
         * Copy the current selection state from the checkbox to this
         * DialogEntry
         */
        public void saveSelection() {
            final boolean newSelection = m_button.getSelection();

            // A changed checkbox toggles the flag, so a change still pending is kept or cancelled
            // out.
            if (newSelection != m_selection) {
                m_selectionChanged = !m_selectionChanged;
            }

            m_selection = newSelection;
        }

        /**
         * Set the state of the associated feature according to the selection
         * state of the button
         */
        public void applySelection() {
            // The feature is touched only when the flag is set. The flag is cleared here, so a
            // second call does not repeat the same enable() or disable().
            if (m_selectionChanged) {
                if (m_selection) {
                    m_feature.enable();
                } else {
                    m_feature.disable();
                }
            }
            m_selectionChanged = false;
        }

        /**
         * Cause a feature.disable() on the associated SelectableFeature on the
         * next applySelection, if necessary
         */
        public void disableFeature() {
            // Selected and unchanged (stays on): disable now and mark as changed, so
            // applySelection() enables it again. Unselected and changed (turning off): disable now
            // and clear the flag, so it is not disabled twice. Entries turning on or staying off
            // are left alone.
            if (m_selection && !m_selectionChanged) {
                m_feature.disable();
                m_selectionChanged = true;
            } else if (!m_selection && m_selectionChanged) {
                m_feature.disable();
                m_selectionChanged = false;
            }
        }

        /**
         * Save the selection state of the registered feature to the passed
         * memento
         * 
         * @param memento
         *            The memento to store the state in
         */
        public void saveState(final IMemento memento) {
            // Without a memento the state is simply not persisted.
            if (memento == null) {
                return;
            }

            // The value is stored under the feature id, so two entries with the same feature id
            // overwrite each other.
            if (m_selection) {
                memento.putString(m_feature.getId(), STATE_TRUE);
            } else {
                memento.putString(m_feature.getId(), STATE_FALSE);
            }
        }

        /**
         * Apply the previously saved state of the registered feature
         * 
         * @param memento
         *            The memento to restore the state from
         */
        public void restoreState(final IMemento memento) {
            if (memento == null) {
                return;
            }

            // A missing key keeps the selection passed to the constructor.
            final String selection = memento.getString(m_feature.getId());

            if (selection == null) {
                return;
            }

            // Any stored value other than STATE_TRUE counts as false. The feature is switched at
            // once rather than on the next applySelection(), and only if the selection or the
            // feature's actual state differs. The change flag is then cleared.
            if (selection.equals(STATE_TRUE)) {
                if (!m_selection || !m_feature.isEnabled()) {
                    m_selection = true;
                    m_feature.enable();
                }
            } else {
                if (m_selection || m_feature.isEnabled()) {
                    m_selection = false;
                    m_feature.disable();
                }
            }
            m_selectionChanged = false;
        }
    }

    /**
     * The list of registered DialogEntries
     */
    private ArrayList<DialogEntry> m_dialogEntries;

    /**
     * The title of the dialog
     */
    private String m_title;

    /**
     * The group text of the dialog
     */
    private String m_text;

    /**
     * The memento associated with this dialog to save and restore the displayed
     * state
     */
    private IMemento m_memento;

    /**
     * Create a CheckboxDialog, requires state initialization of registered
     * DialogEntries
     * 
     * @param parentShell
     *            The parent shell to use
     * @param dialogTitle
     *            The title of the dialog
     * @param groupText
     *            The text of the group in which the checkboxes are located
     * @param memento
     *            The memento used to store the state of the registered
     *            SelectableFeatures
     */
    public CheckboxDialog(final Shell parentShell, final String dialogTitle, final String groupText,
            final IMemento memento) {
        super(parentShell);

        m_dialogEntries = new ArrayList<DialogEntry>();

        m_title = dialogTitle;
        m_text = groupText;
        m_memento = memento;
    }

    /**
     * Add a checkbox with SelectableFeature support
     * 
     * @param label
     *            The label to display, i.e. should hold the text to aggregate
     *            the checkbox state information
     * @param feature
     *            The SelectableFeature to represent with the checkbox
     * @param selected
     *            The initial checkbox state
     */
    public void addEntry(final String label, final SelectableFeature feature, final boolean selected) {
        final DialogEntry dialogEntry = new DialogEntry(null, label, feature, selected);
        m_dialogEntries.add(dialogEntry);
        // The memento is read at registration, so a stored value overrides the selected argument
        // and may switch the feature before the dialog is ever opened.
        dialogEntry.restoreState(m_memento);
    }

    /**
     * Add a checkbox with SelectableFeature support
     * 
     * @param image
     *            The image to display, i.e. should be expressive and
     *            distinctive
     * @param label
     *            The label to display, i.e. should hold the text to aggregate
     *            the checkbox state information
     * @param feature
     *            The SelectableFeature to represent with the checkbox
     * @param selected
     *            The initial checkbox state
     */
    public void addEntry(final ImageDescriptor image, final String label, final SelectableFeature feature,
            final boolean selected) {
        final DialogEntry dialogEntry = new DialogEntry(image, label, feature, selected);
        m_dialogEntries.add(dialogEntry);
        dialogEntry.restoreState(m_memento);
    }

    /**
     * Get the number of currently registered entries
     */
    public int getNumberOfEntries() {
        return m_dialogEntries.size();
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Control area = super.createDialogArea(parent);

        area.getShell().setText(m_title);

        // The group is created in the returned area.
        final Group group = new Group((Composite) area, SWT.NULL);
        group.setLayout(new GridLayout());
        final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // The 200 pixel width hint is the preferred width of the checkbox group.
        gd.widthHint = 200;
        group.setLayoutData(gd);
        group.setText(m_text);

        // Buttons appear in registration order. Entries added after the dialog area exists get no
        // button.
        for (final DialogEntry entry : m_dialogEntries) {
            entry.createButton(group);
        }

        Dialog.applyDialogFont(area);

        return area;
    }

    @Override
    protected void okPressed() {
        // Checkbox states must be read before super.okPressed() closes the dialog and disposes the
        // buttons. OK only records and persists the selection; the features change only when
        // applySelection() is called.
        for (final DialogEntry entry : m_dialogEntries) {
            entry.saveSelection();
            entry.saveState(m_memento);
        }
        super.okPressed();
    }

    /**
     * Set the state of all registered SelectableFeature objects according to
     * the current checkbox state
     */
    public void applySelection() {
        // Without ordering, each changed feature is switched exactly once.
        applySelection(false);
    }

    /**
     * Set the state of all registered SelectableFeature objects according to
     * the current checkbox state
     * 
     * @param retainOrder
     *            If true, then disable all features that will change their
     *            state before enabling any state that will change. This might
     *            become necessary if the features to disable must be registered
     *            with the registry before any feature to enable is enabled.
     *            False should be the default, because otherwise all features to
     *            enable have to be disabled and all features to disable must be
     *            enabled which takes more time
     */
    public void applySelection(final boolean retainOrder) {

        // After this pass, all disables have happened and every feature that should end up enabled
        // is disabled. The second pass then enables them, so no enable precedes a disable.
        if (retainOrder) {
            for (final DialogEntry entry : m_dialogEntries) {
                entry.disableFeature();
            }
        }

        for (final DialogEntry entry : m_dialogEntries) {
            entry.applySelection();
        }

    }

    /**
     * Save the current selection state to the memento
     */
    public void saveState() {
        // This stores the last saved selection, not the live checkbox state, which is read only on
        // OK.
        for (final DialogEntry entry : m_dialogEntries) {
            entry.saveState(m_memento);
        }
    }

    /**
     * Apply the state that was stored earlier into the checkbox state and
     * change the registered features accordingly
     */
    public void restoreState() {
        // restoreState() already switches the feature, and applySelection() then acts on the
        // change flag, which restoreState() clears when a stored value exists.
        for (final DialogEntry entry : m_dialogEntries) {
            entry.restoreState(m_memento);
            entry.applySelection();
        }
    }

}
