package lorlara.tresos.lib2.util.swt;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * This class is used to compute the frequency with which callbacks are received.
 * It makes sure that the callbacks are not received more often than a fixed
 * given time interval. 
 *
 */
public class Guardian
{
  private IGuardianHelper helper;
  private TreeMap<Object, Object> callbackObjects;
  private TreeMap<String, Integer> updateTimers;
  private Timer timer;
  private long waitPeriod;
  /**
   * Each task created for a key raises that key's id. Only the task holding the latest id calls
   * doUpdate when it runs, and older tasks do nothing.
   */
  private class UpdateTimerTask extends TimerTask
  {
    String updateKey;
    int myId;

    public UpdateTimerTask(String updateKey)
    {
      this.updateKey = updateKey;
      Integer id = updateTimers.get(updateKey);
      if (id == null)
      {
        myId = 0;
        updateTimers.put(updateKey, new Integer(0));
      }
      else
      {
        myId = id.intValue() + 1;
        updateTimers.put(updateKey, new Integer(myId));
      }
    }

    @Override
    public void run()
    {
      UI.run(new IR(){
        @Override
        public void r()
        {
          Integer lastIdInt = updateTimers.get(updateKey);
          if (lastIdInt != null)
          {
            int lastId = lastIdInt.intValue();
            // For example, three triggers within waitPeriod create ids 0, 1 and 2. Tasks 0 and 1
            // find 2 and skip, and task 2 updates once.
            if (lastId == myId)
            {
              // Removing the entry makes the next trigger for this key start again at id 0.
              updateTimers.remove(updateKey);
              helper.doUpdate(updateKey);
            }
          }
        }});
    }
  }
  
  /**
   * Constructor
   * 
   * @param helper the helper which should be used for the callback
   * calculations
   * @param waitPeriod the interval in milliseconds 
   */
  public Guardian(IGuardianHelper helper,long waitPeriod)
  {
    this.helper = helper;
    this.callbackObjects = new TreeMap<Object,Object>();
    this.waitPeriod = waitPeriod;
    this.updateTimers = new TreeMap<String, Integer>();
    timer = new Timer(true);
  }
  
  /**
   * This function should be invoked when a callback was received. It starts
   * the timer if no callback with the same key is already registered.
   * 
   * @param o the parameter of the received callback
   * @return true if no other callback with the same key is registered
   */
  public boolean callbackReceived(Object o, String updateKey)
  {
    updateKey = handleNullKey(updateKey);
    // Callback objects are keyed by helper.getKey across all update keys. A key that is already
    // present returns false and schedules no new timer. The keys must be mutually comparable for
    // the TreeMap.
    if (callbackObjects.containsKey(helper.getKey(o)))
    {
      return false;
    }
    callbackObjects.put(helper.getKey(o),o);
    startUpdateTimer(updateKey);
    return true;
  }

  /**
   * Remove a callback which is already received
   * @param o the parameter of the callback
   */
  public void removeCallbackObject(Object o, String updateKey)
  {
    updateKey = handleNullKey(updateKey);
    callbackObjects.remove(helper.getKey(o));
    // The timer restarts even when nothing was removed.
    startUpdateTimer(updateKey);
  }
  
  /**
   * Removes all received callbacks.
   */
  public void clearCallbackObjects(String updateKey)
  {
    updateKey = handleNullKey(updateKey);
    callbackObjects.clear();
    startUpdateTimer(updateKey);
  }
  
  /**
   * Trigger the timer (start a probably new interval)
   */
  public void triggerTimer(String updateKey)
  {
    updateKey = handleNullKey(updateKey);
    startUpdateTimer(updateKey);
  }
  
  /**
   * Starts a new timer interval 
   */
  private void startUpdateTimer(String updateKey)
  {
    Date d = new Date();
    // The task fires waitPeriod milliseconds from now.
    d.setTime(d.getTime() + waitPeriod);
    timer.schedule(new UpdateTimerTask(updateKey), d);
  }
  
  private String handleNullKey(String key)
  {
    if (key == null)
    {
      // All null update keys are merged into one key, since the TreeMap rejects null keys.
      return "";
    }
    return key;
  }
}
