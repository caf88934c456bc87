package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.platform.StateManager;

import java.util.HashMap;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;

/**
 * Class for saving and restoring a bulk of controls.
 *
 */
public class MementoHandler {
    private IMemento m_stateMemento = null;
    private HashMap<String, IMementoControl> m_controls = new HashMap<String, IMementoControl>();

    /**
     * Generic Memento-Control interface for saving and restoring layout states.
     *
     */
    public static interface IMementoControl {
        /**
         * Saves the layout of the given control in the given memento.
         *
         * @param prefix
         *            for saveing the layout.
         * @param stateMemento
         *            for saving the layout
         */
        void saveLayout(String prefix, IMemento stateMemento);

        /**
         * Restores the layout for a control.
         *
         * @param prefix
         *            for restoring the layout.
         * @param memento
         *            for loading states from
         */
        void restoreLayout(String prefix, IMemento memento);
    }

    /**
     * Constructs a new handler for controls that manages a memento.
     *
     * @param plugin
     *            plugin which is needed for the memento file
     * @param mementoId
     *            id to operate on
     */
    public MementoHandler(Plugin plugin, String mementoId) {
        // The memento is fetched once here and shared by every control added later. Each control's
        // keys start with its name plus "_", so two controls must not use the same name.
        m_stateMemento = StateManager.INSTANCE.getPlugInState(plugin, mementoId);
    }

    /**
     * Adds a control to the Handler.
     *
     * @param name
     *            Name of the control is used as prefix for the memento file.
     * @param control
     *            control
     */
    public void addControl(String name, IMementoControl control) {
        // A second control added under an existing name replaces the first, so only the later one
        // is saved. Restoring happens right away, so the control must already have its final
        // structure when it is added.
        m_controls.put(name, control);
        control.restoreLayout(name, m_stateMemento);
    }

    /**
     * Saves all controls.
     */
    public void save() {
        // HashMap iteration order is unspecified. That is harmless here because every control
        // writes only under its own prefix.
        for (String name : m_controls.keySet()) {
            IMementoControl control = m_controls.get(name);
            control.saveLayout(name, m_stateMemento);
        }
    }

    /**
     * Wrapper for {@link SashForm}.
     *
     */
    public static class SashFormWrapper implements IMementoControl {
        private SashForm m_sash;
        private int[] m_defaultWeight;

        /**
         * Constructs a SashFormWrapper for a given sash and default weights. If
         * a new sash is created, default weights are set.
         *
         * @param sash
         *            sash form
         * @param defaultWeight
         *            weight
         */
        public SashFormWrapper(SashForm sash, int[] defaultWeight) {
            m_sash = sash;
            m_defaultWeight = defaultWeight;
        }

        @Override
        public void saveLayout(String prefix, IMemento stateMemento) {
            // A disposed widget throws on access, so disposed sashes are skipped and keep their
            // earlier stored weights.
            if (m_sash.isDisposed()) {
                return;
            }
            // Keys are the prefix plus the child index. For example, prefix "main" with three
            // children gives main_0, main_1 and main_2.
            int[] weights = m_sash.getWeights();
            for (int i = 0; i < weights.length; i++) {
                stateMemento.putInteger(prefix + "_" + i, weights[i]);
            }
        }

        @Override
        public void restoreLayout(String prefix, IMemento memento) {
            if (m_sash.isDisposed()) {
                return;
            }
            // The current weights give the array its length, which is the child count. Stored
            // values then overwrite its entries.
            int[] weights = m_sash.getWeights();
            for (int i = 0; i < weights.length; i++) {
                Integer stored = memento.getInteger(prefix + "_" + i);
                if (stored == null) {
                    // This is reached only when a key is missing. In that case defaultWeight must
                    // have an entry at index i.
                    stored = m_defaultWeight[i];
                }
                weights[i] = stored.intValue();
            }
            // setWeights needs exactly one weight per child. Reusing the array from getWeights
            // keeps that length.
            m_sash.setWeights(weights);
        }
    }

