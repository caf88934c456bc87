package lorlara.tresos.lib2.console;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Console that is bound to the process's standard input, output and error
 * streams.
 */
public class CommandlineConsole implements IConsole
{
   /**
    * Empty default constructor.
    */
   public CommandlineConsole()
   {
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public InputStream getInputStream()
   {
      return System.in;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public OutputStream getOutputStream()
   {
      return System.out;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public OutputStream getErrorStream()
   {
      return System.err;
   }

   /**
    * {@inheritDoc}
    * <p>
    * The process streams stay open, since the factory hands this console out
    * again.
    */
   @Override
   public void close()
   {
      System.out.flush();
      System.err.flush();
   }
}
