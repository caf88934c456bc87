package lorlara.tresos.lib2.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Console service holds references to the consoles that are used by the
 * actual command implementations. The class is intended to be used as a
 * singleton service that should be used to retrieve references to the
 * consoles that the commands write to and read from.
 */
public class ConsoleService
{
   /**
    * Error stream that resolves its console by name on every call. After setConsoleFactory or
    * closeConsole, the same delegate reaches the replacement console. When no console or error
    * stream exists, each call does nothing.
    */
   private class ErrorStreamDelegate extends OutputStream
   {
      /** unique identifier of this console */
      private String m_consoleName;

      /**
       * Constructor. Sets the <code>m_consoleName</code> member.
       *
       * @param consoleName unique identifier of the associated console.
       */
      public ErrorStreamDelegate(String consoleName)
      {
         m_consoleName = consoleName;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void close() throws IOException
      {
         // If the named console is no longer cached, this lookup asks the factory for a new one
         // before closing its error stream.
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream errorStream = console.getErrorStream();

         if (null == errorStream)
         {    // the error stream is not available
            return;
         }
         errorStream.close();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void flush() throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream outputStream = console.getErrorStream();

         if (null == outputStream)
         {    // the error stream is not available
            return;
         }
         outputStream.flush();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void write(byte[] b, int off, int len) throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream outputStream = console.getErrorStream();

         if (null == outputStream)
         {    // the error stream is not available
            return;
         }
         outputStream.write(b, off, len);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void write(byte[] b) throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream outputStream = console.getErrorStream();

         if (null == outputStream)
         {    // the error stream is not available
            return;
         }
         outputStream.write(b);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void write(int b) throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream outputStream = console.getErrorStream();

         if (null == outputStream)
         {    // the error stream is not available
            return;
         }
         outputStream.write(b);
      }
   }

   /**
    * Input stream delegate that forwards all calls to the input stream of
    * the associated console.
    */
   private class InputStreamDelegate extends InputStream
   {
      /** unique identifier of this console */
      private String m_consoleName;

      /**
       * Constructor. Sets the <code>m_consoleName</code> member.
       *
       * @param consoleName unique identifier of the associated console.
       */
      public InputStreamDelegate(String consoleName)
      {
         m_consoleName = consoleName;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public int available() throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return 0;
         }
         InputStream inputStream = console.getInputStream();

         if (null == inputStream)
         {    // the input stream is not available
            return 0;
         }
         return inputStream.available();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void close() throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         InputStream inputStream = console.getInputStream();

         if (null == inputStream)
         {    // the input stream is not available
            return;
         }
         inputStream.close();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public synchronized void mark(int readlimit)
      {
         // The lock is on this delegate, not on the console's stream. A mark and a later reset may
         // reach different streams if the console was replaced in between.
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         InputStream inputStream = console.getInputStream();

         if (null == inputStream)
         {    // the input stream is not available
            return;
         }
         inputStream.mark(readlimit);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public boolean markSupported()
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return false;
         }
         InputStream inputStream = console.getInputStream();

         if (null == inputStream)
         {    // the input stream is not available
            return false;
         }
         return inputStream.markSupported();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public int read() throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return -1;
         }
         InputStream inputStream = console.getInputStream();

         if (null == inputStream)
         {    // the input stream is not available
            return -1;
         }
         return inputStream.read();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public int read(byte[] b, int off, int len) throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return -1;
         }
         InputStream inputStream = console.getInputStream();

