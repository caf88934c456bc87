/*
 * Checks the workspace given with -data: the instance location is set, unlockWorkspace releases
 * its lock, and checkWorkspace(null) accepts that location and locks it again.
 */
package lorlara.tresos.lib2.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.junit.jupiter.api.Test;

/**
 * The workspace given with -data is checked and locked.
 */
class WorkspaceCheckerHostTest {

    @Test
    void checksAndLocksTheWorkspaceGivenWithData() throws Exception {
        Location instance = Platform.getInstanceLocation();
        assertTrue(instance.isSet());
        // The lock is released first, so isLocked() further down can only be true if
        // checkWorkspace took it.
        WorkspaceChecker.unlockWorkspace();
        assertFalse(instance.isLocked());

        assertEquals(WorkspaceChecker.RC.OK, WorkspaceChecker.checkWorkspace(null));
        assertTrue(instance.isLocked());
    }
}
