package lorlara.tresos.lib2.plugin;

import lorlara.tresos.lib2.platform.ResourceUtils;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Root class for the lib2 plugin.
 */
public class PlugInLib2 extends AbstractUIPlugin {
    /** The ID of this plugin. */
    public static final String ID = "lorlara.tresos.lib2.plugin"; //$NON-NLS-1$

    /** The single plugin instance. */
    private static PlugInLib2 s_plugin;

    /** The context of this plugin. */
    private BundleContext m_context;



    /** Plugin code constructor. */
    public PlugInLib2() {
        // The framework creates the plugin once. getDefault() returns this instance from
        // construction on, even before start() has run.
        s_plugin = this;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start() has returned, so getBundleContext() returns null until
        // then. stop() does not clear it.
        m_context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // cancel a potential pending resource refresh before the plugin stops
        ResourceUtils.cancelPendingResourceRefresh();
        super.stop(context);
        // Cleared after super.stop(), so getDefault() returns null once the plugin has stopped.
        s_plugin = null;
    }

    /**
     * Returns the context of this plugin.
     * @return the bundle context
     */
    public BundleContext getBundleContext() {
        return m_context;
    }

    /**
     * Returns the plugin instance.
     * @return the plugin instance
     */
    public static PlugInLib2 getDefault() {
        return s_plugin;
    }
}
