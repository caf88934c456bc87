/*
 * A flat toolbar with one drop-down tool item shows where a value comes from (default, auto or
 * edited) as an icon and tool tip. User clicks only become state-change requests sent to
 * listeners. A click on the button body requests the next supported state. A click on the arrow
 * opens a menu, rebuilt on every showing, with one entry per supported state and the current one
 * disabled. Only setState changes the stored state and the displayed icon, so a listener must call
 * it for a request to take visible effect. PROPERTIES decides which icons appear and whether AUTO
 * is offered.
 */
package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.generated.nls.FormNLS;
import lorlara.tresos.lib2.platform.Cursors;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.util.swt.GUIConnector;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CalcButton {

    /**
     * Pairs the kind of default a value has with whether AUTO is offered. Its fields are set only
     * in the constructor, and get hands out shared instances, so equal settings share one object.
     */
    public static class PROPERTIES {

        private enum Default {
            CALCULATEABLE, STATIC, NONE;
        }

        private Default             m_default;
        private boolean             m_hasAuto;

        /**
         * Filled once by the static block: three default kinds times two auto flags gives six
         * instances in all.
         */
        private final static Map< Default, PROPERTIES > s_hasAutoProperties    = new EnumMap< Default, PROPERTIES >(Default.class);
        private final static Map< Default, PROPERTIES > s_hasNoAutoProperties = new EnumMap< Default, PROPERTIES >(Default.class);

        static {
            for (Default def : Default.values()) {
                s_hasAutoProperties.put(def, new PROPERTIES(def, true));
                s_hasNoAutoProperties.put(def, new PROPERTIES(def, false));
            }
        }

        private PROPERTIES(Default def, boolean hasAuto) {
            m_default = def;
            m_hasAuto = hasAuto;
        }

        /**
         * Calculable wins over having a default value. For example, get(true, true, false) yields
         * CALCULATEABLE without AUTO, and get(false, false, true) yields NONE with AUTO.
         */
        public static PROPERTIES get(boolean isCalculateable, boolean hasDefaultValue, boolean hasAuto) {

            Default def;
            if (isCalculateable)
                def = Default.CALCULATEABLE;
            else if (hasDefaultValue)
                def = Default.STATIC;
            else
                def = Default.NONE;

            if (hasAuto)
                return s_hasAutoProperties.get(def);
            else
                return s_hasNoAutoProperties.get(def);
        }
    }

    public enum State {
        DEFAULT, AUTO, EDITED;

        /**
         * AUTO takes precedence, so get(true, true) returns AUTO rather than EDITED.
         */
        public static State get(boolean isEdited, boolean isAuto) {

            if (isAuto)
                return AUTO;

            if (isEdited)
                return EDITED;

            return DEFAULT;
        }

        /**
         * Wraps by ordinal in declaration order, DEFAULT to AUTO to EDITED and back to DEFAULT, so
         * reordering the constants changes the click cycle.
         */
        public State getNext() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * Shared by all instances and loaded lazily by the icon getters near the end of the class.
     */
    private static Image                                  s_calcIcon         = null;
    private static Image                                  s_editIcon         = null;
    private static Image                                  s_editCalcIcon     = null;
    private static Image                                  s_defIcon          = null;
    private static Image                                  s_nodefIcon        = null;
    private static Image                                  s_autoCalcIcon     = null;

    private PROPERTIES                                    m_properties       = null;
    /**
     * Starts as EDITED, so the constructor shows the edit icon and tool tip until setState is
     * called.
     */
    private State                                         m_state            = State.EDITED;
    private ToolItem                                      m_button           = null;
    private ToolBar                                       m_toolBar          = null;
    private Menu                                          m_menu             = null;

    /**
     * Guarded by synchronizing on the set itself; adding the same listener twice keeps one entry.
     */
    private HashSet< ICalcButtonStateChangeRequestListener > m_listeners = new HashSet< ICalcButtonStateChangeRequestListener >();

    /**
     * props must not be null, because the initial icon lookup already reads its default kind.
     */
    public CalcButton(Composite parent, FormToolkit toolkit, PROPERTIES props) {

        m_properties = props;

        m_toolBar = new ToolBar(parent, SWT.FLAT);
        GUIConnector.incHandles(m_toolBar);

        m_button = new ToolItem(m_toolBar, SWT.DROP_DOWN);
        GUIConnector.incHandles(m_button);
        m_button.setImage(getIconForState(m_state));
        m_button.setToolTipText(getToolTipForState(m_state));

        toolkit.adapt(m_toolBar, true, true);

        m_button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                m_toolBar.setFocus();
                // SWT sets the ARROW detail only when the drop-down arrow of a DROP_DOWN item is
                // pressed; any other click on the item cycles instead.
                if ((e.detail & SWT.ARROW) != 0)
                    showMenu();
                else
                    cycleState();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                m_toolBar.setFocus();
                cycleState();
            }
        });

        // Created on the parent rather than the toolbar, which is why the dispose listener below
        // disposes it by hand.
        m_menu = new Menu(parent);
        m_menu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent e) {
                // Old items are disposed first so entries do not pile up, and the enabled flags
                // reflect the state at the moment of showing.
                MenuItem[] items = m_menu.getItems();
                for (MenuItem menuItem : items) {
                    menuItem.dispose();
                }

                for (final State state : State.values()) {
                    // The AUTO entry is left out unless the properties allow it; the other states
                    // always appear.
                    if (m_properties.m_hasAuto || state != State.AUTO) {
                        final MenuItem item = new MenuItem(m_menu, SWT.PUSH);
                        GUIConnector.incHandles(item);
                        item.setText(getToolTipForState(state));
                        item.setImage(getIconForState(state));
                        item.setEnabled(state != m_state);
                        // Choosing an entry only fires a request carrying that state; nothing here
                        // changes m_state.
                        item.addSelectionListener(new FireStateChangeRequestSelectionListener(state));
                    }
                }

            }
        });

        // Ties the menu's lifetime to the toolbar, since the menu belongs to the parent.
        m_toolBar.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                m_menu.dispose();
            }
        });

        m_toolBar.addMouseTrackListener(new MouseTrackAdapter() {

            public void mouseEnter(MouseEvent e) {
                // The hand cursor shows only while the button is enabled; leaving the toolbar
                // always restores the arrow.
                setCursor(m_button.getEnabled());
            }

            public void mouseExit(MouseEvent e) {
                setCursor(false);
            }
        });
    }

    /**
     * Example: without AUTO support, a click in DEFAULT requests EDITED, and a click in EDITED
     * requests DEFAULT.
     */
    private void cycleState() {

        State nextState = getNextSupportedState(m_state);
        fireStateChangeRequest(nextState);
    }

    private void setCursor(boolean mouseOverButton) {

        if (mouseOverButton) {
            m_toolBar.setCursor(Cursors.getCursor(SWT.CURSOR_HAND));
        } else {
            m_toolBar.setCursor(Cursors.getCursor(SWT.CURSOR_ARROW));
        }
    }

    private void showMenu() {
        // Converts the item bounds from toolbar to display coordinates and drops the menu just
        // below the item's bottom-left corner.
        Rectangle rect = m_button.getBounds();
        Point pt = m_toolBar.toDisplay(new Point(rect.x, rect.y));
        m_menu.setLocation(pt.x, pt.y + rect.height);
        m_menu.setVisible(true);
    }

    public ToolItem getButton() {
        return m_button;
    }

    public ToolBar getToolbar() {
        return m_toolBar;
    }

    /**
     * Runs through UI.run and does nothing once the toolbar is disposed.
     */
    public void setVisible(final boolean visible) {
        UI.run(new IR() {

            public void r() throws Exception {
                if (m_toolBar.isDisposed())
                    return;
                m_toolBar.setVisible(visible);
            }
        });
    }

    /**
     * The AUTO check runs in the caller's thread before UI.run, so an unsupported state fails at
     * once instead of inside the UI runnable.
     */
    public void setState(final State state) {

        if (state == State.AUTO && !m_properties.m_hasAuto)
            throw new IllegalStateException("State.AUTO is not supported by this CalcButton!");

        UI.run(new IR() {
            public void r() throws Exception {
                if (m_toolBar.isDisposed())
                    return;

                // Icon and tool tip show the state being set, as the constructor does for the
                // initial one.
                m_button.setImage(getIconForState(state));
                m_button.setToolTipText(getToolTipForState(state));
                // Stored after the widget update and inside the runnable, so on a disposed toolbar
                // the stored state is left as it was.
                m_state = state;
            }
        });
    }

    public void addStateChangeListener(ICalcButtonStateChangeRequestListener listener) {

        synchronized (m_listeners) {
            m_listeners.add(listener);
        }
    }

    public void removeStateChangeListener(ICalcButtonStateChangeRequestListener listener) {

        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    /**
     * The current m_state is reported as the old state. The set is iterated while its lock is
     * held, so a callback must not add or remove listeners.
     */
    private void fireStateChangeRequest(State newState) {

        synchronized (m_listeners) {
            for (ICalcButtonStateChangeRequestListener listener : m_listeners) {
                listener.stateChangeRequested(m_state, newState);
            }
        }
    }

    /**
     * The icon depends on both the state and the default kind. EDITED uses the edit-calc icon only
     * for calculable values, and AUTO ignores the default kind.
     */
    private Image getIconForState(State state) {

        switch (state) {
        case EDITED:
            switch (m_properties.m_default) {
            case CALCULATEABLE:
                return getEditCalcIcon();
            case STATIC:
            case NONE:
                return getEditIcon();
            }
            return null;
        case AUTO:
            return getAutoCalcIcon();
        case DEFAULT:
            switch (m_properties.m_default) {
            case CALCULATEABLE:
                return getCalcIcon();
            case STATIC:
                return getDefIcon();
            case NONE:
                return getNoDefIcon();
            }
        }
        return null;
    }

    /**
     * Also supplies the menu entry texts, so a tool tip and its menu entry always match.
     */
    private String getToolTipForState(State state) {

        switch (state) {
        case DEFAULT:
            switch (m_properties.m_default) {
            case CALCULATEABLE:
                return FormNLS.TEXT_CALCULATE();
            case STATIC:
                return FormNLS.TEXT_DEFAULT();
            case NONE:
                return FormNLS.TEXT_NODEFAULT();
            }
            return null;
        case EDITED:
            return FormNLS.TEXT_EDIT();
        case AUTO:
            return FormNLS.TEXT_AUTOCALCULATE();
        }

        return null;
    }

    /**
     * Example: without AUTO, DEFAULT's successor AUTO is skipped, giving EDITED; with AUTO,
     * DEFAULT leads to AUTO.
     */
    private State getNextSupportedState(State state) {
        State nextState = state.getNext();
        if (!m_properties.m_hasAuto && nextState == State.AUTO) {
            /* next state unsupported, cycle forward again */
            return nextState.getNext();
        }
        return nextState;
    }

    /**
     * Loads the icon when it was never loaded or has since been disposed, otherwise returns the
     * cached one; the other icon getters follow the same pattern.
     */
    private static Image getCalcIcon() {
        if (s_calcIcon != null && !s_calcIcon.isDisposed())
            return s_calcIcon;
        s_calcIcon = Images.getIcon("calculator.gif"); //$NON-NLS-1$ 
        return s_calcIcon;
    }

    private static Image getEditIcon() {
        if (s_editIcon != null && !s_editIcon.isDisposed())
            return s_editIcon;
        s_editIcon = Images.getIcon("write.gif"); //$NON-NLS-1$ 
        return s_editIcon;
    }

    private static Image getEditCalcIcon() {
        if (s_editCalcIcon != null && !s_editCalcIcon.isDisposed())
            return s_editCalcIcon;
        s_editCalcIcon = Images.getIcon("write_calculated.gif"); //$NON-NLS-1$ 
        return s_editCalcIcon;
    }

    private static Image getDefIcon() {
        if (s_defIcon != null && !s_defIcon.isDisposed())
            return s_defIcon;
        s_defIcon = Images.getIcon("to_default.gif"); //$NON-NLS-1$ 
        return s_defIcon;
    }

    private static Image getNoDefIcon() {
        if (s_nodefIcon != null && !s_nodefIcon.isDisposed())
            return s_nodefIcon;
        s_nodefIcon = Images.getIcon("no_default.gif"); //$NON-NLS-1$ 
        return s_nodefIcon;
    }

    private static Image getAutoCalcIcon() {
        if (s_autoCalcIcon != null && !s_autoCalcIcon.isDisposed())
            return s_autoCalcIcon;
        s_autoCalcIcon = Images.getIcon("auto_calculate.gif"); //$NON-NLS-1$ 
        return s_autoCalcIcon;
    }

    /**
     * Binds one fixed target state to a menu entry; plain and default selection fire the same
     * request.
     */
    private class FireStateChangeRequestSelectionListener implements SelectionListener {

        private State m_newState;

        public FireStateChangeRequestSelectionListener(State state) {
            m_newState = state;
        }

        public void widgetSelected(SelectionEvent e) {
            fireStateChangeRequest(m_newState);
        }

        public void widgetDefaultSelected(SelectionEvent e) {
            fireStateChangeRequest(m_newState);
        }
    }

    /**
     * The size and layout methods delegate to the toolbar, so the button can be laid out like a
     * control.
     */
    public Point computeSize(int wHint, int hHint) {
        return m_toolBar.computeSize(wHint, hHint);
    }

    public Point computeSize(int wHint, int hHint, boolean changed) {
        return m_toolBar.computeSize(wHint, hHint, changed);
    }

    public void setLayoutData(Object layoutData) {
        m_toolBar.setLayoutData(layoutData);
    }

    /**
     * Reflects the toolbar, whose disposal also disposes the menu.
     */
    public boolean isDisposed() {
        return m_toolBar.isDisposed();
    }

}
