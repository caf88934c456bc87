package lorlara.tresos.lib2.util.swt;

/**
 * An interface which is used by the Guardian class.
 *
 */
public interface IGuardianHelper
{
  /**
   * Calculate the key for the given object.
   * @param o the object
   * @return the key for the given <code>o</code>.
   */
  Object getKey(Object o);
  
  /**
   * Called by the guardian when the interval for the given update key has
   * elapsed without a newer trigger.
   */
  void doUpdate(String updateKey);
}
