package lorlara.tresos.lib2.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonManager {

	/**
	 * Creates a button, sets its style, text and image according to the style, text and image value of the given action, and adds a selection listener to the button which triggers the action 
	 * @param parent - the parent composite
	 * @param style - the style of the new button
	 * @param action - the button associated action
	 * @return the newly created button
	 */
	public static Button createButton(final Composite parent, int style, final IAction action){
		// set style
		Button button = new Button(parent, style);
		
		// set text; an image-only action has none
		if (action.getText() != null) {
			button.setText(action.getText());
		}
		
		// set tooltip
		button.setToolTipText(action.getToolTipText());

		// set enabled state; the property listener below only follows later changes
		button.setEnabled(action.isEnabled());

		// set help
		if (action.getHelpListener() != null)
			button.addHelpListener(action.getHelpListener());

		// set image
		if (action.getImageDescriptor() != null){
			// createImage allocates an operating-system image that SWT does not free by itself, so
			// it is disposed together with the button.
			final Image img = action.getImageDescriptor().createImage();
			button.setImage(img);
			button.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					img.dispose();
				}
			});
		}
		
		// add selection listener
		final Button myButton = button;
		final IAction myAction = action;
		// Both selection kinds run the action, so a plain selection and a default selection each
		// trigger it.
		button.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				myAction.run();
			}

			public void widgetSelected(SelectionEvent e) {
				myAction.run();
			}
		});
		
		// add property listener
		final IPropertyChangeListener propertyListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Only enablement is mirrored. Later changes to the action's text, tooltip or
				// image do not reach the button.
				if (IAction.ENABLED.equals(event.getProperty())) {
					boolean shouldBeEnabled = myAction.isEnabled();
					// setEnabled is skipped when the state already matches.
					if(myButton.getEnabled() != shouldBeEnabled) {
						myButton.setEnabled(shouldBeEnabled);
					}
				}
			}
		};
		action.addPropertyChangeListener(propertyListener);
		// the property listener goes with the button
		button.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				myAction.removePropertyChangeListener(propertyListener);
			}
		});
		
		return button;
	}
	
}
