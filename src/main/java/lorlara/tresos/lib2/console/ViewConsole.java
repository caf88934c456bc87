/*
 * Presents an Eclipse message console as an IConsole. Constructing one adds it to the platform
 * console manager, and the output and error streams are created lazily, each backed on its first
 * write by a console output stream tinted with a color from the JFace color registry. Color change
 * listeners keep those streams in step with the registry, and dispose removes them. One static
 * listener, registered by the first instance, reacts to consoles removed from the manager by
 * asking ConsoleService to close the console of the same name. No input stream is offered.
 */
package lorlara.tresos.lib2.console;

import lorlara.tresos.lib2.util.swt.UI;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.MessageConsole;

/**
 * View console that uses the Eclipse console view to write output.
 */
public class ViewConsole extends MessageConsole implements IConsole
{
   /**
    * Keys under which stream colors are looked up in the JFace color registry and matched against
    * property change events.
    */
   public final static String COLOR_KEY_INPUT = "lorlara.tresos.lib2.InputStreamColor";
   public final static String COLOR_KEY_OUTPUT = "lorlara.tresos.lib2.OutputStreamColor";
   public final static String COLOR_KEY_ERROR = "lorlara.tresos.lib2.ErrorStreamColor";

   /**
    * Created on first request and then reused, so callers and the color listeners always act on
    * the same instance.
    */
   private ConsoleOutputStream m_outputStream = null;
   private ConsoleOutputStream m_errorStream = null;
   /**
    * Set on the first color lookup for each stream and kept so dispose can remove them from the
    * registry again.
    */
   private IPropertyChangeListener m_changeListenerOutColor;
   private IPropertyChangeListener m_changeListenerErrColor;
   /**
    * Static, so only the first ViewConsole constructed registers a listener with the console
    * manager and later instances reuse it.
    */
   private static IConsoleListener s_listener = null;

