/*
 * Host test for OperationStatusRegistry.newStatus, which builds a status from a factory
 * contributed to lib2's operationstatus point, looked up by the status type's simple name and a
 * message key.
 */
package lorlara.tresos.lib2.util.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.CryptoOperationStatus;
import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

/**
 * The status factories lib2 contributes to its operationstatus point serve newStatus by type name.
 */
class OperationStatusRegistryHostTest {

    @Test
    void contributedFactoriesServeNewStatus() {
        // A fixed time lets the timestamp be compared exactly; only this four-argument form of
        // newStatus is given a time.
        Date time = new Date(1000);
        OperationStatus locked = OperationStatusRegistry.newStatus("PlatformOperationStatus", "MSG_WORKSPACE_LOCKED",
                new Object[] { "/ws" }, time);
        assertTrue(locked instanceof PlatformOperationStatus);
        assertEquals(PlatformOperationStatus.CODE_MSG_WORKSPACE_LOCKED, locked.getCode());
        assertEquals(IStatus.WARNING, locked.getSeverity());
        assertEquals(time, locked.getTimestamp());
        // The argument "/ws" has to appear in the formatted message.
        assertTrue(locked.getMessage(true).contains("/ws"), locked.getMessage(true));

        OperationStatus crypto = OperationStatusRegistry.newStatus("CryptoOperationStatus", "ILLEGAL_SIGNATURE_KEY2",
                new Object[] { "m" });
        // The exact class is checked, so a subclass would fail.
        assertEquals(CryptoOperationStatus.class, crypto.getClass());
        assertEquals(IStatus.ERROR, crypto.getSeverity());

        // An unknown type name raises IllegalArgumentException instead of returning a status.
        assertThrows(IllegalArgumentException.class, () -> OperationStatusRegistry.newStatus("NoSuchStatus", "X", null));
    }
}
