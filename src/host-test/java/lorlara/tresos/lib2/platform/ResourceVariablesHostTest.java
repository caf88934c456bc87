package lorlara.tresos.lib2.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/**
 * ${workspace} (contributed by lib2) and the platform's variables are substituted; an unknown one is
 * reported.
 */
class ResourceVariablesHostTest {

    @Test
    void substitutesWorkspaceAndOtherVariables() {
        String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toPortableString();
        OperationStatus status = OperationStatus.getOkStatus();
        assertEquals(workspace + "/a:" + System.getenv("PATH"),
                ResourceVariables.substituteVariables("${workspace}/a:${env_var:PATH}", status));
        // escaped for this host, which is not Windows: a backslash becomes a slash
        assertEquals(workspace + "/a/b", ResourceVariables.substituteVariables("${workspace}\\a\\b", status));
        assertTrue(status.isAbsolutelyOk());

        assertNull(ResourceVariables.substituteVariables("${workspace}/${no_such_variable}", false, status));
        assertEquals(PlatformOperationStatus.CODE_VARIABLE_SUBSTITUTION_FAILED, status.getErrors().get(0).getCode());
    }
}
