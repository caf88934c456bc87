/*
 * Host tests that run BundleUtils against the live platform and against bundles installed from
 * temporary folders. The first test lists bundles by state and then lets checkBundles start the
 * installed ones, expecting a start failure to be added to an OperationStatus rather than thrown.
 * The second test builds class paths for lib2 and for folder bundles wired through Require-Bundle
 * and Import-Package. Each test uninstalls the bundles it installed in a finally block, so later
 * tests see the platform as it was before.
 */
package lorlara.tresos.lib2.util.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;
import lorlara.tresos.lib2.hosttest.TestBundles;
import lorlara.tresos.lib2.plugin.PlugInLib2;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * Bundles listed, installed ones started (failures reported), a bundle's class path built from its
 * own entries, the bundles it requires and the exporter of a package it imports.
 */
class BundleUtilsHostTest {

    @Test
    void listsAndChecksBundles(@TempDir Path dir) throws Exception {
        Bundle lib2 = Platform.getBundle(PlugInLib2.ID);
        assertTrue(Arrays.asList(BundleUtils.getAllBundles()).contains(lib2));
        List<Bundle> active = Arrays.asList(BundleUtils.getAllBundles(Bundle.ACTIVE));
        assertTrue(active.contains(lib2));
        // The state filter must also leave out fragments, which are the bundles that carry a
        // Fragment-Host header.
        assertTrue(active.stream().allMatch(b -> b.getHeaders().get("Fragment-Host") == null));
        assertEquals("ACTIVE", BundleUtils.stateString(lib2));

        // This bundle has no dependencies, so it can resolve and start; the next one requires a
        // bundle that is not installed, so starting it fails.
        Bundle startable = TestBundles.install(dir.resolve("startable"), "Bundle-SymbolicName: hosttest.startable", null);
        Bundle broken = TestBundles.install(dir.resolve("broken"), "Bundle-SymbolicName: hosttest.broken\nRequire-Bundle: hosttest.missing", null);
        try {
            // The status starts as OK, and checkBundles adds to it any bundle it could not start.
            OperationStatus status = OperationStatus.getOkStatus();
            BundleUtils.checkBundles(status);
            assertEquals(Bundle.ACTIVE, startable.getState());
            // The detailed status message is passed as the failure text, so a failing run shows
            // everything that was reported.
            assertTrue(status.getErrors().stream().anyMatch(s -> PlatformOperationStatus.CODE_MSG_FAILED_STARTING_BUNDLE.equals(s.getCode())
                    && s.getMessage(false).contains("hosttest.broken")), status.getDetailedMessage(false));
        } finally {
            TestBundles.uninstall(startable, broken);
        }
    }

    @Test
    void buildsClassPathFromEntriesRequiredBundlesAndImportedPackages(@TempDir Path dir) throws Exception {
        // Only file names are compared, so the test does not depend on where the platform keeps
        // its bundles.
        Set<String> names = BundleUtils.getBundleClasspath(Platform.getBundle(PlugInLib2.ID)).stream()
                .map(File::getName).collect(Collectors.toSet());
        assertTrue(names.containsAll(Set.of("lorlara.tresos.lib2.plugin.jar", "org.eclipse.core.runtime.jar", "org.eclipse.ui.console.jar")), names.toString());

        // folder bundles: their Bundle-ClassPath counts, the exporters' own, not the importer's
        Files.createDirectories(dir.resolve("exporter/exp"));
        Files.createDirectories(dir.resolve("exporter2/exp2"));
        Files.createDirectories(dir.resolve("importer/imp"));
        Files.createDirectories(dir.resolve("requirer/req"));
        // Version 1.2.0 lies inside the importer's range [1.0,2.0), so the import of hosttest.exp
        // wires to this bundle.
        Bundle exporter = TestBundles.install(dir.resolve("exporter"),
                "Bundle-SymbolicName: hosttest.exporter\nBundle-ClassPath: exp\nExport-Package: hosttest.exp;version=1.2.0", null);
        Bundle exporter2 = TestBundles.install(dir.resolve("exporter2"),
                "Bundle-SymbolicName: hosttest.exporter2\nBundle-ClassPath: exp2\nExport-Package: hosttest.exp2", null);
        Bundle importer = TestBundles.install(dir.resolve("importer"),
                "Bundle-SymbolicName: hosttest.importer\nBundle-ClassPath: imp\nImport-Package: hosttest.exp;version=\"[1.0,2.0)\",hosttest.exp2", null);
        // not started, and what it requires is not installed
        Bundle requirer = TestBundles.install(dir.resolve("requirer"),
                "Bundle-SymbolicName: hosttest.requirer\nBundle-ClassPath: req\nImport-Package: hosttest.exp2\nRequire-Bundle: hosttest.missing", null);
        try {
            // The importer is started so that its imports are wired before its class path is asked
            // for.
            importer.start();
            Set<File> classPath = BundleUtils.getBundleClasspath(importer);
            // Both sides are made canonical, so a temporary path reached through a link still
            // compares equal.
            assertEquals(Set.of(dir.resolve("importer/imp").toFile().getCanonicalFile(), dir.resolve("exporter/exp").toFile().getCanonicalFile(),
                    dir.resolve("exporter2/exp2").toFile().getCanonicalFile()),
                    classPath.stream().map(f -> {
                        try {
                            return f.getCanonicalFile();
                        } catch (java.io.IOException e) {
                            // The IOException is wrapped because the map lambda cannot throw a
                            // checked exception.
                            throw new IllegalStateException(e);
                        }
                    }).collect(Collectors.toSet()));
            // The requirer is neither started nor resolvable, yet its class path is its own entry
            // followed by the exporter of the package it imports. The missing required bundle adds
            // nothing, and comparing Lists also checks that order.
            assertEquals(List.of("req", "exp2"), BundleUtils.getBundleClasspath(requirer).stream().map(File::getName).collect(Collectors.toList()));
        } finally {
            TestBundles.uninstall(requirer, importer, exporter, exporter2);
        }
    }
}
