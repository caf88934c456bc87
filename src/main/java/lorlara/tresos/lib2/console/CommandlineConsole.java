package lorlara.tresos.lib2.console;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Console that is bound to the process's standard input, output and error
 * streams.
 */
public class CommandlineConsole implements IConsole
{
   /**
    * A process stream whose close() only flushes, so that closing a console's stream leaves the
    * process stream open for later output.
    */
   private static class UnclosedStream extends FilterOutputStream
   {
      UnclosedStream(OutputStream out)
      {
         super(out);
      }

      @Override
      public void write(byte[] b, int off, int len) throws IOException
      {
         out.write(b, off, len);
      }

      @Override
      public void close() throws IOException
      {
         flush();
      }
   }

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
      return new UnclosedStream(System.out);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public OutputStream getErrorStream()
   {
      return new UnclosedStream(System.err);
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
