package lorlara.tresos.lib2.console;

/**
 * Implementation of the console factory with the <tt>CommandlineConsole</tt>.
 * This factory is a singleton.
 */
public class CommandlineConsoleFactory implements IConsoleFactory
{
   /**
    * Singleton instance.
    */
   public final static CommandlineConsoleFactory INSTANCE = new CommandlineConsoleFactory();

   private CommandlineConsole m_console = null;

   /**
    * Empty default constructor.
    */
   private CommandlineConsoleFactory()
   {
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public IConsole createConsole(String consoleName)
   {
      // The name is ignored, so every console name shares the single console created on the first
      // call.
      if (null != m_console)
      {
         return m_console;
      }

      m_console = new CommandlineConsole();
      return m_console;
   }
}
