/*
 * Creates a new ViewConsole for each requested name, with the icon stored for that name by
 * setImage, or null if none was stored. Nothing is cached here; ConsoleService keeps the consoles
 * it obtains.
 */
package lorlara.tresos.lib2.console;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Console factory that creates view consoles.
 */
public class ViewConsoleFactory implements IConsoleFactory
{
   /**
    * The one and only console factory.
    */
   public final static ViewConsoleFactory INSTANCE = new ViewConsoleFactory();

   /**
    * Read and written only while holding its own lock.
    */
   private final Map<String, ImageDescriptor> m_images = new HashMap<String, ImageDescriptor>();

   public void setImage(String name, ImageDescriptor image)
   {
      synchronized (m_images)
      {
         m_images.put(name, image);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public IConsole createConsole(String name)
   {
      ImageDescriptor image = null;
      synchronized (m_images)
      {
         image = m_images.get(name);
      }
      // The image is read only at creation, so it must be set before the first request for that
      // name.
      return new ViewConsole(name, image);
   }
}
