package lorlara.tresos.lib2.hosttest;

import lorlara.tresos.lib2.plugin.PlugInLib2;

import java.nio.file.Files;
import java.nio.file.Path;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Small bundles that host tests make in a folder and install while the platform runs.
 */
public final class TestBundles {

    private TestBundles() {
    }

    /**
     * Writes a bundle folder and installs it (not resolved, not started).
     *
     * @param dir the bundle's folder
     * @param headers the manifest headers after Bundle-ManifestVersion, one a line
     * @param extensions the content of plugin.xml, or null for none
     * @return the installed bundle
     */
    public static Bundle install(Path dir, String headers, String extensions) throws Exception {
        Files.createDirectories(dir.resolve("META-INF"));
        Files.writeString(dir.resolve("META-INF/MANIFEST.MF"),
                "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-Version: 1.0.0\n" + headers + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        if (extensions != null) {
            Files.writeString(dir.resolve("plugin.xml"), "<?xml version=\"1.0\"?><plugin>" + extensions + "</plugin>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return PlugInLib2.getDefault().getBundleContext().installBundle("reference:" + dir.toUri()); //$NON-NLS-1$
    }

    /**
     * Uninstalls the given bundles, those that are there.
     */
    public static void uninstall(Bundle... bundles) throws BundleException {
        for (Bundle bundle : bundles) {
            if (bundle != null && bundle.getState() != Bundle.UNINSTALLED) {
                bundle.uninstall();
            }
        }
    }
}
