package lorlara.tresos.lib2.publicapi;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.platform.ExtensionManager;

import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry and factory for registry specific extension via extension
 * point. This makes it possible to extend functionality of certain
 * registries via a plugin.
 * <p>
 * For further details see: {@link IRegistryExtension}. 
 */
public class RegistryExtensionRegistry {
    /** The extension point specific key. Will be used to add the extension to plugin.xml. */
    public static final String KEY_EXTENSION_POINT = "lorlara.tresos.lib2.plugin.extensionregistryextension"; //$NON-NLS-1$

    /** Specific key to read the plugin.xml configuration. */
    private static final String KEY_REGISTRY_EXTENSION = "registryextension"; //$NON-NLS-1$

    /** Specific attribute key to read the plugin.xml configuration. */
    private static final String ATTR_CLASS = "class"; //$NON-NLS-1$



    /* The registry of extensions. */
    private static Vector<IRegistryExtension> s_registry = null;



    /**
     * Increase and load the registry via extension point.
     * @param registry the registry you want to fill
     */
    public static void loadRegistrations(Class<? extends Object> registry) {
        // The extension point is read only on the first call. Later calls reuse the cached list,
        // so extensions that become available afterwards are never created.
        init();
        for (IRegistryExtension ext : s_registry) {
            // The match is by exact class equality. An extension that names a subclass or a
            // superclass of the given registry is not loaded.
            if (registry.equals(ext.getExtendedRegistry())) {
                ext.loadRegistrations();
            }
        }
    }

    /**
     * Read the extension point and create all the registrations.
     */
    private static void init() {
        if (s_registry != null) {
            return;
        }
        // Assigned before reading, so every later init() returns at once. An extension point with
        // no elements leaves an empty list, and loadRegistrations() then does nothing.
        s_registry = new Vector<IRegistryExtension>();
        IConfigurationElement[] elements =
            ExtensionManager.getConfigurationElementsForPoint(RegistryExtensionRegistry.KEY_EXTENSION_POINT);
        for (IConfigurationElement element : elements) {
            try {
                // Elements whose class needs an absent optional plugin are skipped without
                // logging.
                if (!ExtensionManager.executableExtensionRequiresMissingOptionalPlugin(
                    element,
                    ATTR_CLASS)) {
                    IRegistryExtension ire =
                        (IRegistryExtension) element.createExecutableExtension(RegistryExtensionRegistry.ATTR_CLASS);
                    if (ire != null) {
                        s_registry.add(ire);
                    }
                }
            } catch (CoreException ex) {
                // A failing extension is logged and dropped. The remaining elements are still
                // created.
                ErrorLog.INSTANCE.log(ex);
            }
        }
    }
}
