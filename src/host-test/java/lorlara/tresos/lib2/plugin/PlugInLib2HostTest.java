/*
 * Checks that the lib2 bundle is active while the platform runs. Its state location must be the
 * existing folder .metadata/.plugins/<bundle id> under the workspace, which is the instance
 * location.
 */
package lorlara.tresos.lib2.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in starts and has its state location under the workspace.
 */
class PlugInLib2HostTest {

    @Test
    void startsAndHasItsStateLocation() {
        Bundle bundle = Platform.getBundle(PlugInLib2.ID);
        assertEquals(Bundle.ACTIVE, bundle.getState());
        PlugInLib2 plugin = PlugInLib2.getDefault();

        File state = plugin.getStateLocation().toFile();
        File workspace = new File(Platform.getInstanceLocation().getURL().getFile());
        // Both sides are made absolute, so a relative instance-location path still compares equal.
        assertEquals(new File(workspace, ".metadata/.plugins/" + PlugInLib2.ID).getAbsoluteFile(), state.getAbsoluteFile());
        assertTrue(state.isDirectory());
    }
}
