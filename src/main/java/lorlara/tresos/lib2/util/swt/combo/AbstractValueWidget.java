package lorlara.tresos.lib2.util.swt.combo;

import java.util.Vector;

/**
 * Abstract base class for every {@link IValueWidget} implementation.
 */
public abstract class AbstractValueWidget implements IValueWidget {
  
  /**
   * Duplicates are allowed: a listener added twice is notified twice, and remove takes out one
   * occurrence.
   */
  private Vector<IValueChangeListener> m_listeners
    = new Vector<IValueChangeListener>();
  
  /** {@inheritDoc} */
  public void addValueChangeListener(IValueChangeListener listener) {
    m_listeners.add(listener);
  }
  
  /** {@inheritDoc} */
  public void removeValueChangeListener(IValueChangeListener listener) {
    m_listeners.remove(listener);
  }
  
  /**
   * Called to notify that the value of the widget has changed.
   * 
   * @param newValue The new value.
   */
  protected void notifyValueChange(String newValue) {
    // Listeners are called in the order they were added, on the thread that reports the change.
    for (IValueChangeListener listener : m_listeners) {
      listener.valueChanged(newValue);
    }
  }
}
