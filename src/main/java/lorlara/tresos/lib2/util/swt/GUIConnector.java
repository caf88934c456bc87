package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.util.SystemProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.texteditor.StatusLineContributionItem;

/**
 * Counts the SWT handles and asks registered listeners to disconnect from
 * their GUI when the handle count grows too large.<br>
 * 
 * Use the system-property <code>-DalwaysDisconnectGUI=true</code> to disconnect
 * on every new handle.
 */
public class GUIConnector implements DisposeListener
{
  public static interface IGUIConnectionListener
  {
    /**
     * Used to disconnect objects from GUI. Needed for memory handling.
     */
    void disconnectGUI();
  }
  
  /**
   * One count is shared by all widgets passed to incHandles. Each widget's dispose event
   * decrements it again.
   */
  private static long HANDLE_COUNTER = 0;
  /**
   * handle count above which listeners get disconnected periodically
   */
  private static final long MAX_HANDLE_COUNT = 5000;
  private static StatusLineContributionItem s_contribution = null;
  
  private static final GUIConnector INSTANCE = new GUIConnector(); 
  private static Set<IGUIConnectionListener> s_listeners = new HashSet<IGUIConnectionListener>();
  
  private GUIConnector()
  {
    super();
  }
  
  
  /**
   * This method should be used to increment the handle counter when a SWT-Handle is created.<br> 
   * Depending on the handle counter the registered listeners might get disconnected from the GUI.
   * @param widget the widget used to set DisposeListener
   */
  public static void incHandles(Widget widget)
  {
    // The single shared instance listens for disposal so that the count goes down again.
    widget.addDisposeListener(INSTANCE);
    HANDLE_COUNTER++;
    // system property -> DisconnectGUI 
    boolean alwaysDisconnect = SystemProperties.getBoolean("alwaysDisconnectGUI", false);
    // Above 5000 handles, listeners are disconnected only on every 100th handle, so first at 5100,
    // then at 5200. With the property set, they are disconnected on every call.
    if (alwaysDisconnect || (HANDLE_COUNTER > MAX_HANDLE_COUNT && HANDLE_COUNTER % 100 == 0))
    {
      disconnectGUI();
    }
    updateGUI();
  }
  
  public static long getHandleCount()
  {
    return HANDLE_COUNTER;
  }
  
  public static long getMaxHandleCount()
  {
    return MAX_HANDLE_COUNT;
  }
  
  public static void addListener(IGUIConnectionListener listener)
  {
    s_listeners.add(listener);
  }
  
  public static void removeListener(IGUIConnectionListener listener)
  {
    s_listeners.remove(listener);
  }
  
  /**
   * disconnects all registered listeners from their GUI 
   */
  public static void disconnectGUI()
  {
    UI.run(new IR()
    {
      public void r() throws Exception
      {
        // iterate over a copy, the listeners may change the set
        for (IGUIConnectionListener listener : new ArrayList<IGUIConnectionListener>(s_listeners))
        {
          listener.disconnectGUI();
        }
      }
    });
  }

  @Override
  public void widgetDisposed(DisposeEvent e)
  {
    HANDLE_COUNTER--;
    updateGUI();
  }
  
  private static void updateGUI()
  {
    // The status line only shows the count after setContributionItem was given a non-null item.
    if(s_contribution != null)
    {
      UI.run(new IR()
      {
        @Override
        public void r() throws Exception
        {
          s_contribution.setText(Long.toString(HANDLE_COUNTER));      
        }
      });
    }
  }

  public static void setContributionItem(StatusLineContributionItem item)
  {
    s_contribution = item;
  }

}
