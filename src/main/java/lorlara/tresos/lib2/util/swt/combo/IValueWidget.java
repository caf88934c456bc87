package lorlara.tresos.lib2.util.swt.combo;

import org.eclipse.swt.widgets.Control;

/**
 * Generic widget providing access to a single string value.
 * 
 */
public interface IValueWidget {

  /**
   * Returns the actual control to be used for accessing the widget.
   * 
   * @return The widget providing the GUI for accessing the value of the
   *         <code>IValueWidget</code>.
   */
  Control getControl();

  /**
   * Gets the value of the widget. Widgets might return the empty string or 
   * null to indicate that no selection has been made.
   * 
   * @return The actual value of the widget or <code>null</code> if no selection
   *         has been made.
   */
  String getValue();

  /**
   * Sets the value of the value widget - in case the value is not possible
   * for the actual widget, it might not set the value and return 
   * <code>null</code> instead.
   * 
   * @param value The value to be set.
   * @return The value set or <code>null</code> if it could not be set, 
   *         values can also be forced to be different than the ones
   *         provided (e.g. if they are not available).
   */
  String setValue(String value);

  /**
   * Resets the value of the <code>IValueWidget</code>, that is it has no value
   * assigned.
   */
  void resetValue();

  /**
   * Enables or disables the value widget.
   * 
   * @param enabled <code>true</code> if the widget should be enabled,
   *  <code>false</code> otherwise.
   */
  void setEnabled(boolean enabled);
  
  /**
   * Returns whether this widget is enabled.
   * 
   * @return <code>true</code> if the widget is enabled, <code>false</code>
   *  otherwise.
   */
  boolean isEnabled();

  /**
   * Adds a new listener to the value widget.
   * 
   * @param listener The listener to be triggered on value changes.
   */
  void addValueChangeListener(IValueChangeListener listener);

  /**
   * Removes a listener from the value widget.
   * 
   * @param listener The listener to be removed.
   */
  void removeValueChangeListener(IValueChangeListener listener);

}
