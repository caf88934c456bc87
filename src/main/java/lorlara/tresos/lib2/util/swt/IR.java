/*
 * Single-method callback, allowed to throw checked exceptions, that GUIConnector and Guardian pass
 * to UI.run.
 */
package lorlara.tresos.lib2.util.swt;

public interface IR
{
  public void r() throws Exception;
}
