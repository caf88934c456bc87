package lorlara.tresos.lib2.util.swt.combo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Wrapper class for a groups of RadioButtons that implements {@link IValueWidget}
 */
public class RadioButtons extends AbstractValueWidget {
	/** The group containing a collection radio buttons */
	private Group m_widget = null;

	/** The associated radio buttons */
	private List<RadioButton> m_buttons = null;

	/**
	 * Constructor
	 * @param parent the parent composite
	 * @param text the text/name of this group of buttons
	 * @param labels the names of the radio buttons
	 * @param values the values of the radio buttons
	 */
	public RadioButtons(Composite parent, String text, String[] labels, String[] values) {
		// Labels and values are paired by index, so both arrays are required and must have the
		// same length; a mismatch is rejected before any widget is created.
		if (labels == null) {
			throw new IllegalArgumentException("No labels specified for "
					+ "RadioButtons");
		}
		if (values == null) {
			throw new IllegalArgumentException("No values specified for "
					+ "RadioButtons");
		}
		if (labels.length != values.length) {
			throw new IllegalArgumentException("The number of labels and values provided must be equal!");
		}

		m_widget = new Group(parent, 1);
	    // The group spans two columns of the parent's GridLayout and takes spare horizontal space.
	    m_widget.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		if (text != null) {
			m_widget.setText(text);
		}
		// Each button also spans two columns (see createButton), so the buttons stack one per row.
		GridLayout gridLayout = new GridLayout(2, false);
		m_widget.setLayout(gridLayout);

		m_buttons = new ArrayList<RadioButton>();
		// Buttons are created in array order, so m_buttons keeps the order of labels and values.
		for (int i = 0; i < labels.length; i++) {
			RadioButton button = new RadioButton(labels[i], values[i]);
			m_buttons.add(button);
			button.createButton(m_widget);
		}
	}

	/**
	 * @return the created control
	 * @see lorlara.tresos.lib2.util.swt.wrapper.IValueWidget#getControl()
	 */
	public Control getControl() {
		// the events always occur in the UI thread, so no new thread can
		// be issued that might also use this resource!
		return m_widget;
	}

	/**
	 * @return the selected radio button
	 * @see lorlara.tresos.lib2.util.swt.wrapper.IValueWidget#getValue()
	 */
	public String getValue() {
		// Returns the empty string, never null, when no button is selected or the group is gone.
		String value = "";
		if (m_widget == null) {
			return value;
		}

		synchronized (m_widget) {
			if (!m_widget.isDisposed()) {
				// There is no break, so if several buttons are selected the last one in list order
				// wins.
				for (RadioButton button: m_buttons) {
					if (button.getButton().isDisposed()) {
						continue;
					}
					if (button.getButton().getSelection()) {
						value = button.getValue();
					}
				}
			}
		}
		return value;
	}

	/**
	 * @return whether the group is enabled; true when it is not created,
	 *         false when it is disposed
	 * @see lorlara.tresos.lib2.util.swt.wrapper.IValueWidget#isEnabled()
	 */
	public boolean isEnabled() {
		// True before the group exists and false once it is disposed, as the Javadoc states.
		if (m_widget == null) {
			return true;
		}
		synchronized (m_widget) {
			if (m_widget.isDisposed()) {
				return false;
			}
			return m_widget.isEnabled();
		}
	}

	/**
	 * helper method to unselect all radio buttons
	 */
	public void resetValue() {
		if (m_widget == null) {
			return;
		}
		synchronized (m_widget) {
			if (m_widget.isDisposed()) {
				return;
			}

			// Setting the selection programmatically raises no SWT selection event, so value
			// listeners are not notified here.
			for (RadioButton button : m_buttons) {
				// fail save
				if (button.getButton().isDisposed()) {
					continue;
				}
				button.getButton().setSelection(false);
			}
		}
	}

	/**
	 * @see lorlara.tresos.lib2.util.swt.wrapper.IValueWidget#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		if (m_widget == null) {
			return;
		}
		synchronized (m_widget) {
			if (m_widget.isDisposed()) {
				return;
			}
			// The group and each button are enabled separately, so every live button ends up in
			// the same state as the group.
			m_widget.setEnabled(enabled);
			for (RadioButton button : m_buttons) {
				// fail save
				if (button.getButton().isDisposed()) {
					continue;
				}

				button.getButton().setEnabled(enabled);
			}
		}
	}

	/**
	 * helper method for setting a radio button to be checked
	 *
	 * @param value
	 *            the value of the radio button
	 * @return the new value of the radio button
	 */
	public String setValue(String value) {
		// Stays null, and so is returned, when no button carries the given value. In that case
		// every button is deselected, and a null value clears them all.
		String usedValue = null;

		if (m_widget == null) {
			return null;
		}

		synchronized (m_widget) {
			if (m_widget.isDisposed()) {
				return null;
			}

			for (RadioButton button : m_buttons) {
				// fail save
				if (button.getButton().isDisposed()) {
					continue;
				}

				// Every button whose value matches is selected, so duplicate values select several
				// buttons at once.
				if (button.getValue().equals(value)) {
					button.getButton().setSelection(true);
					usedValue = value;
				} else {
					button.getButton().setSelection(false);
				}
			}
		}
		return usedValue;
	}

	/**
	 * @return true when the control has been created and is disposed
	 */
	public boolean isDisposed() {
		// False before the group is created.
		return (m_widget != null) && (m_widget.isDisposed());
	}

	/**
	 * Wrapper class for a radio button
	 */
	private class RadioButton {
		/** the name of the radio button */
		private String m_label;

		/** the value of the radio button */
		private String m_value;

		/** the button itself */
		private Button m_button;

		/**
		 * Constructor
		 * @param label the radio button name
		 * @param value the value of the radio button
		 */
		public RadioButton(String label, String value) {
			m_label = label;
			m_value = value;
		}

		/**
		 * @return the label of this radio button
		 */
		public String getLabel() {
			return m_label;
		}

		/**
		 * @return the vlaue of this radio button
		 */
		public String getValue() {
			return m_value;
		}

		/**
		 * @return the radio button itself
		 */
		public Button getButton() {
			return m_button;
		}

		/**
		 * helper method to actually create the radio button
		 * @param parent the parent to connect
		 * @return the created radio button
		 */
		protected Button createButton(Composite parent) {
			// m_button stays null until this runs, so getButton must not be used earlier.
			m_button = new Button(parent, SWT.RADIO);
			m_button.setText(m_label);
			m_button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 2, 1));

			// do not forget to add the selection event handling
			m_button.addSelectionListener(new SelectionAdapter() {

				// A default selection (for example Enter) is handled exactly like a click.
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// treat the default selection like a normal selection
					widgetSelected(e);
				}

				// getValue here is this button's own value. SWT also fires this for the radio
				// button losing the selection, which is not told to the listeners.
				@Override
				public void widgetSelected(SelectionEvent e) {
					// react to the radio button selection
					if (m_button.getSelection()) {
						notifyValueChange(getValue());
					}
				}
			});

			return m_button;
		}
	}
}