   /**
    * Constructor. Adds the console to the console manager.
    * @param consoleName            Name of the console (displayed in menu).
    * @param imageDescriptor        Icon for the menu.
    */
   public ViewConsole(String consoleName, ImageDescriptor imageDescriptor)
   {
      super(consoleName, imageDescriptor);
      ConsolePlugin consolePlugin = ConsolePlugin.getDefault();
      // Adding to the manager is what makes the console appear in the console view; close removes
      // it again.
      consolePlugin.getConsoleManager().addConsoles(new org.eclipse.ui.console.IConsole[] { this });
      registerConsoleListener();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public IOConsoleInputStream getInputStream()
   {
      /* not supported in view console */
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public OutputStream getOutputStream()
   {
      if (null != m_outputStream)
      {
         return m_outputStream;
      }
      // The color is read once here; later changes reach the stream through the property change
      // listener that getOutputColor registers.
      m_outputStream = new ConsoleOutputStream(getOutputColor());
      return m_outputStream;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public OutputStream getErrorStream()
   {
      if (null != m_errorStream)
      {
         return m_errorStream;
      }
      // getErrorColor registers the error color listener on its first successful registry access.
      m_errorStream = new ConsoleOutputStream(getErrorColor());
      return m_errorStream;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void close()
   {
      ConsolePlugin consolePlugin = ConsolePlugin.getDefault();
      // Removing the console notifies the manager's console listeners, including the static one
      // registered in registerConsoleListener.
      consolePlugin.getConsoleManager().removeConsoles(new org.eclipse.ui.console.IConsole[] { this });
   }

   /**
    * Adds a listener for removal of the console, which will then close the
    * service behind it (and free the referenced members).
    */
   private void registerConsoleListener()
   {
      // Once any instance has registered the listener, later constructions skip this step.
      if (null != s_listener)
      {
         return;
      }

      s_listener = new IConsoleListener()
      {
         // ignore
         public void consolesAdded(org.eclipse.ui.console.IConsole[] consoles)
         {
         }

         @Override
         public void consolesRemoved(
               org.eclipse.ui.console.IConsole[] consoles)
         {
            for (org.eclipse.ui.console.IConsole console : consoles)
            {
               // closeConsole does nothing for names ConsoleService has not cached; otherwise it
               // drops the cached console and its wrapper, so the next request for that name gets
               // a new console.
               ConsoleService.INSTANCE.closeConsole(console.getName());
            }
         }
      };
      ConsolePlugin consolePlugin = ConsolePlugin.getDefault();
      consolePlugin.getConsoleManager().addConsoleListener(s_listener);
   }

   /**
    * Gets the color to output data to standard out.
    *
    * @return the color for output.
    */
   private Color getOutputColor()
   {
      Display display = UI.getDisplay();
      if (null == display)
      {
         // A null color means setColor is never applied, so text keeps the console's default
         // color; no listener is registered in this case.
         return null;
      }

      try
      {
         ColorRegistry registry = JFaceResources.getColorRegistry();
         registerOutColorChangeListener(registry);
         return registry.get(COLOR_KEY_OUTPUT);
      }
      catch (RuntimeException ex)
      {
         // A failing registry lookup likewise falls back to the default color.
         return null;
      }
   }

   /**
    * Gets the color to output data to standard error.
    *
    * @return the color for error.
    */
   private Color getErrorColor()
   {
      Display display = UI.getDisplay();
      if (null == display)
      {
         return null;
      }

      try
      {
         ColorRegistry registry = JFaceResources.getColorRegistry();
         registerErrColorChangeListener(registry);
         return registry.get(COLOR_KEY_ERROR);
      }
      catch (Exception ignore)
      { // no color available: ignore
         return null;
      }
   }

   private void registerOutColorChangeListener(ColorRegistry registry)
   {
      // At most one listener per stream kind is added to the registry, however often this runs.
      if (null == m_changeListenerOutColor)
      {
         m_changeListenerOutColor = new ColorPropertyChangeListener(registry,
               COLOR_KEY_OUTPUT)
         {
            @Override
            protected ConsoleOutputStream getStream()
            {
               // Goes through getOutputStream rather than the field, so the stream is created if a
               // color change arrives before any output.
               return (ConsoleOutputStream) getOutputStream();
            }
         };

         registry.addListener(m_changeListenerOutColor);
      }
   }

   private void registerErrColorChangeListener(ColorRegistry registry)
   {
      if (null == m_changeListenerErrColor)
      {
         m_changeListenerErrColor = new ColorPropertyChangeListener(registry,
               COLOR_KEY_ERROR)
         {
            @Override
            protected ConsoleOutputStream getStream()
            {
               return (ConsoleOutputStream) getErrorStream();
            }
         };
         registry.addListener(m_changeListenerErrColor);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void dispose()
   {
      // Listeners are removed before super.dispose so the registry stops calling into a disposed
      // console.
      ColorRegistry registry = JFaceResources.getColorRegistry();
      if (null != m_changeListenerOutColor)
      {
         registry.removeListener(m_changeListenerOutColor);
      }
      if (null != m_changeListenerErrColor)
      {
         registry.removeListener(m_changeListenerErrColor);
      }
      super.dispose();
   }

   /**
    * Output stream implementation.
    */
   private class ConsoleOutputStream extends OutputStream
   {
      private Color m_color;
      private IOConsoleOutputStream m_os = null;

      public ConsoleOutputStream(Color color)
      {
         m_color = color;
      }

      /**
       * Sets the color for the current output stream.
       *
       * @param color
       *           the new output color.
       */
      public synchronized void setColor(Color color)
      {
         // The color is stored even before the platform stream exists, and getOutputStream applies
         // it when m_os is first created. A null color is stored but not applied, leaving the live
         // stream's current color.
         m_color = color;
         if (null == m_os)
         {
            return;
         }
         if (null != m_color)
         {
            m_os.setColor(m_color);
         }
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void write(int b) throws IOException
      {
         // The platform stream is created on the first byte written, not when this wrapper is
         // constructed.
         IOConsoleOutputStream os = getOutputStream();

         // Writes after the platform stream is closed are dropped silently instead of raising an
         // IOException.
         if (os.isClosed())
         { // the underlying stream is closed
            return; // so we ignore this
         }

         os.write(b);
      }

      /**
       * Synchronized like setColor, so creating the stream and applying the color cannot
       * interleave with a color change.
       */
      private synchronized IOConsoleOutputStream getOutputStream()
      {
         if (null != m_os)
         {
            return m_os;
         }

         // newOutputStream belongs to the enclosing console, so the output and error wrappers each
         // get their own stream into the same console document.
         m_os = newOutputStream();
         if (null != m_color)
         {
            m_os.setColor(m_color);
         }

         return m_os;
      }
   }

   private abstract class ColorPropertyChangeListener
         implements IPropertyChangeListener
   {
      private final ColorRegistry m_registry;
      private final String m_colorName;

      public ColorPropertyChangeListener(ColorRegistry registry,
            String colorName)
      {
         m_registry = registry;
         m_colorName = colorName;
      }

      public void propertyChange(PropertyChangeEvent event)
      {
         // Events for any other color key are ignored.
         if (m_colorName.equals(event.getProperty()))
         {
            try
            {
               Color c = m_registry.get(m_colorName);
               if (null != c)
               {
                  // Lookup or setColor failures are swallowed, leaving the previous color in
                  // place.
                  getStream().setColor(c);
               }
            }
            catch (Exception ignore)
            {
               // ignore
            }
         }
      }

      protected abstract ConsoleOutputStream getStream();
   }
}
