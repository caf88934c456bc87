package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.util.swt.RIR;
import lorlara.tresos.lib2.util.swt.UI;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Images contains methods to create image descriptors from 
 * image files which exist in the icons subdirectory of the
 * plug-in. It also supplies methods to access the Eclipse 
 * shared images, which are accessed with their
 * <code>ISharedImages.IMG_*</code> id. 
 *
 */
public class Images {

    // icon path. The icons of a plug-in live in this subdirectory
    private static final String ICON_PATH =
        "icons";
    
    // The image registry of this class
    private static ImageRegistry s_imageRegistry = null;
   
    // =========================================================================
    // Retrieval of images indicated by a plugin id
    // =========================================================================
    /**
     * Gets the icon for the given plugin ID. The plugin id works just like
     * for the other methods of this class.
     * @param pluginId ID of the plugin to use
     * @param imageName name of the icon
     * @return the icon
     */
	public static Image getPluginIcon(String pluginId, String imageName) {
		// Without a display there is no registry and null is returned.
		ImageRegistry reg = getImageRegistry();
		if (reg == null)
			return null;
		// This key is shared with getImageDescriptor, so a descriptor registered there is turned
		// into an image by reg.get. A disposed image is never returned; a fresh one is loaded
		// instead.
		Image image = reg.get(getPluginImageKey(pluginId, imageName));
		if (image != null && !image.isDisposed())
			return image;
		else
			return registerPluginImage(reg, pluginId, imageName);
	}

	/**
	 * Gets a plugin icons descriptor for the given plugin ID. The plugin id works just like
	 * for the other methods of this class.
	 * @param pluginId name of plugin to use
	 * @param imageName name of the icon
	 * @return the icon descriptor
	 */
	public static ImageDescriptor getPlugInIconDescriptor
					(String pluginId, String imageName) {
		return getImageDescriptor(pluginId, imageName);
	}
	
	/**
	 * Uses JFace's shared resource manager, which returns a default image instead of failing when
	 * the descriptor cannot be loaded.
	 */
	public static Image createImage(ImageDescriptor imageDescriptor){
	    return JFaceResources.getResources().createImageWithDefault(imageDescriptor);
	}

    // =========================================================================
    // Retrieval of images specific to this plug-in
    // =========================================================================
    /**
     * Gets a plugin icon given the name of the icon. This is just a convenience
     * for <code>getPluginIcon</code>.
     * @param imageName name of the icon
     * @return the icon
     */
	public static Image getIcon(String imageName) {
		return getPluginIcon("lorlara.tresos.lib2.plugin", imageName);
	}
    
    /**
     * Gets a plugin icons descriptor given the name of the icon. This is just
     * a convenience for <code>getPlugInIconDescriptor</code>.
     * @param imageName name of the icon
     * @return the icon descriptor
     */
	public static ImageDescriptor getIconDescriptor(String imageName) {
		return getImageDescriptor("lorlara.tresos.lib2.plugin", imageName);
	}


    // =========================================================================
    // Retrieval of images outside of this plug-in
    // =========================================================================
    /**
     * Gets an Eclipse icon given the id of the icon, as accepted by
     * <I>getImage(String symbolicName)</I> of
     * <I>org.eclipse.ui.ISharedImages</I>. If the icon does not exist, the 
     * method returns <I>null</I>.
     * @param   identifier symbolic id of Eclipse icon to retrieve. That id may
     *    be given by a corresponding constant of <I>ISharedImages</I>
     * @return the icon 
     */
    public static Image getEclipseUIIcon(String identifier) {
    	// Requires a running workbench, because PlatformUI.getWorkbench throws
    	// IllegalStateException otherwise.
    	return PlatformUI.getWorkbench().getSharedImages().getImage(identifier);
    }
    
    
    // =========================================================================
    // Registering/Retrieval of registered images
    // =========================================================================
    /**
     * Registers the given image under the given name for the default plugin
     * if it is not already registered.
     * @param imageName the name under which the image will be registered
     * @param img the image associated with it
     * @deprecated use registerImage(plugIn, imageName, img)
     */
    @Deprecated
    public static void registerImage(String imageName, Image img){
        registerImage(null, imageName, img);
    }       
    
    /**
     * Registers the given image under the given name if it is not already
     * registered.
     * 
     * @param plugIn     the plugin that supplies that image
     *                        or <code>null</code> to use the default plugin
     * @param imageName the name under which the image will be registered
     * @param img the image associated with it
     */
    public static void registerImage(String plugIn, String imageName, Image img){
        if (imageName == null || img == null)
            return;
        
        // A null plug-in maps to this library's own plug-in ID, the same one getIcon uses, so both
        // find the same entries.
        if (plugIn == null)
            plugIn = "lorlara.tresos.lib2.plugin";
        
        ImageRegistry reg = getImageRegistry();
        if (reg == null)
            return;
        
        // The first image registered under a key stays. A later image for the same key is not
        // stored, and the exception put raises for it is swallowed.
        try{
            reg.put(getPluginImageKey(plugIn, imageName), img);
        }catch(IllegalArgumentException e){
            // Entry already exists
        }            
    }        
    
    /**
     * Gets an icon that was registered under a given symbolic name.
     * @param imageName icon name under which the icon may have registered
     * @return icon, or null if registered icon could not be found
     * @deprecated use getRegisteredImage(plugIn, imageName)
     */
    @Deprecated
    public static Image getRegisteredImage(String imageName){
        return getRegisteredImage(null, imageName);
    }        
    
