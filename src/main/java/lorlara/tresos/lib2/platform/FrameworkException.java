package lorlara.tresos.lib2.platform;

/**
 * This exception is thrown by queries on the framework (e.g. queries to its
 * plug-ins or extensions) if something went wrong.
 */
public class FrameworkException extends Exception{

    /**
     * Constructs a new Exception
     *
     * @param message the detail message.
     */
    public FrameworkException(String message) {

        // A checked exception that carries only a message; no cause is chained.
        super(message);
    }
}
