/*
 * A form entry that shows an SWT Combo between a state-switch icon and an optional calc button,
 * and keeps the committed value m_value apart from the text being typed. Typing marks the entry
 * dirty through the modify listener. Return, a list selection or focus loss call commit, which
 * converts the text to data, stores it, writes the formatted text back and notifies the listener.
 * Escape, setValue and setRange call cancel, which puts the view form of m_value back. Widget
 * access goes through UI.run behind disposal checks, and m_noEventing silences listener callbacks
 * while the code rewrites the widget itself.
 */
package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.GUIConnector;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.RIR;
import lorlara.tresos.lib2.util.swt.SWTUtils;
import lorlara.tresos.lib2.util.swt.UI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class SWTComboBoxEntry extends AbstractEntry
{
	// Members with their initial values

	private Point			m_caretPos			= new Point(0, 0);

	private Combo			m_comboBox;

	private CalcButton		m_calcButton;

	private StateSwitchIcon	m_switchIcon		= null;

	/**
	 * Type code from the constructor; 2 enables decimal-point stepping while typing, and 1 or 2
	 * select the converter handling in restoreState.
	 */
	private int				m_type				= 0;

	private MouseListener	m_mouseListener		= null;

	/**
	 * Committed value in data form. It is never null, because setValue and commit both turn null
	 * into "".
	 */
	private String			m_value				= "";			// $NON-NLS-1$

	/**
	 * True from the first modify event until commit, cancel, setRange or refreshComponent clears
	 * it; commit does nothing while it is false.
	 */
	private boolean			m_dirty				= false;

	/**
	 * While true, every fire method returns without calling the listener; it is raised around code
	 * that rewrites the widget.
	 */
	boolean					m_noEventing		= false;

	/**
	 * m_enabled, m_editable and m_auto together decide enablement: the combo is enabled only when
	 * editable, enabled and not auto.
	 */
	private boolean			m_enabled			= true;

	private boolean			m_editable			= true;

	private boolean			m_auto				= false;

	private GridLayout		m_layout			= null;

	/**
	 * Items in data form; they pass through the converter only when copied into the combo.
	 */
	private String[]		m_range				= new String[0];

	/**
	 * Kept in a field so setTextWithoutVerify can detach it and attach it again.
	 */
	private VerifyListener	m_verifyListener;

	public SWTComboBoxEntry(	final Composite parent,
								final TresosFormToolkit toolkit,
								final int type,
								final long columns,
								final CalcButton.PROPERTIES cbProps,
								final StateSwitchItem[] stateItems) {
		// A width of -1 leaves the default widget width in place.
		this(parent, toolkit, type, columns, cbProps, stateItems, -1);
	}

	public SWTComboBoxEntry(	final Composite parent,
								final TresosFormToolkit toolkit,
								final int type,
								final long columns,
								final CalcButton.PROPERTIES cbProps,
								final StateSwitchItem[] stateItems,
								final int width) {
		this(parent, toolkit, type, columns, cbProps, stateItems, width, false);
	}

	public SWTComboBoxEntry(	final Composite parent,
								final TresosFormToolkit toolkit,
								final int type,
								final long columns,
								final CalcButton.PROPERTIES cbProps,
								final StateSwitchItem[] stateItems,
								final int width,
								final boolean grabWidth) {
		// The layout is set before createMainWidgetLayoutData runs, because that method reads
		// horizontalSpacing from getLayout().
		super(parent, 4);

		GUIConnector.incHandles(this);

		boolean hasCalcButton = cbProps != null;

		m_type = type;
		final Image typeImage = SWTHelper.getTypeImage(type);

		toolkit.adapt(this);
		if (grabWidth) {
			// With grabWidth there are always three columns, with or without a calc button;
			// otherwise there are three only when a calc button exists.
			m_layout = new GridLayout(3, false);
		} else {
			m_layout = new GridLayout(hasCalcButton ? 3 : 2, false);
		}
		setLayout(m_layout);

		m_switchIcon = toolkit.getSwitchIcon(this, typeImage, stateItems, true);

		m_comboBox = toolkit.getComboBox(this, type);

		if (hasCalcButton) {
			m_calcButton = toolkit.getCalcDefButton(this, cbProps);
		}

		m_comboBox.setLayoutData(createMainWidgetLayoutData(columns, width, m_comboBox, m_calcButton, grabWidth));
		// Besides storing the flag, this sets the initial enablement and background colour through
		// updateWidgetEnablement.
		setEditable(true);
		m_comboBox.setVisibleItemCount(10);

		// Only the combo is in the tab order, so the icon and the calc button are skipped when
		// tabbing.
		setTabList(new Control[] {m_comboBox});

		addListeners();
	}

	private GridData createMainWidgetLayoutData(final long columns,
												final int width,
												final Combo combo,
												final CalcButton button,
												final boolean grabExcessHorizontalSpace) {
		// Columns of -1 size the combo from a pixel width, and any other value sizes it from a
		// character count. Example of the pixel path: width 200, button 30 wide and spacing 5 give
		// a hint of 200 - 30 - 2*5 = 160, so combo and button together fill the requested width.
		final GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, grabExcessHorizontalSpace, false);
		int comboWidth = TresosFormToolkit.DATA_DEFAULT_WIDGET_WIDTH;

		if (-1 == columns) {
			if (width > 0) {
				comboWidth = width;
			}
			if (button != null) {
				final int buttonWidth = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				gd.widthHint = comboWidth - buttonWidth - ((GridLayout)getLayout()).horizontalSpacing * 2;
			} else {
				gd.widthHint = comboWidth;
			}
		} else {
			// The text width for the given character count is widened by computeTrim, so the
			// combo's border and drop-down area fit around it.
			comboWidth = SWTUtils.getMaximumTextWidth(combo, columns);
			Rectangle rect = combo.computeTrim(0, 0, comboWidth, 0);
			gd.widthHint = rect.width;
		}

		return gd;
	}

	@Override
	public int getType() {
		return m_type;
	}

	/**
	 * Returns the range that is stored in this entry.
	 */
	public String[] getRange() {
		return m_range;
	}

	/**
	 * this method sets the range for this entry.
	 */
	public void setRange(String[] range) {
		// A null or empty range becomes one empty item, so the combo always holds at least one
		// entry.
		if (range == null || range.length == 0) {
			range = new String[] {""};

		}
		m_range = range;
		// cancel discards any pending edit and rewrites the text from m_value before the item list
		// changes.
		cancel();
		m_noEventing = true;
		final String v = m_value;

		final String[] finalRange = range;
		UI.run(new IR() {
			@Override
			public void r() throws Exception {
				if (SWTComboBoxEntry.this.m_comboBox.isDisposed()) {
					return;
				}
				SWTComboBoxEntry.this.m_comboBox.setItems(convertItemsToView(finalRange));
				// setItems can change the shown text, so the value captured in v is written back
				// in view form afterwards.
				setTextWithoutVerify(m_converter != null ? m_converter.convertToView(v) : v);
			}
		});
		m_noEventing = false;
		// Cleared after the widget work, because setting the text fires the modify listener and
		// marks the entry dirty again.
		m_dirty = false;
	}

	/**
	 * Returns a copy, so the converter never writes into the caller's array; null gives null.
	 */
	private String[] convertItemsToView(final String[] items) {
		if (items == null) {
			return null;
		}
		final String[] convertedItems = new String[items.length];
		System.arraycopy(items, 0, convertedItems, 0, items.length);
		if (m_converter == null) {
			return convertedItems;
		}
		for (int i = 0; i < items.length; i++) {
			convertedItems[i] = m_converter.convertToView(items[i]);
		}
		return convertedItems;
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the inner combo. A disposed entry reports false, and Boolean.FALSE is the
		// fallback result handed to UI.run.
		return UI.run(new RIR<Boolean>() {
			@Override
			public Boolean rr() throws Exception {
				if (isDisposed() || SWTComboBoxEntry.this.m_comboBox.isDisposed()) {
					return false;
				}
				return m_comboBox.setFocus();
			}
		}, Boolean.FALSE);
	}

	@Override
	public Control getTabControl() {
		return this;
	}

	@Override
	public void setValue(String value) {
		if (value == null) {
			value = "";
		}
		// An equal value returns early, so the widget is not rewritten and a pending edit
		// survives.
		if (value.equals(m_value)) {
			return;
		}
		m_noEventing = true;
		m_value = value;

		cancel();
		// This runs while m_noEventing is true, so the listener is not told about values set
		// through this method.
		fireValueChange();

		m_noEventing = false;
	}

	@Override
	public String getValue() {
		return m_value;
	}

	@Override
	public void setToolTipText(final String text) {
		UI.run(new IR() {
			@Override
			public void r() throws Exception {
				if (isDisposed() || SWTComboBoxEntry.this.m_comboBox.isDisposed()) {
					return;
				}
				// Both the composite and the combo get the text, so the tip shows over the icon
				// area as well as over the combo.
				SWTComboBoxEntry.super.setToolTipText(text);
				m_comboBox.setToolTipText(text);
			}
		});

	}

	@Override
	public void setEditable(final boolean editable) {
		m_editable = editable;
		updateWidgetEnablement(false);
	}

	@Override
	public void setVisible(final boolean visible) {
		UI.run(new IR() {
			@Override
			public void r() throws Exception {
				if (isDisposed()) {
					return;
				}
				SWTComboBoxEntry.super.setVisible(visible);
			}
		});
	}

	@Override
	public void setEnabled(final boolean enabled) {
		m_enabled = enabled;
		updateWidgetEnablement(true);
	}

	private void updateWidgetEnablement(final boolean updateMouseListener) {
		UI.run(new IR() {
			@Override
			public void r() throws Exception {
				if (isDisposed() || m_comboBox.isDisposed()) {
					return;
				}
				// The mouse listener is only reworked for enablement changes. It is removed first
				// so that it is never registered twice, created once, and attached again only
				// while the entry is disabled.
				if (updateMouseListener) {
					if (m_mouseListener != null) {
						removeMouseListener(m_mouseListener);
					}
					if (!m_enabled) {
						if (m_mouseListener == null) {
							m_mouseListener = new MouseAdapter() {
								@Override
								public void mouseDown(final MouseEvent e) {
									// A disabled combo cannot take focus, so a click on the
									// composite forces focus onto it and reports the entry as
									// focused and active.
									SWTComboBoxEntry.this.forceFocus();

									fireFocusGained();
									setActive(true);
								}
							};
							// add mouse listener even if m_mouseListener != null, maybe it was removed above
						}
						addMouseListener(m_mouseListener);
					}
				}

				m_comboBox.setEnabled(m_editable && m_enabled && !m_auto);
				if (m_calcButton != null) {
					if (!m_calcButton.isDisposed()) {
						// The calc button hides when the entry is disabled or not editable, but
						// auto mode alone does not hide it.
						m_calcButton.setVisible(m_enabled && m_editable);
					}
				}
				updateBgColor();
			}
		});
	}

	@Override
	public void updateBgColor() {
		if (m_comboBox.isDisposed()) {
			return;
		}
		// The colour key follows two choices: whether the combo accepts input (editable, enabled,
		// not auto) and whether the entry is active.
		if (m_editable && m_enabled && !m_auto) {
			if (isActive()) {
				m_comboBox.setBackground(Colors.getColor(getDisplay(), "selbg", Colors.COLOR_SELECTED_BG));
			} else {
				m_comboBox.setBackground(Colors.getColor(getDisplay(), "actbg", Colors.COLOR_ACTIVE_BG));
			}
		} else {
			if (isActive()) {
				m_comboBox.setBackground(Colors.getColor(getDisplay(),
															"inactselbg",
															Colors.COLOR_INACTIVE_SELECTED_BG));
			} else {
				m_comboBox.setBackground(Colors.getColor(getDisplay(), "inactbg", Colors.COLOR_INACTIVE_BG));
			}
		}
	}

	@Override
	public boolean hasFocus() {
		return UI.run(new RIR<Boolean>() {
			@Override
			public Boolean rr() throws Exception {
				if (isDisposed() || m_comboBox.isDisposed()) {
					return false;
				}
				return m_comboBox.isFocusControl();
			}
		}, Boolean.FALSE);
	}

	@Override
	public void cancelEdit() {
		// Typed text is kept rather than thrown away: commit stores it if the entry is dirty, and
		// then only the text selection is cleared.
		commit();
		UI.run(new IR() {
			@Override
			public void r() throws Exception {
				if (m_comboBox.isDisposed()) {
					return;
				}
				m_comboBox.clearSelection();
			}
		});
	}

	public boolean isDirty() {
		return m_dirty;
	}

	public void setInvalidFlag(final boolean invalid) {
		m_switchIcon.setError(invalid);

	}

	public void setWarningFlag(final boolean warning) {
		m_switchIcon.setWarning(warning);
	}

	public void setImporterInfo(final String importerInfo) {
		m_switchIcon.setImportInfo(importerInfo);
	}

	/**
	 * Auto mode disables the combo without touching m_enabled, and the icon shows the auto state.
	 */
	public void setAuto(final boolean auto) {
		m_auto = auto;
		updateWidgetEnablement(false);
		m_switchIcon.setAuto(auto);
	}

	public void setEditState(final CalcButton.State editState) {
		// Entries built without calc button properties ignore edit states.
		if (m_calcButton == null) {
			return;
		}
		m_calcButton.setState(editState);
	}

	// --------------------------------------------------------------------
	// Listeners
	// --------------------------------------------------------------------
	private void addListeners() {
		m_comboBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				keyReleaseOccured(e);
			}
		});

		m_comboBox.addModifyListener(new ModifyListener() {
			// Only the first modification of an edit reports a start, because m_dirty stays true
			// until the edit ends.
			public void modifyText(final ModifyEvent e) {
				editOccured(e);
			}
		});

		m_comboBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent selectionEvent) {
				commit();
			}

			public void widgetSelected(final SelectionEvent selectionEvent) {
				commit();
			}
		});

		m_comboBox.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(final FocusEvent e) {
				setActive(true);
				fireFocusGained();
			}

			@Override
			public void focusLost(final FocusEvent e) {
				m_comboBox.clearSelection();
				fireFocusLost();
				commit();
				setActive(false);
			}
		});

		if (m_calcButton != null) {
			m_calcButton.addStateChangeListener(new ICalcButtonStateChangeRequestListener() {

				@Override
				public void stateChangeRequested(final CalcButton.State oldState, final CalcButton.State newState) {
					// Each requested button state goes to the matching listener request; other
					// states are ignored.
					switch (newState) {
					case AUTO:
						fireSetToAuto();
						break;
					case DEFAULT:
						// The status starts as OK and the listener can downgrade it. Anything not
						// absolutely OK is logged, and anything not OK also raises an error
						// dialog.
						OperationStatus status = OperationStatus.getOkStatus();
						fireSetToDefault(status);
						if (!status.isAbsolutelyOk()) {
							ErrorLog.INSTANCE.log(status);
						}
						if (!status.isOk()) {
							MessageDialog.openError(	getParent().getShell(),
														Lib2NLS.ERROR_OCCURED(),
														Lib2NLS.COULD_NOT_CALCULATE_DEFAULT());
						}
						break;
					case EDITED:
						fireSetManuallyEdited();
						break;
					default:
						break;
					}
				}
			});
		}
		m_verifyListener = new VerifyListener() {
			public void verifyText(final VerifyEvent e) {
				if ((m_converter == null) || (m_comboBox.isDisposed())) {
					return;
				}
				// When the committed value already fails the converter's check, backspace and
				// delete go through unchecked, so the user can delete invalid text. All other keys
				// are checked by the converter against the current text and the event.
				if (!m_converter.verifyValue(m_value)) {
					if ((e.character == SWT.BS) || (e.character == SWT.DEL)) {
						return;
					}
				}
				m_converter.verifyValue(m_comboBox.getText(), e);
			}
		};
		m_comboBox.addVerifyListener(m_verifyListener);
		if (m_switchIcon != null) {
			m_switchIcon.addMouseListener(new MouseAdapter() {

				/**
				 * @see org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent)
				 */
				public void mouseDown(final MouseEvent e) {
					// An enabled entry hands focus to the combo. A disabled one is only reported
					// as focused and marked active, like the composite's own click listener.
					if (m_enabled) {
						m_comboBox.setFocus();
					} else {
						fireFocusGained();
						setActive(true);
					}
				}

			});
		}
	}

	private void keyReleaseOccured(final KeyEvent e) {
		String text = m_comboBox.getText();

		// float entries: step over an existing decimal point when '.' is typed
		if (m_type == 2) {
			// For float entries, typing '.' in front of an existing '.' moves the caret past it.
			// For "12.5" with the caret at 2, the caret moves to 3.
			if (e.keyCode == 46) {
				m_caretPos = m_comboBox.getSelection();

				final int sel = m_caretPos.x;
				if ((text.length() > sel) && (text.charAt(sel) == '.')) {
					m_caretPos.x = sel + 1;
					m_caretPos.y = m_caretPos.x;
					m_comboBox.setSelection(m_caretPos);
				}
			}
		}

		// commit on <Return>
		if (e.character == '\r') {
			commit();
		}
		// cancel on <ESC>
		else if (e.character == 0x1B) {
			// Escape restores the view form of the committed value and drops the pending edit.
			cancel();
			m_comboBox.clearSelection();
		}
	}

	private void editOccured(final ModifyEvent e) {
		if (!m_dirty) {
			fireEditStart();
		}
		m_dirty = true;
	}

	/*
	 * Commits the current value. This method is called by the focusLost event
	 */
	private void commit() {
		if (!m_dirty) {
			return;
		}
		// The edit-stop event goes out before the text is read and stored.
		fireEditStop();

		String text = UI.run(new RIR<String>() {
			@Override
			public String rr() {
				if (m_comboBox.isDisposed()) {
					return null;
				}
				return m_comboBox.getText();
			}
		}, "");
		boolean fireEvent = false;

		// convert the text if necessary
		if (null != m_converter) {
			text = m_converter.convertToData(text);
		}

		if (null == text) {
			text = "";
		}

		// seperate if-clauses are needed, because for String-Types
		// the value "" is always changed
		if (!m_value.equals(text) || "".equals(text)) {
			fireEvent = true;
			m_value = text;
		}

		if (null != m_converter) {
			// The stored data is converted back to view form, so the user sees the formatted
			// version of what was committed.
			text = m_converter.convertToView(text);
		}

		if (null == text) {
			text = "";
		}

		final String fText = text;
		UI.run(new IR() {
			@Override
			public void r() throws Exception {
				if (m_comboBox.isDisposed()) {
					return;
				}
				// The caret stays where the user typed, moved by the difference in lengths the
				// formatting made.
				m_caretPos.x = Math.max(0, m_comboBox.getCaretPosition() + fText.length()
											- m_comboBox.getText().length());
				m_caretPos.y = m_caretPos.x;
				setTextWithoutVerify(fText);
				m_comboBox.setSelection(m_caretPos);
			}
		});

		// Reset after the text write, because setText fires the modify listener, which sets
		// m_dirty again.
		m_dirty = false;
		setActive(true);
		if (fireEvent) {
			fireValueChange();
		}
	}

	/*
	 * Cancels the current edit
	 */
	private void cancel() {
		final String text = (null != getConverter()) ? getConverter().convertToView(m_value) : m_value;
		UI.run(new IR() {
			@Override
			public void r() throws Exception {
				if (m_comboBox.isDisposed()) {
					return;
				}
				// The text is written only when it differs, which avoids a modify event that would
				// mark the entry dirty.
				if (!m_comboBox.getText().equals(text)) {
					setTextWithoutVerify(text);
				}
			}
		});
		m_dirty = false;
	}

	private void setTextWithoutVerify(final String text) {
		// Without detaching, the converter would check text set by the code as if it were typed
		// input and could reject it.
		m_comboBox.removeVerifyListener(m_verifyListener);
		m_comboBox.setText(text);
		m_comboBox.addVerifyListener(m_verifyListener);
	}

	@Override
	public void refreshComponent() {
		// Rebuilds the items and text from the stored range and value, for example after converter
		// settings change, and refreshes the icon.
		m_noEventing = true;
		final String v = m_value;
		UI.run(new IR() {
			@Override
			public void r() throws Exception {
				if (m_comboBox.isDisposed()) {
					return;
				}
				m_comboBox.setItems(convertItemsToView(m_range));
				setTextWithoutVerify(m_converter != null ? m_converter.convertToView(v) : v);
				if (m_switchIcon != null) {
					m_switchIcon.refresh();
				}
			}
		});
		m_noEventing = false;
		// A change of view is no edit: the shown text does not become the value at the next commit.
		m_dirty = false;
	}

	/**
	 * Every fire method does nothing while m_noEventing is set or when no listener is registered.
	 */
	private void fireValueChange() {
		if (!m_noEventing && m_listener != null) {
			m_listener.valueChanged(this);
		}
	}

	private void fireEditStart() {
		if (m_noEventing || m_listener == null) {
			return;
		}
		m_listener.startEdit(this);
	}

	private void fireEditStop() {
		if (m_noEventing || m_listener == null) {
			return;
		}
		m_listener.stopEdit(this);
	}

	private void fireFocusGained() {
		if (m_noEventing || m_listener == null) {
			return;
		}
		m_listener.focusGained(this);
	}

	private void fireFocusLost() {
		if (m_noEventing || m_listener == null) {
			return;
		}
		m_listener.focusLost(this);
	}

	private void fireSetToDefault(final OperationStatus status) {
		if (m_noEventing || m_listener == null) {
			return;
		}
		m_listener.requestSetToDefault(this, status);
	}

	private void fireSetToAuto() {
		if (m_noEventing || m_listener == null) {
			return;
		}
		m_listener.requestSetAuto(this);
	}

	private void fireSetManuallyEdited() {
		if (m_noEventing || m_listener == null) {
			return;
		}
		m_listener.requestSetManuallyEdited(this);
	}

	public void restoreState(final int radix, final StateSwitchItem[] items, final boolean showSeps) {
		// For type 1, radix -1 is passed to the integer converter as 0, and the separator flag is
		// applied. Type 2 applies only the separator flag. Other types change nothing. The casts
		// require the entry's converter to match its type.
		if (getType() == 1) {
			if (radix == -1) {
				((IntegerTextConverter)getConverter()).setRadix(0);
			} else {
				((IntegerTextConverter)getConverter()).setRadix(radix);
			}
			((IntegerTextConverter)getConverter()).setAddSeparators(showSeps);

			m_switchIcon.restoreState(radix, items);
		}
		if (getType() == 2) {
			((FloatTextConverter)getConverter()).setAddSeparators(showSeps);

			m_switchIcon.restoreState(radix, items);
		}
	}

	/**
	 * Gives direct access to the inner widgets; changing them bypasses the state that this entry
	 * keeps.
	 */
	public StateSwitchIcon getStateSwitchIcon() {
		return m_switchIcon;
	}

	public Combo getWidget() {
		return m_comboBox;
	}

	public CalcButton getCalcButton() {
		return m_calcButton;
	}
}