    /**
     * Gets an icon that was registered under a given symbolic name.
     * @param plugIn     the plugin that supplies that image
     *                        or <code>null</code> to use the default plugin
     * @param imageName icon name under which the icon may have registered
     * @return icon, or null if registered icon could not be found
     */
    public static Image getRegisteredImage(String plugIn,
                                           String imageName)
    {
        if (imageName == null)
            return null;
        
        if (plugIn == null)
            plugIn = "lorlara.tresos.lib2.plugin";
        
        ImageRegistry reg = getImageRegistry();
        if (reg == null)
            return null;
        
        // reg.get also creates the image for a key that holds only a descriptor, such as one
        // registered through getPlugInIconDescriptor.
        return reg.get(getPluginImageKey(plugIn, imageName));
    }        
    
    // =========================================================================
    // Real stuff
    // =========================================================================
	/**
	 * Gets a plugin icon for the given bundle; otherwise the method is the
	 * same as <code>getPluginIcon</code>.
	 * @param bundle The bundle in which the image is looked up
     * @param imageName name of the icon
	 */
    public static Image getPluginIcon(Bundle bundle, String imageName) {

        // bundle must not be null; only its symbolic name is used.
        return getPluginIcon(bundle.getSymbolicName(), imageName);
    }


    /**
     * Reads image from plugin and adds it to given registry if it was found.
     */
    private static Image registerPluginImage(ImageRegistry reg,
                                              String pluginId,
                                              String imageName)
    {
        Bundle plugin = Platform.getBundle(pluginId);
        if (plugin == null)
            return null;    	
        
        // Two places are tried: the icons directory first, then the bundle root. For example,
        // "save.gif" is looked up under icons, then as save.gif.
        URL url = FileLocator.find(plugin,
                                   new Path(ICON_PATH + File.separatorChar + imageName),
                                   null);
        if (url == null) {
        	url = FileLocator.find(plugin,
                                   new Path(imageName),
                                   null);
        	if (url == null)
        		return null;
        }
        
        final ImageDescriptor imageDescriptor =	ImageDescriptor.createFromURL(url);
        if (imageDescriptor == null)
            return null;
        
        // Creation runs through UI.run. A null result means no image, and nothing is registered.
        final Image image = UI.run(new RIR<Image>(){
            public Image rr() throws Exception {
                return JFaceResources.getResources().createImageWithDefault(imageDescriptor);
            }  
        },null);
        if (image == null)
            return null;
        
        try {
            reg.put(getPluginImageKey(pluginId, imageName), image);
        }catch(IllegalArgumentException e) {
        	// Entry for imageName already exists 
        }
        // Return image, even though it has not been added
        return image;
    }


	/**
	 * Returns the image descriptor when passed the name of a plugin id and
	 * imageName (under which the image is known to plugin id)
     *
	 * @param pluginId id of plugin from which image is requested
	 * @param imageName name by which the image is known by the plugin
	 * @return the image descriptor associated with the given plugin id
	 */
    private static ImageDescriptor getImageDescriptor(String pluginId, String imageName) {
        ImageRegistry reg = getImageRegistry();
        if (reg == null)
            return null;

        // Descriptors and images share one key space with getPluginIcon.
        String key = getPluginImageKey(pluginId, imageName);
        
        // Get registered image ?
        ImageDescriptor descriptor = null;
        // The lookup order mirrors registerPluginImage: the registry first, then the icons
        // directory, then the bundle root.
        if((descriptor = reg.getDescriptor(key)) != null)
            return descriptor;

        // No. Register image descriptor
        Bundle plugin = Platform.getBundle(pluginId);
        if (plugin == null)
            return null;

        URL url = FileLocator.find(plugin,
                                   new Path(ICON_PATH + File.separatorChar + imageName),
                                   null);
        if (url == null) {
        	url = FileLocator.find(plugin,
                                   new Path(imageName),
                                   null);
        	if (url == null)
        		return null;
        }

        descriptor = ImageDescriptor.createFromURL(url);
        try {
            // put fails only when an image already exists for the key; the new descriptor is still
            // returned.
            reg.put(key, descriptor);
        }catch(IllegalArgumentException e) {
            // Entry already exists
        }

        return descriptor;
    }    
	
	/**
	 * Returns the image registry key of a given plugin-ID and an isolated image name
	 */
	private static String getPluginImageKey(String pluginId, String imageName){
	    // Example: ("lorlara.tresos.lib2.plugin", "save.gif") gives
	    // "lorlara.tresos.lib2.plugin#save.gif".
	    return pluginId + '#' + imageName;
	}	
	
    /**
     * Gets the image registry of this class. This registry is used to ensure
     * that each process 'loads' an icon at most one time. Returns null
     * if there is no active display, i.e., if there is no window
     * open ( please note that these cases are handled gracefully
     * within the corresponding methods and can be ignored calling methods)
     */
    private static ImageRegistry getImageRegistry() {
        // Created once for the first display found and kept from then on. While no display exists,
        // every call returns null and retries next time.
        if (s_imageRegistry == null){
            Display display = UI.getDisplay();
            if (display == null)
                return null;
            s_imageRegistry = new ImageRegistry(display);
        }
                
        return s_imageRegistry;            
    }   	    
}
