package lorlara.tresos.lib2.util.swt.combo;

/**
 * Listener for detecting value changes of {@link IValueWidget}.
 */
public interface IValueChangeListener {

  /**
   * Called by a {@link IValueWidget} whenever the value of the widget
   * has changed.
   * 
   * @param newValue The new value the widget has changed to (if the widget
   * allows to deallocate selections or if no selection possibilities are
   * left, the <code>newValue</code> might be <code>null</code>).
   */
  void valueChanged(String newValue);

}