    /**
     * Wrapper for {@link Shell}.
     *
     */
    public static class ShellWrapper implements IMementoControl {
        private static final String X = "x";
        private static final String Y = "y";
        private static final String HEIGHT = "height";
        private static final String WIDTH = "width";
        private Shell m_shell;
        private Point m_defaultSize;
        /**
         * When this is null, the location is neither restored nor saved, only the size.
         */
        private Point m_defaultLocation = null;

        /**
         * Constructs a new shell-wrapper for a given shell and a default size.
         *
         * @param shell
         *            shell
         * @param defaultWidth
         *            width
         * @param defaultHeight
         *            height
         */
        public ShellWrapper(Shell shell, int defaultWidth, int defaultHeight) {
            m_shell = shell;
            m_defaultSize = new Point(defaultWidth, defaultHeight);
        }

        /**
         * Constructs a new shell-wrapper for a given shell and a default size
         * and default location.
         *
         * @param shell
         *            shell
         * @param defaultWidth
         *            width
         * @param defaultHeight
         *            height
         * @param defaultX
         *            x position
         * @param defaultY
         *            y position
         */
        public ShellWrapper(Shell shell, int defaultWidth, int defaultHeight, int defaultX, int defaultY) {
            m_shell = shell;
            m_defaultSize = new Point(defaultWidth, defaultHeight);
            m_defaultLocation = new Point(defaultX, defaultY);
        }

        @Override
        public void restoreLayout(String prefix, IMemento memento) {
            if (m_shell.isDisposed()) {
                return;
            }
            // getCurrent returns null off the UI thread, and then nothing is restored.
            Rectangle displayGeometry = Display.getCurrent() != null? (Display.getCurrent().getClientArea())
                    : null;
            if (displayGeometry == null) {
                return;
            }
            // set size
            Integer stored = memento.getInteger(prefix + "_" + WIDTH);
            int width = stored != null? stored.intValue() : m_defaultSize.x;
            // The stored size is clamped to the client area. For example, a width of 2500 on a
            // 1920-wide area becomes 1920.
            if (width > displayGeometry.width) {
                width = displayGeometry.width;
            }

            stored = memento.getInteger(prefix + "_" + HEIGHT);
            int height = stored != null? stored.intValue() : m_defaultSize.y;
            if (height > displayGeometry.height) {
                height = displayGeometry.height;
            }
            m_shell.setSize(width, height);

            // A wrapper built without a default location stops after setting the size and leaves
            // the position alone.
            if (m_defaultLocation == null) {
                return;
            }

            // Set location and ensure it is visible
            stored = memento.getInteger(prefix + "_" + X);
            int x = stored != null? stored.intValue() : m_defaultLocation.x;
            // The shell is moved left until its right edge fits. For example, with an area at x 0
            // and width 1920, x 1500 and width 800 becomes 1120.
            if (x + width > displayGeometry.x + displayGeometry.width) {
                x = (displayGeometry.x + displayGeometry.width) - width;
            }
            // The left edge wins over the right edge. Because width was clamped above, both edges
            // fit.
            if (x < displayGeometry.x) {
                x = displayGeometry.x;
            }

            stored = memento.getInteger(prefix + "_" + Y);
            int y = stored != null? stored.intValue() : m_defaultLocation.y;
            if (y + height > displayGeometry.y + displayGeometry.height) {
                y = (displayGeometry.y + displayGeometry.height) - height;
            }
            if (y < displayGeometry.y) {
                y = displayGeometry.y;
            }

            m_shell.setLocation(x, y);
        }

        @Override
        public void saveLayout(String prefix, IMemento stateMemento) {
            if (m_shell.isDisposed()) {
                return;
            }

            Point shellSize = m_shell.getSize();
            stateMemento.putInteger(prefix + "_" + WIDTH, shellSize.x);
            stateMemento.putInteger(prefix + "_" + HEIGHT, shellSize.y);

            Point shellLocation = m_shell.getLocation();
            // Location keys are written only when a default location exists, which matches what
            // restoreLayout reads.
            if (m_defaultLocation != null) {
                stateMemento.putInteger(prefix + "_" + X, shellLocation.x);
                stateMemento.putInteger(prefix + "_" + Y, shellLocation.y);
            }
        }
    }
}
