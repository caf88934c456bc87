package lorlara.tresos.lib2.console;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Input, output and error streams that can be retrieved from the
 * <tt>ConsoleService</tt>.
 */
public interface IConsole
{
   /**
    * Gets the input stream.
    *
    * @return the input stream or <tt>null</tt>, if the console does not
    *         have an input stream.
    */
   public InputStream getInputStream();

   /**
    * Gets the output stream.
    *
    * @return the output stream or <tt>null</tt>, if the console does not
    *         have an output stream.
    */
   public OutputStream getOutputStream();

   /**
    * Gets the error stream.
    *
    * @return the error stream or <tt>null</tt>, if the console does not
    *         have an error stream.
    */
   public OutputStream getErrorStream();

   /**
    * Closes the console.
    */
   public void close();
}
