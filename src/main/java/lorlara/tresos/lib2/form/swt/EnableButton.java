/*
 * A flat check button with an icon lets the user switch a value on or off. Before a new check
 * state is kept, an IEnableListener must accept the click. The widget is clickable only while both
 * the enabled and editable flags are true. setEnabled, setEditable and updateEnableButton update
 * the widget through UI.run and skip the work once it is disposed. updateEnableButton sets the
 * check mark, icon and tool tip from outside, while m_checked remembers the last accepted state so
 * a vetoed click can be undone.
 */
package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.generated.nls.FormNLS;
import lorlara.tresos.lib2.platform.Cursors;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EnableButton {

    /**
     * Returns whether the requested change is accepted; returning false vetoes the click.
     */
    public interface IEnableListener {
        boolean changeEnable(boolean isEnabled);
    }

    private Button                m_button      = null;
    private boolean               m_enabled     = true;
    private boolean               m_editable    = true;
    /** The check state last set by updateEnableButton or by a click the listener accepted. */
    private boolean               m_checked     = false;

    /**
     * Static despite the m_ prefix, so every EnableButton shares these cached icons.
     */
    private static Image          m_disabledIcon = null;
    private static Image          m_enabledIcon  = null;

    public EnableButton(Composite composite, FormToolkit toolkit, final IEnableListener enableListener) {

        m_button = createButton(composite, toolkit, getDisabledIcon());

        // Starts unchecked, with the disabled icon and the enable tool tip.
        updateEnableButton(false);
        m_button.setEnabled(m_enabled && m_editable);

        m_button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent selectionEvent) {
                // A click on a disabled button is always vetoed, and the listener is not asked.
                if (m_button.getEnabled())
                    selectionEvent.doit = enableListener.changeEnable(m_button.getSelection());
                else
                    selectionEvent.doit = false;
                // GTK ignores doit and has already flipped the check mark: a veto puts the last state back.
                if (selectionEvent.doit)
                    m_checked = m_button.getSelection();
                else
                    m_button.setSelection(m_checked);
            }
        });
    }

    private Button createButton(Composite parent, FormToolkit toolkit, Image image) {

        // CHECK style makes the button a toggle; the toolkit's orientation bits are added to it.
        final Button button = new Button(parent, SWT.CHECK | SWT.FLAT | toolkit.getOrientation());
        button.setImage(image);
        toolkit.adapt(button, true, true);

        button.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {

                if (button.getEnabled())
                    button.setCursor(Cursors.getCursor(SWT.CURSOR_HAND));
                else
                    button.setCursor(Cursors.getCursor(SWT.CURSOR_ARROW));
            }

            public void mouseExit(MouseEvent e) {
                button.setCursor(Cursors.getCursor(SWT.CURSOR_ARROW));
            }
        });
        return button;
    }

    public Control getControl() {
        return m_button;
    }

    public boolean isEnabled() {
        return m_enabled;
    }
    
    public void setEnabled(final boolean enabled) {
        // The flag is stored at once in the caller's thread, while the widget update waits for
        // UI.run and combines it with m_editable as it stands when the runnable runs.
        m_enabled = enabled;
        UI.run(new IR() {

            public void r() throws Exception {
                if (m_button.isDisposed())
                    return;
                m_button.setEnabled(enabled && m_editable);
            }
        });
    }

    public void setEditable(final boolean editable) {
        // Mirrors setEnabled: stored at once, then combined with m_enabled in the UI runnable.
        m_editable = editable;
        UI.run(new IR() {

            public void r() throws Exception {
                if (m_button.isDisposed())
                    return;
                m_button.setEnabled(m_enabled && editable);
            }
        });
    }

    /**
     * Final because the constructor calls it. Checking also requires editability, so enable=true
     * on a non-editable button shows the enabled icon and the disable tool tip but leaves the box
     * unchecked.
     */
    public final void updateEnableButton(final boolean enable) {
        UI.run(new IR() {

            public void r() throws Exception {
                if (m_button.isDisposed())
                    return;

                if (enable) {
                    // Kept in m_checked as well, so a later vetoed click restores this value.
                    m_checked = m_editable;
                    m_button.setSelection(m_checked);
                    m_button.setImage(getEnabledIcon());
                    m_button.setEnabled(m_enabled && m_editable);
                    m_button.setToolTipText(FormNLS.TEXT_DISABLE());
                } else {
                    m_checked = false;
                    m_button.setSelection(m_checked);
                    m_button.setImage(getDisabledIcon());
                    m_button.setEnabled(m_enabled && m_editable);
                    m_button.setToolTipText(FormNLS.TEXT_ENABLE());
                }
            }
        });
    }

    private Image getDisabledIcon() {
        if (m_disabledIcon != null && !m_disabledIcon.isDisposed())
            return m_disabledIcon;
        m_disabledIcon = Images.getIcon("media_stop_red.gif"); //$NON-NLS-1$ 
        return m_disabledIcon;
    }

    private Image getEnabledIcon() {
        if (m_enabledIcon != null && !m_enabledIcon.isDisposed())
            return m_enabledIcon;
        m_enabledIcon = Images.getIcon("media_play_green.gif"); //$NON-NLS-1$ 
        return m_enabledIcon;
    }
}
