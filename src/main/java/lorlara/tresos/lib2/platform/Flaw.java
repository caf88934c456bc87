package lorlara.tresos.lib2.platform;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Helper for creating core exceptions.
 */
public class Flaw {

    /**
     * Gets a core exception with an error status carrying the given message
     * and the given plug-in id.
     */
    public static CoreException getErrorCoreException(String message,
                                                      String pluginId) {

        // The code is always 0 and no cause is attached; only the message and the plug-in id tell
        // errors apart.
        Status status = new Status(Status.ERROR, pluginId, 0, message, null);
        return new CoreException(status);
    }
}
