/*
 * Checks ExtensionManager against the live extension registry: ids of contributed view and nature
 * classes, attributes reached by element paths, leaf elements and their ids, required natures,
 * uniqueness of an attribute across extensions, and whether an executable extension depends on an
 * optional plug-in that is absent. The last test writes two small bundles into a temporary folder
 * with TestBundles, resolves them, and uninstalls them in finally.
 */
package lorlara.tresos.lib2.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;
import lorlara.tresos.lib2.hosttest.TestBundles;
import lorlara.tresos.lib2.publicapi.RegistryExtensionRegistry;
import lorlara.tresos.lib2.util.OperationStatus;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.console.IConsoleConstants;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Ids and attributes of the platform's views and natures and of the natures in fragment.xml, unique
 * attributes, and an executable extension that needs a missing optional plug-in.
 */
class ExtensionManagerHostTest {

    /**
     * Extension point of project natures, looked at by both nature tests.
     */
    private static final String NATURES = "org.eclipse.core.resources.natures";
    /**
     * Ids of two natures that require each other and share the class Nature.
     */
    private static final String NATURE_A = "lorlara.tresos.lib2.plugin.hostTestNatureA";
    private static final String NATURE_B = "lorlara.tresos.lib2.plugin.hostTestNatureB";

    /** The class of the natures in fragment.xml. */
    public static class Nature implements IProjectNature {
        /**
         * Holds whatever project the platform passes to setProject; configure and deconfigure do
         * nothing.
         */
        private IProject m_project;

        @Override
        public void configure() {
            // nothing to set up
        }

        @Override
        public void deconfigure() {
            // nothing to take down
        }

        @Override
        public IProject getProject() {
            return m_project;
        }

        @Override
        public void setProject(IProject project) {
            m_project = project;
        }
    }

    @Test
    void findsIdsAndAttributesOfRealContributions() throws Exception {
        // ConsoleView is an internal class, so it is loaded through its own bundle.
        Class<?> consoleView = Platform.getBundle("org.eclipse.ui.console").loadClass("org.eclipse.ui.internal.console.ConsoleView");
        assertEquals(IConsoleConstants.ID_CONSOLE_VIEW, ExtensionManager.getIdForViewClass(consoleView));
        // A class that no view contributes gives null.
        assertNull(ExtensionManager.getIdForViewClass(String.class));
        Class<?> javaProject = Platform.getBundle("org.eclipse.jdt.core").loadClass("org.eclipse.jdt.internal.core.JavaProject");
        assertEquals("org.eclipse.jdt.core.javanature", ExtensionManager.getIdForNatureClass(javaProject));

        IExtension nature = ExtensionManager.getExtension(NATURES, "org.eclipse.jdt.core.javanature");
        // the first segment names a top-level element exactly; deeper ones and the attribute in any case
        assertEquals(javaProject.getName(), ExtensionManager.getAttribute(nature, "runtime/RUN", "Class"));
        // Changing the case of the first segment, Runtime instead of runtime, finds nothing.
        assertNull(ExtensionManager.getAttribute(nature, "Runtime/run", "class"));
        // For the Java nature the smallest leaf is its run element; its extension id is the simple
        // id without the plug-in prefix, and its plug-in id names the contributing bundle.
        IConfigurationElement run = ExtensionManager.getSmallestLeafElement(nature);
        assertEquals("javanature", ExtensionManager.getExtensionId(run));
        assertEquals("org.eclipse.jdt.core", ExtensionManager.getPlugInId(run));

        IConfigurationElement view = ExtensionManager.getConfigElem("org.eclipse.ui.views", IConsoleConstants.ID_CONSOLE_VIEW);
        assertTrue(ExtensionManager.getBooleanAttribute(view, "allowMultiple"));
        // CATEGORY matches the category attribute regardless of case, so the real value comes back
        // rather than the default.
        assertEquals("org.eclipse.ui", ExtensionManager.getAttributeWithDef(view, "CATEGORY", "none"));

        // the natures of fragment.xml require each other
        assertEquals(Set.of(NATURE_B), ExtensionManager.getRequiredNatures(NATURE_A));
        // A requires B and B requires A, so the recursive set closes the cycle and holds A itself
        // as well as B.
        assertEquals(Set.of(NATURE_A, NATURE_B), ExtensionManager.getRequiredNaturesRecursive(NATURE_A));
    }

    @Test
    void checksUniqueAttributes() {
        // Each view id is contributed once, so the status stays absolutely ok.
        assertTrue(ExtensionManager.checkUniqueExtensionAttribute("org.eclipse.ui.views", "view", "id").isAbsolutelyOk());

        // the two natures of fragment.xml share their class
        OperationStatus status = ExtensionManager.checkUniqueExtensionAttribute(NATURES, "runtime/run", "class");
        // The two natures sharing one class value give exactly one duplicate error, and its
        // message names that class.
        assertEquals(1, status.getErrors().size());
        OperationStatus duplicate = status.getErrors().get(0);
        assertEquals(PlatformOperationStatus.CODE_DUPLICATE_ID, duplicate.getCode());
        assertTrue(duplicate.getMessage(false).contains(Nature.class.getName()), duplicate.getMessage(false));
    }

    @Test
    void tellsAMissingOptionalPlugIn(@TempDir Path dir) throws Exception {
        // One element used by both bundles: its class is absent and its plugin attribute names a
        // bundle that is not installed.
        String element = "<registryextension><class class=\"hosttest.Missing\" plugin=\"hosttest.missing\"/></registryextension>";
        // Only this bundle declares the absent bundle as a requirement, and an optional one, so it
        // still resolves.
        Bundle optional = TestBundles.install(dir.resolve("optional"),
                "Bundle-SymbolicName: hosttest.optional;singleton:=true\nRequire-Bundle: hosttest.missing;resolution:=optional",
                "<extension point=\"" + RegistryExtensionRegistry.KEY_EXTENSION_POINT + "\">" + element + "</extension>");
        Bundle mandatory = TestBundles.install(dir.resolve("mandatory"),
                "Bundle-SymbolicName: hosttest.mandatory;singleton:=true",
                "<extension point=\"" + RegistryExtensionRegistry.KEY_EXTENSION_POINT + "\">" + element + "</extension>");
        try {
            // Resolves both bundles through the system bundle's FrameworkWiring.
            Platform.getBundle("system.bundle").adapt(FrameworkWiring.class).resolveBundles(List.of(optional, mandatory));
            int found = 0;
            for (IConfigurationElement elem : ExtensionManager.getConfigurationElementsForPoint(RegistryExtensionRegistry.KEY_EXTENSION_POINT)) {
                String contributor = elem.getContributor().getName();
                if (contributor.startsWith("hosttest.")) {
                    found++;
                    // Only the element from hosttest.optional must count as needing a missing
                    // optional plug-in; the element from hosttest.mandatory has no such
                    // requirement and must give false.
                    assertEquals(contributor.equals("hosttest.optional"),
                            ExtensionManager.executableExtensionRequiresMissingOptionalPlugin(elem, "class"), contributor);
                } else {
                    // Contributions of all other bundles must give false too.
                    assertFalse(ExtensionManager.executableExtensionRequiresMissingOptionalPlugin(elem, "class"), contributor);
                }
            }
            // found proves that both test contributions reached the registry, so the checks above
            // did run.
            assertEquals(2, found);
        } finally {
            TestBundles.uninstall(optional, mandatory);
        }
    }
}
