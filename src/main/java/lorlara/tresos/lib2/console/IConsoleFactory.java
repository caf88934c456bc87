package lorlara.tresos.lib2.console;

/**
 * Interface for console factories
 */
public interface IConsoleFactory
{
   /**
    * Creates a console that is able to hold an input stream, an output stream
    * and an error stream, read and/or write.
    *
    * @param consoleName
    *           the name of the console ID
    * @return the console or <tt>null</tt>, if the factory does not know
    *         how to create a console with the given name.
    */
   public IConsole createConsole(String consoleName);
}