         if (null == inputStream)
         {    // the input stream is not available
            return -1;
         }
         return inputStream.read(b, off, len);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public int read(byte[] b) throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return -1;
         }
         InputStream inputStream = console.getInputStream();

         if (null == inputStream)
         {    // the input stream is not available
            return -1;
         }
         return inputStream.read(b);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public synchronized void reset() throws IOException
      {
         // With no console or input stream, this returns silently instead of throwing.
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         InputStream inputStream = console.getInputStream();

         if (null == inputStream)
         {    // the input stream is not available
            return;
         }
         inputStream.reset();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public long skip(long n) throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return 0;
         }
         InputStream inputStream = console.getInputStream();

         if (null == inputStream)
         {    // the input stream is not available
            return 0;
         }
         return inputStream.skip(n);
      }
   }

   /**
    * Output stream delegate implementation that implements the methods of
    * OutputStream by delegating them to the associated console.
    */
   private class OutputStreamDelegate extends OutputStream
   {
      /** unique identifier of this console */
      private String m_consoleName;

      /**
       * Constructor. Sets the <code>m_consoleName</code> member.
       *
       * @param consoleName    the unique identifier of the console associated with this output stream.
       */
      public OutputStreamDelegate(String consoleName)
      {
         m_consoleName = consoleName;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void close() throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream outputStream = console.getOutputStream();

         if (null == outputStream)
         {    // the output stream is not available
            return;
         }
         outputStream.close();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void flush() throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream outputStream = console.getOutputStream();

         if (null == outputStream)
         {    // the output stream is not available
            return;
         }
         outputStream.flush();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void write(byte[] b, int off, int len) throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream outputStream = console.getOutputStream();

         if (null == outputStream)
         {    // the output stream is not available
            return;
         }
         outputStream.write(b, off, len);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void write(byte[] b) throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream outputStream = console.getOutputStream();

         if (null == outputStream)
         {    // the output stream is not available
            return;
         }
         outputStream.write(b);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void write(int b) throws IOException
      {
         IConsole console = getConsole(m_consoleName);
         if (null == console)
         {    // this should not happen
            return;
         }
         OutputStream outputStream = console.getOutputStream();

         if (null == outputStream)
         {    // the output stream is not available
            return;
         }
         outputStream.write(b);
      }
   }

   /**
    * The console wrapper delegate interface calls to the <tt>Console</tt>
    * instance held by the service. This delegation not only ensures that
    * the returned streams remain valid (as long as they are not closed),
    * it also facilitates the exchange of IConsole instances in the service
    * implementation without notifying the client.
    */
   private class ConsoleWrapper implements IConsole
   {
      /** unique identifier of this console */
      private String m_consoleName;
      /**
       * The three delegates are built once per wrapper. That is why the service hands out the same
       * stream objects for a name until the wrapper is dropped.
       */
      private InputStream m_inputStream;
      private OutputStream m_outputStream;
      private OutputStream m_errorStream;

      public ConsoleWrapper(String consoleName)
      {
         m_consoleName = consoleName;

         m_inputStream = new InputStreamDelegate(consoleName);
         m_outputStream = new OutputStreamDelegate(consoleName);
         m_errorStream = new ErrorStreamDelegate(consoleName);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public InputStream getInputStream()
      {
         return m_inputStream;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public OutputStream getOutputStream()
      {
         return m_outputStream;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public OutputStream getErrorStream()
      {
         return m_errorStream;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void close()
      {
         // Closes the console cached for the name and drops it and this wrapper, so the next
         // request gets a new console.
         closeConsole(m_consoleName);
      }
   }

   /** The name of the standard console. */
   public final static String DEFAULT_NAME = "Console";

   /** The factory that is used to instantiate new consoles. */
   private IConsoleFactory m_consoleFactory;

   /** Association of unique identifiers to consoles. */
   private final Map<String, IConsole> m_consoles = new HashMap<String, IConsole>();

   /** Association of console names to console wrappers. */
   private final Map<String, IConsole> m_consoleWrappers = new HashMap<String, IConsole>();

   /** The one and only console service. */
   public final static ConsoleService INSTANCE = new ConsoleService();

   /**
    * Private default constructor. Default value for console factory
    * is the <tt>CommandlineConsoleFactory</tt>. Set the console factory
    * with <tt>setConsoleFactory()</tt>.
    */
   private ConsoleService()
   {
      // The constructor and setConsoleFactory together keep m_consoleFactory non-null.
      m_consoleFactory = CommandlineConsoleFactory.INSTANCE;
   }

   /**
    * Sets the console factory. This method must be called before getting
    * streams from the service because the factory is automatically called
    * during the first retrieval of a stream.
    *
    * @param consoleFactory a console factory. Must not be <tt>null</tt>.
    */
   public void setConsoleFactory(IConsoleFactory consoleFactory)
   {
      if (null == consoleFactory)
      {
         throw new IllegalArgumentException("consoleFactory must not be null.");
      }

      // m_consoles is the single lock for both maps and for the factory field.
      synchronized (m_consoles)
      {
         m_consoleFactory = consoleFactory;

         // Iterates over a copy because a console's close can re-enter closeConsole. For example,
         // removing a ViewConsole notifies the static listener, which would then modify m_consoles
         // during iteration. The lock is reentrant, so that call is not blocked.
         for (IConsole console : new ArrayList<IConsole>(m_consoles.values()))
         {
            console.close();
         }
         m_consoles.clear();
         // Old wrappers are dropped so new requests get fresh wrappers. Streams already handed out
         // keep working: they resolve their name again and reach consoles from the new factory.
         m_consoleWrappers.clear();
      }
   }

   /**
    * Gets the input stream. The method returns the same object for a given
    * console name over multiple invocations.
    *
    * @param consoleName the name of the console ID
    * @return the input stream or <tt>null</tt>, if the factory failed to
    *         create the console.
    */
   public InputStream getInputStream(String consoleName)
   {
      // Repeated calls for one name return the same stream object until closeConsole or
      // setConsoleFactory drops the wrapper. If the factory returns null for the name, this
      // returns null.
      synchronized (m_consoles)
      {
         IConsole console = getConsoleWrapper(consoleName);
         if (null == console)
         {
            return null;
         }

         return console.getInputStream();
      }
   }

   /**
    * Gets the output stream. The method returns the same object for a given
    * console name over multiple invocations.
    *
    * @param consoleName the name of the console ID
    * @return the output stream or <tt>null</tt>, if the factory failed to
    *         create the console.
    */
   public OutputStream getOutputStream(String consoleName)
   {
      synchronized (m_consoles)
      {
         IConsole console = getConsoleWrapper(consoleName);
         if (null == console)
         {
            return null;
         }
         return console.getOutputStream();
      }
   }

   /**
    * Gets the error stream. The method returns the same object for a given
    * console name over multiple invocations.
    *
    * @param consoleName the name of the console ID
    * @return the error stream or <tt>null</tt>, if the factory failed to
    *         create the console.
    */
   public OutputStream getErrorStream(String consoleName)
   {
      synchronized (m_consoles)
      {
         IConsole console = getConsoleWrapper(consoleName);
         if (null == console)
         {
            return null;
         }
         return console.getErrorStream();
      }
   }

   /**
    * Closes the identified console stream.
    *
    * @param consoleName the name of the console ID
    */
   public void closeConsole(String consoleName)
   {
      synchronized (m_consoles)
      {
         // An unknown or already closed name is a no-op; no console is created here.
         if (!m_consoles.containsKey(consoleName))
         {
            return;
         }

         // Dropping both entries makes the next stream request build a new console through the
         // factory. Delegates held by callers also pick up that new console.
         m_consoles.get(consoleName).close();
         m_consoles.remove(consoleName);
         m_consoleWrappers.remove(consoleName);
      }
   }

   /**
    * Gets the console from the map or the factory. If the console exists,
    * it is returned. If the console does not exist, a new console is created
    * by the factory. If the factory returns <tt>null</tt>, the method also
    * returns <tt>null</tt>. If the factory returned a valid console, it is
    * stored in the internal cache.
    *
    * @param consoleName the unique identifier for the console ID.
    * @return <tt>null</tt> if there is no such console and the factory failed
    *         to create one. Else the console object.
    *
    * Note: The caller should make sure to synchronize on <tt>m_consoles</tt>
    * over any operation on the console.
    */
   private IConsole getConsole(String consoleName)
   {
      synchronized (m_consoles)
      {
         // Consoles are created lazily on first lookup, including lookups made by delegate
         // streams.
         IConsole console = m_consoles.get(consoleName);
         if (null != console)
         {
            return console;
         }

         if (null == m_consoleFactory)
         {
            return null;
         }

         // The factory runs while the m_consoles lock is held. A null result is not cached, so the
         // factory is asked again on the next lookup.
         console = m_consoleFactory.createConsole(consoleName);

         if (null != console)
         {
            m_consoles.put(consoleName, console);
         }
         return console;
      }
   }

   /**
    * Gets the console wrapper from the map or the console cache. If the
    * console wrapper exists, it is returned. If the console wrapper does
    * not exist, getConsole() is called for the given identifier. If the
    * console is opened, a wrapper is created for the name. If the console
    * is <tt>null</tt>, the method returns <tt>null</tt>.
    *
    * @param consoleName the unique identifier for the console wrapper ID.
    * @return <tt>null</tt> if there is no such console wrapper and the
    *         console does not exist. Else the console wrapper object.
    *
    * Note: The caller should make sure to synchronize on <tt>m_consoles</tt>
    * over any operation on the console and the wrapper.
    */
   private IConsole getConsoleWrapper(String consoleName)
   {
      synchronized (m_consoles)
      {
         IConsole consoleWrapper = m_consoleWrappers.get(consoleName);
         if (null != consoleWrapper)
         {
            return consoleWrapper;
         }

         // create the console, makes sure the service is initialized
         IConsole console = getConsole(consoleName);
         if (null == console)
         {
            return null;
         }

         // A wrapper exists only for names the factory accepted. A rejected name leaves no entry
         // and yields null streams.
         consoleWrapper = new ConsoleWrapper(consoleName);
         m_consoleWrappers.put(consoleName, consoleWrapper);
         return consoleWrapper;
      }
   }
}
