package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.GUIConnector;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.RIR;
import lorlara.tresos.lib2.util.swt.UI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * abstract base class for text based entry fields
 */
public abstract class AbstractTextEntry extends AbstractEntry {
    public AbstractTextEntry(Composite parent, TresosFormToolkit toolkit) {
        super(parent, SWT.NONE);
        GUIConnector.incHandles(this);
        toolkit.adapt(this);
    }

    /**
     * caret position in the text field
     */
    private int m_caretPos = 0;

    /**
     * the text field
     */
    protected Text m_text;

    /**
     * this button may be present to calculate the values according to some
     * heuristic
     */
    protected CalcButton m_button;

    /**
     * this button may be present to switch the default number representation
     */
    protected StateSwitchIcon m_switchIcon = null;

    /**
     * the type of this text entry (unknown,integer,float). If this is unknown,
     * the text entry is a normal text whose value may be specified in its
     * narrow converter
     */
    protected int m_type = 0;

    /**
     * this MouseListener is added to this entry to catch single clicks when
     * the text entry is disabled and to activate it on this mouse click. The
     * listener is only added while the entry is disabled, so that it is not
     * triggered on every mouse click in enabled text entries
     */
    private MouseListener m_mouseListener = null;

    /**
     * current value of the edited text
     */
    private String m_value = "";

    /**
     * true if the text entry was edited, false otherwise
     */
    private boolean m_dirty = false;

    /**
     * true to not fire events during change of contents (problems can occur
     * when changes of the content trigger other updates)
     */
    private boolean m_noEventing = false;

    /**
     * the verify listener
     */
    private VerifyListener m_verifyListener;

    /**
     * true if the text entry is editable, false otherwise
     */
    private boolean m_editable = true;

    /**
     * true if the text entry is enabled, false otherwise
     */
    private boolean m_enabled = true;

    /**
     * true if the text entry is set to AUTO, false otherwise. This is only
     * valid for fields which have an automatic value as default.
     */
    private boolean m_auto = false;

    /**
     * get the type of the text entry (unknown, integer, float)
     *
     * @return the type (unknown, integer, float)
     */
    @Override
    public int getType() {
        return m_type;
    }

    /**
     * set a new value instead of the current value for the text field
     *
     * @param value the new value
     */
    @Override
    public void setValue(String value) {
        // A null value is stored as the empty string, so getValue never returns null after this
        // call.
        if (value == null) {
            value = ""; //$NON-NLS-1$
        }
        // An equal value returns early without refreshing the field, so unsaved typing in the text
        // field stays as it is.
        if (value.equals(m_value)) {
            return;
        }

        // The flag stays set while cancel() rewrites the field, so the modify events this causes
        // do not reach the listener as an edit start. It also keeps fireValueChange silent: a
        // value set here is never reported back to the listener.
        m_noEventing = true;
        m_value = value;
        cancel();
        fireValueChange();
        m_noEventing = false;
    }

    /**
     * get the current value of the text field
     *
     * @return the current value
     */
    @Override
    public String getValue() {
        return m_value;
    }

    /**
     * sets the focus to the text entry
     *
     * @return true if successful or false if something keeps the focus from
     *         being set
     */
    @Override
    public boolean setFocus() {
        return UI.run(new RIR<Boolean>() {
            @Override
            public Boolean rr() throws Exception {
                if (isDisposed() || m_text.isDisposed()) {
                    return false;
                }
                return m_text.setFocus();
            }
        }, false);
    }

    @Override
    public Control getTabControl() {
        return this;
    }

