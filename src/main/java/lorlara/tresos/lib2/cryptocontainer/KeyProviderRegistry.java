/*
 * Maps key provider ids to IKeyProvider instances created from the configuration elements of the
 * lorlara.tresos.lib2.plugin.keyprovider extension point. The map is built on the first
 * getKeyProvider call and reused for all later lookups. While it is built, missing ids, failed
 * instantiations and repeated ids are collected in one OperationStatus and then logged to ErrorLog
 * rather than thrown.
 */
package lorlara.tresos.lib2.cryptocontainer;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.generated.operationstatus.CryptoOperationStatus;
import lorlara.tresos.lib2.platform.ExtensionManager;
import lorlara.tresos.lib2.publicapi.RegistryExtensionRegistry;
import lorlara.tresos.lib2.util.OperationStatus;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry of key providers. Provides access by id. Uses configuration
 * elements.
 * 
 */
public class KeyProviderRegistry {

    /**
     * Provides registry access to provider registrations.
     * 
     * @internal
     */
    public static final Class<KeyProviderRegistry> CLASS_REGISTRY_EXTENSION = KeyProviderRegistry.class;

    private static final String KEY_EXTENSION_POINT = "lorlara.tresos.lib2.plugin.keyprovider";

    private static final String ATTR_ID = "id"; // unique key provider id

    private static final String TAG_PROVIDER = "provider"; // provider

    /**
     * Lazily filled cache; it stays null until the first lookup.
     */
    private static HashMap<String, IKeyProvider> s_keyProviders = null;

    /**
     * Returns null for an id that no registration provided.
     */
    protected static IKeyProvider getKeyProvider(final String providerID) {
        if (s_keyProviders == null) {
            s_keyProviders = getRegistrations();
        }
        return s_keyProviders.get(providerID);
    }

    /**
     * Keeps the first successfully created provider for each id. For example, two contributions
     * with id "x" keep the one met first and report DUPLICATE_KEYPROVIDER for the other. A
     * registration that fails to create does not reserve its id.
     */
    private static HashMap<String, IKeyProvider> getRegistrations() {
        final HashMap<String, IKeyProvider> ret = new HashMap<String, IKeyProvider>();
        final IConfigurationElement[] elements = ExtensionManager
                .getConfigurationElementsForPoint(KEY_EXTENSION_POINT);
        final OperationStatus status = OperationStatus.getOkStatus();
        for (final IConfigurationElement element : elements) {
            final String id = ExtensionManager.getAttributeWithDef(element,
                    ATTR_ID, null);
            // An element without an id is reported with its contributor name and skipped before
            // any provider object is created.
            if (id == null) {
                status
                        .addStatus(CryptoOperationStatus
                                .KEYPROVIDER_NO_ID(element.getContributor()
                                        .getName()));
                continue;
            }

            final IKeyProvider provider = createKeyProvider(element, status);
            if (provider != null) {
                if (ret.containsKey(id)) {
                    status.addStatus(CryptoOperationStatus
                            .DUPLICATE_KEYPROVIDER(id));
                } else {
                    ret.put(id, provider);
                }
            }
        }

        /* extend our own registry */
        RegistryExtensionRegistry.loadRegistrations(CLASS_REGISTRY_EXTENSION);

        if (!status.isOk()) {
            for (OperationStatus error : status.getErrors()) {
                ErrorLog.INSTANCE.log(error);
            }
        }
        return ret;
    }

    /**
     * Instantiates the class named in the provider attribute. Elements needing an absent optional
     * plugin return null without adding a status. A CoreException, or an object that is not an
     * IKeyProvider, adds FAILED_TO_LOAD_KEYPROVIDER to status and yields null.
     */
    private static IKeyProvider createKeyProvider(
            final IConfigurationElement m_keyElement, final OperationStatus status) {
        if (ExtensionManager.executableExtensionRequiresMissingOptionalPlugin(
                m_keyElement, TAG_PROVIDER))
            return null;
        Object o = null;
        try {
            o = m_keyElement.createExecutableExtension(TAG_PROVIDER);
        } catch (CoreException e) {
            status.addStatus(CryptoOperationStatus
                    .FAILED_TO_LOAD_KEYPROVIDER(m_keyElement.getContributor()
                            .getName()
                            + ": " + e.getLocalizedMessage()), e);
            return null;
        }
        // Acts as an instanceof check; a null object also falls through to the failure status.
        if (o != null && IKeyProvider.class.isAssignableFrom(o.getClass())) {
            return (IKeyProvider) o;
        }
        status.addStatus(CryptoOperationStatus
                .FAILED_TO_LOAD_KEYPROVIDER(m_keyElement.getContributor()
                        .getName()));
        return null;
    }

}
