package lorlara.tresos.lib2.publicapi;

/**
 * Interface to create, load and extend a registry via extension point. Multiple
 * extensions are possible, i.e. it is possible to add functionality to modify
 * the data within a registry.
 * <p>
 * Implementers of this interface, which wants to add functionality to a
 * registry, have to add an entry to the plugin.xml, i.e.:
 * 
 * <pre>
 * &lt;extension point="lorlara.tresos.lib2.plugin.extensionregistryextension"&gt;
 *   &lt;registryextension class="my.package.MyRegistry"/&gt;
 * &lt;/extension&gt;
 * </pre>
 */
public interface IRegistryExtension {
    /**
     * Must return the extended registry class.
     * 
     * @return the class of the registry to extend / create
     */
    Class<? extends Object> getExtendedRegistry();

    /**
     * This method will be called by the factory and can be used to load /
     * create the data of the registry. The implementation should not check
     * whether newly loaded information already exist within the registry, the
     * registry will take care.
     */
    void loadRegistrations();
}