    /**
     * sets this text entry's visibility to given state
     *
     * @param b the visibility of this entry
     */
    @Override
    public void setVisible(final boolean b) {
        UI.run(new IR() {
            @Override
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                AbstractTextEntry.super.setVisible(b);
            }
        });
    }

    /**
     * set invalid flag: display an error marker if given value is invalid
     *
     * @param invalid true to signal invalidity, false to signal validity
     */
    public void setInvalidFlag(boolean invalid) {
        m_switchIcon.setError(invalid);
    }

    /**
     * set warning flag: display a warning marker if given value is true
     *
     * @param warning True if is TRUE, show warning symbol
     */
    public void setWarningFlag(boolean warning) {
        m_switchIcon.setWarning(warning);
    }

    /**
     * set importer info: display a icon and tooltip with an importer info
     *
     * @param importerInfo the warning
     */
    public void setImporterInfo(String importerInfo) {
        m_switchIcon.setImportInfo(importerInfo);
    }

    /**
     * set Auto icon: display an Auto icon and makes the text field read-only
     * for this entry if given value is true
     *
     * @param auto True if is AUTO, show auto symbol
     */
    public void setAuto(final boolean auto) {
        // The flag is stored before UI.run so the runnable computes editability and the background
        // color from the new state.
        m_auto = auto;
        UI.run(new IR() {

            @Override
            public void r() throws Exception {
                if (m_text.isDisposed()) {
                    return;
                }
                // AUTO only makes the text read-only. The calc button's visibility ignores AUTO,
                // so the button can still be used while the field is in AUTO.
                m_text.setEditable(m_editable && !m_auto);
                // invisible if not editable or not enabled
                if (m_button != null && !m_button.isDisposed()) {
                    m_button.setVisible(m_editable && m_enabled);
                }
                updateBgColor();
            }
        });
        // Unlike the calc button, the switch icon is used here without a null check.
        m_switchIcon.setAuto(auto);
    }

    /**
     * set the icon state for !EDIT !MODIFIED or !EDIT MODIFIED
     *
     * @param editState to set
     */
    public void setEditState(CalcButton.State editState) {
        if (m_button == null) {
            return;
        }
        m_button.setState(editState);
    }

    /**
     * set the tooltip text for this text entry
     */
    @Override
    public void setToolTipText(final String text) {
        UI.run(new IR() {
            @Override
            public void r() throws Exception {
                if (isDisposed() || m_text.isDisposed()) {
                    return;
                }
                AbstractTextEntry.super.setToolTipText(text);
                m_text.setToolTipText(text);
            }
        });
    }

    /**
     * set the editable state of the text field to given value
     *
     * @param editable the new editable state
     */
    @Override
    public void setEditable(final boolean editable) {
        // Editability of the text widget is always computed as m_editable && !m_auto, so turning
        // this on does not undo AUTO.
        m_editable = editable;
        UI.run(new IR() {

            @Override
            public void r() throws Exception {
                if (m_text.isDisposed()) {
                    return;
                }
                m_text.setEditable(m_editable && !m_auto);
                // invisible if not editable or not enabled
                if (m_button != null && !m_button.isDisposed()) {
                    m_button.setVisible(m_editable && m_enabled);
                }
                updateBgColor();
            }
        });
    }

    /**
     * set the enabled/disabled state of this text entry
     *
     * @param enabled the new enabled state
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // The mouse listener is reconfigured before the widget is enabled, so a disabled entry
        // always has exactly one click listener.
        m_enabled = enabled;
        UI.run(new IR() {
            @Override
            public void r() throws Exception {
                if (m_text.isDisposed()) {
                    return;
                }
                //reconfigure enabledmousehandler
                addEnabledDisabledMouseListener(m_enabled);

                m_text.setEnabled(m_enabled);
                // invisible if not editable or not enabled
                if (m_button != null && !m_button.isDisposed()) {
                    m_button.setVisible(m_enabled && m_editable);
                }
                updateBgColor();
            }
        });
    }

    /**
     * add/remove the MouseListener which activates this entry when it is
     * disabled and clicked at by the user
     *
     * @param isEnabled the enabled state of the entry; the listener is only
     *                  added when this is false
     */
    private void addEnabledDisabledMouseListener(boolean isEnabled) {
        //add mouse listener to trigger active state
        if (m_mouseListener != null) {
            // The old registration is removed first, so repeated calls never add the same listener
            // twice. The single instance is reused.
            removeMouseListener(m_mouseListener);
        }

        if (!isEnabled) {
            if (m_mouseListener == null) {
                m_mouseListener = new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent e) {
                        // A disabled text widget cannot take the focus, so the composite takes it
                        // and the entry is activated by hand.
                        forceFocus();
                        fireFocusGained();
                        setActive(true);
                    }
                };
            }
            addMouseListener(m_mouseListener);
        }
    }

    /**
     * apply the current color settings to the text field of this entry
     */
    @Override
    public void updateBgColor() {
        if (m_text.isDisposed()) {
            return;
        }

        // AUTO counts as not editable for coloring. Each of the two groups has a selected and an
        // unselected color depending on isActive().
        if (m_editable && m_enabled && !m_auto) {
            if (isActive()) {
                m_text.setBackground(Colors.getColor(getDisplay(),
                        "selbg", Colors.COLOR_SELECTED_BG));
            } else {
                m_text.setBackground(Colors.getColor(getDisplay(),
                        "actbg", Colors.COLOR_ACTIVE_BG));
            }
        } else {
            if (isActive()) {
                m_text.setBackground(Colors.getColor(getDisplay(),
                        "inactselbg",
                        Colors.COLOR_INACTIVE_SELECTED_BG));
            } else {
                m_text.setBackground(Colors.getColor(getDisplay(),
                        "inactbg", Colors.COLOR_INACTIVE_BG));
            }
        }
    }

    /**
     * returns true if the text field in this entry has the focus
     */
    @Override
    public boolean hasFocus() {
        return UI.run(new RIR<Boolean>() {
            @Override
            public Boolean rr() {
                if (isDisposed() || m_text.isDisposed()) {
                    return false;
                }
                return m_text.isFocusControl();
            }
        }, false);
    }

    /**
     * end edit mode by committing the current text of the text entry
     */
    @Override
    public void cancelEdit() {
        // Ending edit mode keeps the typed text by committing it. Only cancel() discards edits.
        commit();
    }

    /**
     * tells whether there are unsaved changes in the text field
     *
     * @return true if there are unsaved changes, false otherwise
     */
    public boolean isDirty() {
        return m_dirty;
    }

    /**
     * add the listeners to the text field
     */
    protected void addListeners() {

        //listeners for the text field
        m_text.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                editOccured(e);
            }
        });

        m_text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                fireFocusGained();
                setActive(true);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // The order matters: commit() calls setActive(true), so setActive(false) must come
                // last or the entry would stay active after losing focus.
                fireFocusLost();
                commit();
                setActive(false);
            }
        });

        //listener for the calc button, if present
        if (m_button != null) {
            m_button.addStateChangeListener(
                    new ICalcButtonStateChangeRequestListener() {
                        @Override
                        public void stateChangeRequested(CalcButton.State oldState,
                                                         CalcButton.State newState) {
                            switch (newState) {
                                case AUTO:
                                    fireSetToAuto();
                                    break;
                                case DEFAULT:
                                    // The status starts as OK and the listener may downgrade it
                                    // while computing the default.
                                    OperationStatus status = OperationStatus.getOkStatus();
                                    fireSetToDefault(status);
                                    // Any deviation from a fully OK status is logged, but the
                                    // error dialog appears only when isOk() is false.
                                    if (!status.isAbsolutelyOk()) {
                                        ErrorLog.INSTANCE.log(status);
                                    }
                                    if (!status.isOk()) {
                                        MessageDialog.openError(getParent().getShell(),
                                                Lib2NLS.ERROR_OCCURED(),
                                                Lib2NLS.COULD_NOT_CALCULATE_DEFAULT());
                                    }
                                    break;
                                case EDITED:
                                    fireSetManuallyEdited();
                                    break;
                                default:
                                    //nothing to do
                                    break;
                            }
                        }
                    });
        }

        m_verifyListener = new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                // Without a converter every input is accepted.
                if ((m_converter == null) || m_text.isDisposed()) {
                    return;
                }

                // let backspace/delete pass unchecked while the current value
                // is invalid
                if (!m_converter.verifyValue(m_value) &&
                        ((e.character == (char) 0x08) ||
                                (e.character == (char) 0x7F))) {
                    return;
                }

                // now let the converter verify the new text with regard to
                // what has already been entered
                m_converter.verifyValue(m_text.getText(), e);
            }
        };
        m_text.addVerifyListener(m_verifyListener);

        if (m_switchIcon != null) {
            m_switchIcon.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    // A disabled text widget cannot take the focus, so the entry is activated
                    // directly instead.
                    if (m_text.isEnabled()) {
                        m_text.setFocus();
                    } else {
                        fireFocusGained();
                        setActive(true);
                    }
                }
            });
        }
    }

    /**
     * reacts to edits of the text field, sets the dirty flag if necessary
     *
     * @param e the SWT modify event
     */
    private void editOccured(ModifyEvent e) {
        // The edit start is sent only once per edit session. The session ends when commit() or
        // cancel() resets the dirty flag.
        if (!m_dirty) {
            fireEditStart();
        }
        m_dirty = true;
    }

    /**
     * commit any changes of the text field
     */
    protected void commit() {
        // try to save the modifications to the text field if any
        if (!m_dirty) {
            // Without edits nothing is converted, written back or fired.
            return;
        }

        // The edit stop is sent before the text is read and converted.
        fireEditStop();

        // get text from swt text entry
        String text = UI.run(new RIR<String>() {
            @Override
            public String rr() {
                if (m_text.isDisposed()) {
                    return null;
                }
                return m_text.getText();
            }
        }, ""); //$NON-NLS-1$

        boolean fireEvent = false;
        if (m_converter != null) {
            // The converter turns the view text into data. A null result from it is stored as the
            // empty string.
            text = m_converter.convertToData(text);
        }
        if (text == null) {
            text = ""; //$NON-NLS-1$
        }
        // A value change is fired only when the converted data differs from the stored value.
        if (!m_value.equals(text)) {
            fireEvent = true;
            m_value = text;
        }
        if (m_converter != null) {
            String newText = m_converter.convertToView(text);
            if (newText == null) {
                newText = ""; //$NON-NLS-1$
            }

            // update text field and new caret position
            text = newText;
        }

        final String fText = text;
        UI.run(new IR() {
            @Override
            public void r() throws Exception {
                if (m_text.isDisposed()) {
                    return;
                }
                // The formatted view text bypasses verification so the converter cannot reject its
                // own output. The resulting modify event finds the flag still dirty and so sends
                // no second edit start. The caret stays where the user typed, moved by the
                // difference in lengths the formatting made.
                m_caretPos = Math.max(0, m_text.getCaretPosition() + fText.length()
                        - m_text.getText().length());
                setTextWithoutVerify(fText);
                m_text.setSelection(m_caretPos, m_caretPos);
            }
        }
        );

        // no further processing
        m_dirty = false;
        setActive(true);

        if (fireEvent) {
            // The value change is fired last, after the field, the dirty flag and the active state
            // are settled.
            fireValueChange();
        }
    }

    /**
     * cancel any changes of the text field
     */
    protected void cancel() {
        // update the textfield to the current value
        final String text = (getConverter() != null) ? getConverter().
                convertToView(m_value) : m_value;

        UI.run(new IR() {
            @Override
            public void r() throws Exception {
                if (m_text.isDisposed()) {
                    return;
                }
                // update without a nice verify consideration
                if (!m_text.getText().equals(text)) {
                    setTextWithoutVerify(text);
                }
            }
        }
        );

        // the modifications to the text field are lost
        m_dirty = false;
    }

    /**
     * set the given text of the text widget with temporarily disabling the
     * verify listener
     *
     * @param text text
     */
    private void setTextWithoutVerify(String text) {
        // The verify listener is detached only for this setText and reattached right after, so
        // user input is always verified.
        m_text.removeVerifyListener(m_verifyListener);
        m_text.setText(text);
        m_text.addVerifyListener(m_verifyListener);
    }

    /**
     * refreshs the value in the textfield/label of the component
     */
    @Override
    public void refreshComponent() {
        // update the textfield to the current value
        final String text = (getConverter() != null) ? getConverter().
                convertToView(m_value) : m_value;

        // A change of view is no edit: it sends no event and leaves the field clean.
        m_noEventing = true;
        UI.run(new IR() {
            @Override
            public void r() throws Exception {
                if (m_text.isDisposed()) {
                    return;
                }
                // NB: do an update without a nice verify considerations
                if (!m_text.getText().equals(text)) {
                    setTextWithoutVerify(text);
                }
                // The switch icon is optional here, so it is null-checked before the refresh.
                if (m_switchIcon != null) {
                    m_switchIcon.refresh();
                }
            }
        }
        );
        m_noEventing = false;
        m_dirty = false;
    }

    /**
     * forward value change event if not in no-eventing mode
     */
    private void fireValueChange() {
        // All fire methods do nothing while m_noEventing is set or no listener is attached.
        if ((!m_noEventing) && (m_listener != null)) {
            m_listener.valueChanged(this);
        }
    }

    /**
     * forward edit start event
     */
    private void fireEditStart() {
        if ((!m_noEventing) && (m_listener != null)) {
            m_listener.startEdit(this);
        }
    }

    /**
     * forward edit stop event
     */
    private void fireEditStop() {
        if ((!m_noEventing) && (m_listener != null)) {
            m_listener.stopEdit(this);
        }
    }

    /**
     * forward focus gained event
     */
    private void fireFocusGained() {
        if ((!m_noEventing) && (m_listener != null)) {
            m_listener.focusGained(this);
        }
    }

    /**
     * forward focus lost event
     */
    private void fireFocusLost() {
        if ((!m_noEventing) && (m_listener != null)) {
            m_listener.focusLost(this);
        }
    }

    /**
     * forward set to default event
     */
    private void fireSetToDefault(OperationStatus status) {
        if ((!m_noEventing) && (m_listener != null)) {
            m_listener.requestSetToDefault(this, status);
        }
    }

    /**
     * forward set to auto event
     */
    private void fireSetToAuto() {
        if ((!m_noEventing) && (m_listener != null)) {
            m_listener.requestSetAuto(this);
        }
    }

    /**
     * forward set to manually edited event
     */
    private void fireSetManuallyEdited() {
        if ((!m_noEventing) && (m_listener != null)) {
            m_listener.requestSetManuallyEdited(this);
        }
    }

    /**
     * restore a previously saved state to the widget
     *
     * @param radix   the radix value to be used to display this value: -1 for
     *                no number system icon, 0 for default setting view, 2
     *                binary, 8 octal, 10 decimal, 16 hexadecimal
     * @param items   the choice to be displayed in the state switcher icon or
     *                null if no choice should be displayed
     * @param showSeps false to turn of show separators
     */
    public void restoreState(int radix, StateSwitchItem[] items, boolean showSeps) {
        // Type 1 uses an IntegerTextConverter. A radix of -1 reaches the converter as 0 (the
        // default view), while the icon still receives -1 so that it shows no number system.
        if (getType() == 1) {
            if (radix == -1) {
                ((IntegerTextConverter) getConverter()).setRadix(0);
            } else {
                ((IntegerTextConverter) getConverter()).setRadix(radix);
            }
            m_switchIcon.restoreState(radix, items);
            ((IntegerTextConverter) getConverter()).
                    setAddSeparators(showSeps);
        }
        // Type 2 uses a FloatTextConverter and ignores the radix. The radix is only passed on to
        // the icon.
        if (getType() == 2) {
            m_switchIcon.restoreState(radix, items);
            ((FloatTextConverter) getConverter()).
                    setAddSeparators(showSeps);
        }

    }

    /**
     * get the switch icon widget, if any, null otherwise
     *
     * @return the switch icon widget
     */
    public StateSwitchIcon getStateSwitchIcon() {
        return m_switchIcon;
    }

    /**
     * get the text field
     *
     * @return text field
     */
    public org.eclipse.swt.widgets.Text getWidget() {
        return m_text;
    }

    /**
     * get the calc button
     *
     * @return calc button
     */
    public CalcButton getCalcButton() {
        return m_button;
    }
}
