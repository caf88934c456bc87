/*
 * A small composite that paints one base image with stacked markers and opens a context menu when
 * clicked. The markers are a comment marker, a bottom-left state or variant marker, an error or
 * warning marker and an import marker. The marker setters (error, warning, auto, commented,
 * variant, import info) store their value and schedule a redraw through UI.run only when it
 * changes, and paintControl asks SWTHelper for the composed image and draws it at the origin. The
 * menu is built lazily on mouse-up from preferred items added with addMenu, then one item per
 * StateSwitchItem. Any change to those sources disposes it through resetContextMenu, so the next
 * click rebuilds it, and choosing a selected state item swaps the bottom-left overlay.
 */
package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.generated.nls.FormNLS;
import lorlara.tresos.lib2.platform.Cursors;
import lorlara.tresos.lib2.util.swt.GUIConnector;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.ImageUtils;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class StateSwitchIcon extends Composite {
    private Image m_baseImage = null;
    private String m_overlayImageName = null;
    private ImageUtils.ImportInfo m_importInfo = null;
    private boolean m_auto = false;
    /**
     * Index i here matches index i in m_menuItems whenever the menu exists.
     */
    private StateSwitchItem[] m_stateItems;
    /**
     * Null until createContextMenu runs and again after resetContextMenu; refresh skips syncing
     * menu items while it is null.
     */
    private MenuItem[] m_menuItems;
    private boolean m_isError = false;
    private boolean m_isWarning = false;
    private boolean isVariantAffected = false;
    /**
     * Built on the first click and kept until resetContextMenu or disposal; while it is non-null
     * createContextMenu returns early and reuses it.
     */
    private Menu m_menu = null;
    private boolean m_commented = false;
    /**
     * Top overlay handed to SWTHelper; it holds "Icon_comment.png" only while m_commented is true.
     */
    private String m_commentedOverlayImageName = null;
    /**
     * Shown above the state items; addMenu replaces entries with equal text, so the text acts as
     * the key.
     */
    private ArrayList<PreferredContextMenuItems> m_preferredContextMenuItemsList;
    /**
     * While true, the click handler returns before building or showing the menu.
     */
    private boolean m_forceDisable = false;
    private IContexMenuManager m_contextMenuUpdater = null;

    public StateSwitchIcon(Composite parent, TresosFormToolkit toolkit, Image baseImage,
            StateSwitchItem[] stateItems, int style) {
        super(parent, style);
        // Counted with GUIConnector, as is each menu item created later.
        GUIConnector.incHandles(this);
        toolkit.adapt(this);
        // The default tooltip is set here only when there are state items; setTooltip(null) sets
        // it regardless.
        if (stateItems != null && stateItems.length > 0) {
            UI.run(new IR() {
                public void r() throws Exception {
                    setToolTipText(FormNLS.NONLS_ENTRY_MENU_TOOLTIP());
                }
            });
        }
        m_baseImage = baseImage;
        m_stateItems = stateItems;
        // A Menu created with this control as parent belongs to the control's shell, so it must be
        // disposed here or it would outlive the icon.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if (m_menu != null) {
                    m_menu.dispose();
                }
            }
        });
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                StateSwitchIcon.this.paintControl(e);
            }
        });
        addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                // The hand cursor is shown only when a click can open something: the control is
                // enabled and there is at least one state or preferred item.
                if (isEnabled()
                        && ((m_stateItems != null && m_stateItems.length > 0) || ((m_preferredContextMenuItemsList != null && m_preferredContextMenuItemsList
                                .size() > 0)))) {
                    setCursor(Cursors.getCursor(SWT.CURSOR_HAND));
                }
                // tooltip handling
                if (m_contextMenuUpdater != null) {
                    m_contextMenuUpdater.updateToolTip();
                }
            }

            public void mouseExit(MouseEvent e) {
                if (isEnabled()
                        && ((m_stateItems != null && m_stateItems.length > 0) || (m_preferredContextMenuItemsList != null && m_preferredContextMenuItemsList
                                .size() > 0))) {
                    setCursor(Cursors.getCursor(SWT.CURSOR_ARROW));
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                if (!isEnabled() || m_forceDisable) {
                    return;
                }
                // May leave m_menu null when neither state items nor preferred items exist, hence
                // the check below.
                createContextMenu();
                if (m_menu != null) {
                    m_menu.setVisible(true);
                }
            }

        });
    }

    /**
     * Copies each item's isSelected into its menu item and adopts the overlay of selected items;
     * items are visited in index order, so with several selected the last one that has an overlay
     * wins.
     */
    public void refresh() {
        if (m_stateItems == null) {
            return;
        }
        for (int i = 0; i < m_stateItems.length; i++) {
            if (m_menuItems != null) {
                m_menuItems[i].setSelection(m_stateItems[i].isSelected());
            }
            if (m_stateItems[i].isSelected()
                    && m_stateItems[i].getOverlay() != null) {
                setOverlay(m_stateItems[i].getOverlay());
            }
        }
    }

    /**
     * No equality check, unlike the marker setters; when hidden no redraw is scheduled, but the
     * new image is used on the next paint.
     */
    public void setImage(final Image icon) {
        m_baseImage = icon;

        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                if (isVisible()) {
                    redraw();
                }
            }
        });
    }

    private void paintControl(PaintEvent e) {
        // The error or warning marker is chosen from the two flags together, and the import marker
        // from m_importInfo combined with m_auto.
        String errorMarker = SWTHelper.getErrorMarker(m_isError, m_isWarning);
        Image img = SWTHelper.getOverlayImage(m_baseImage,
                m_commentedOverlayImageName, getBottomLeftImageName(),
                errorMarker, ImageUtils.getImportInfoOverlayIcon(
                        m_importInfo, m_auto));
        GC gc = e.gc;
        if (img != null && !img.isDisposed()) {
            gc.drawImage(img, 0, 0);
        }
    }

    private String getBottomLeftImageName() {
        String imageName = m_overlayImageName;
        // The variant marker takes the bottom-left slot in place of the state overlay whenever the
        // icon is variant affected.
        if (isVariantAffected()) {
            imageName = "Icon_variants_affected.png";
        }
        return imageName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Width is the image width plus 5, then hints replace width or height, then 2 is added to
        // both: a 16x16 image with default hints gives (23, 18), wHint 30 gives width 32, and no
        // image gives (2, 2).
        int width = 0;
        int height = 0;

        if (m_baseImage != null && !m_baseImage.isDisposed()) {
            Rectangle bounds = m_baseImage.getBounds();
            width = bounds.width + 5;
            height = bounds.height;
        }

        if (wHint != SWT.DEFAULT) {
            width = wHint;
        }
        if (hHint != SWT.DEFAULT) {
            height = hHint;
        }
        return new Point(width + 2, height + 2);
    }

    private void createContextMenu() {
        // The updater runs on every click, even when the existing menu is about to be reused.
        if (m_contextMenuUpdater != null) {
            m_contextMenuUpdater.updateContextMenuItems();
        }
        if (m_stateItems == null && m_preferredContextMenuItemsList == null) {
            return;
        }
        if (m_menu != null) {
            return;
        }
        m_menu = new Menu(this);

        if (m_preferredContextMenuItemsList != null) {
            for (PreferredContextMenuItems item : m_preferredContextMenuItemsList) {
                MenuItem menuItem = new MenuItem(m_menu, item.getStyle());
                menuItem.setEnabled(!m_forceDisable);
                menuItem.setText(item.getText());
                if (item.getIcon() != null) {
                    menuItem.setImage(item.getIcon());
                }
                GUIConnector.incHandles(menuItem);
                menuItem.addSelectionListener(item.getListener());
            }
            // The separator appears only when both groups have entries.
            if (!m_preferredContextMenuItemsList.isEmpty() && m_stateItems != null && m_stateItems.length > 0) {
                new MenuItem(m_menu, SWT.SEPARATOR);
            }
        }

        // m_menuItems is always allocated, with length 0 when there are no state items, so refresh
        // indexes it with the same bounds as m_stateItems.
        int length = m_stateItems != null ? m_stateItems.length : 0;
        m_menuItems = new MenuItem[length];
        if (m_stateItems != null) {
            for (int i = 0; i < m_stateItems.length; i++) {
                m_menuItems[i] = addSwitchState(m_stateItems[i]);
            }
        }
    }

    /**
     * Builds one state menu item; the caller's listener is registered before the overlay listener,
     * so it sees each event before the overlay changes.
     */
    private MenuItem addSwitchState(StateSwitchItem stateItem) {
        final String overlay = stateItem.getOverlay();
        MenuItem menuItem = new MenuItem(m_menu, stateItem.getStyle());
        GUIConnector.incHandles(menuItem);
        if (stateItem.getText() != null) {
            menuItem.setText(stateItem.getText());
        }
        if (stateItem.getMenuImage() != null
                && !stateItem.getMenuImage().isDisposed()) {
            menuItem.setImage(stateItem.getMenuImage());
        }
        if (stateItem.getSelectionListener() != null) {
            menuItem.addSelectionListener(stateItem.getSelectionListener());
        }
        menuItem.setSelection(stateItem.isSelected());
        menuItem.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                MenuItem item = (MenuItem) e.widget;
                // Radio items also fire when they lose selection, so checking getSelection keeps
                // the deselected item from taking the overlay.
                if (item.getSelection()) {
                    setOverlay(overlay);
                }
            }

            public void widgetSelected(SelectionEvent e) {
                MenuItem item = (MenuItem) e.widget;
                if (item.getSelection()) {
                    setOverlay(overlay);
                }
            }
        });
        // Applies the initial overlay while building, so the icon matches the selected state
        // before any click.
        if (stateItem.isSelected()) {
            setOverlay(overlay);
        }
        return menuItem;
    }

    private void setOverlay(final String overlayImageName) {
        // A null overlay leaves the current marker in place, and an equal name skips the redraw.
        if (overlayImageName == null) {
            return;
        }
        if (m_overlayImageName != null
                && m_overlayImageName.equals(overlayImageName)) {
            return;
        }
        m_overlayImageName = overlayImageName;
        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                redraw();
            }
        });

    }

    /**
     * Sets the overlay directly rather than through setOverlay, so a null name is stored and no
     * redraw is scheduled; radix 16 yields "marker_hex.gif", radix 3 clears the overlay; the menu
     * is dropped so it is rebuilt from the new items.
     */
    public void restoreState(int radix, StateSwitchItem[] stateItems) {
        m_stateItems = stateItems;
        m_overlayImageName = getRadixOverlayIconName(radix);
        resetContextMenu();
    }

    /**
     * Only radixes 2, 8, 10 and 16 have a marker; any other value gives null.
     */
    public static String getRadixOverlayIconName(int radix) {
        switch (radix) {
        case 2:
            return "marker_bin.gif";
        case 8:
            return "marker_oct.gif";
        case 10:
            return "marker_dec.gif";
        case 16:
            return "marker_hex.gif";
        default:
            return null;
        }
    }

    public void setImportInfo(String importInfo) {
        // With both null there is nothing to change.
        if (m_importInfo == null && importInfo == null) {
            return;
        }

        ImageUtils.ImportInfo newImportInfo = ImageUtils.ImportInfo.get(importInfo);
        // Compared by reference against the value ImportInfo.get returns; only a different value
        // triggers a redraw.
        if (m_importInfo == newImportInfo) {
            return;
        }
        m_importInfo = newImportInfo;
        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                redraw();
            }
        });
    }

    public String getImportInfo() {
        if (m_importInfo == null) {
            return null;
        }
        return m_importInfo.toString();
    }

    public void setAuto(boolean auto) {
        if (m_auto == auto) {
            return;
        }
        m_auto = auto;
        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                redraw();
            }
        });
    }

    public boolean isAuto() {
        return m_auto;
    }

    public void setCommented(boolean commented) {
        if (commented == m_commented) {
            return;
        }
        if (commented) {
            m_commentedOverlayImageName = "Icon_comment.png";
        } else {
            m_commentedOverlayImageName = null;
        }
        m_commented = commented;
        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                redraw();
            }
        });
    }

    public boolean isCommented() {
        return m_commented;
    }

    public void setVariantAffected(boolean variantAffected) {
        if (variantAffected == isVariantAffected) {
            return;
        }
        isVariantAffected = variantAffected;
        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                redraw();
            }
        });
    }

    public boolean isVariantAffected() {
        return isVariantAffected;
    }

    /**
     * A null text restores the default entry-menu tooltip.
     */
    public void setTooltip(final String text) {
        UI.run(new IR() {
            public void r() throws Exception {
                if (text != null) {
                    StringBuffer toolTip = new StringBuffer(text);
                    setToolTipText(toolTip.toString());
                } else {
                    setToolTipText(FormNLS.NONLS_ENTRY_MENU_TOOLTIP());
                }
            }
        });
    }

    public void setError(boolean error) {
        if (m_isError == error) {
            return;
        }
        m_isError = error;
        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                redraw();
            }
        });
    }

    public boolean isError() {
        return m_isError;
    }

    public void setWarning(boolean warning) {
        if (m_isWarning == warning) {
            return;
        }
        m_isWarning = warning;
        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                redraw();
            }
        });
    }

    public boolean isWarning() {
        return m_isWarning;
    }

    /**
     * Routed through UI.run with a disposal check, as setVisible is.
     */
    public void setEnabled(final boolean enabled) {
        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                StateSwitchIcon.super.setEnabled(enabled);
            }
        });
    }

    public void setVisible(final boolean visible) {
        UI.run(new IR() {
            public void r() throws Exception {
                if (isDisposed()) {
                    return;
                }
                StateSwitchIcon.super.setVisible(visible);
            }
        });
    }

    /**
     * Replaces any entry with the same text and appends the new one, so a re-added entry moves to
     * the bottom: adding "B" to [A, B, C] gives [A, C, B].
     */
    public void addMenu(int style, String text, Image icon,
            SelectionListener listener) {
        if (m_preferredContextMenuItemsList == null) {
            m_preferredContextMenuItemsList = new ArrayList<PreferredContextMenuItems>();
        }

        ArrayList<PreferredContextMenuItems> remove = new ArrayList<PreferredContextMenuItems>();
        for (PreferredContextMenuItems item : m_preferredContextMenuItemsList) {
            if (item.getText().equals(text)) {
                remove.add(item);
            }
        }

        m_preferredContextMenuItemsList.removeAll(remove);
        m_preferredContextMenuItemsList.add(new PreferredContextMenuItems(
                style, text, icon, listener));
        resetContextMenu();
    }

    /**
     * Disposes the menu and clears m_menuItems together, so refresh never touches items of a
     * disposed menu.
     */
    private void resetContextMenu() {
        if (m_menu != null) {
            m_menu.dispose();
            m_menu = null;
            m_menuItems = null;
        }
    }

    // removes all entries with this text
    public void removeMenu(String text) {
        // The menu is dropped even when no entry matched.
        if (text == null || m_preferredContextMenuItemsList == null) {
            return;
        }
        List<PreferredContextMenuItems> remove = new ArrayList<PreferredContextMenuItems>();
        for (PreferredContextMenuItems item : m_preferredContextMenuItemsList) {
            if (item.getText().equals(text)) {
                remove.add(item);
            }
        }
        m_preferredContextMenuItemsList.removeAll(remove);
        resetContextMenu();
    }

    /**
     * Holds one addMenu entry until the menu is rebuilt from it.
     */
    private class PreferredContextMenuItems {
        private int m_style;
        private String m_text;
        private Image m_icon;
        private SelectionListener m_listener;

        public PreferredContextMenuItems(int style, String text, Image icon,
                SelectionListener listener) {
            m_style = style;
            m_text = text;
            m_icon = icon;
            m_listener = listener;
        }

        public int getStyle() {
            return m_style;
        }

        public String getText() {
            return m_text;
        }

        public Image getIcon() {
            return m_icon;
        }

        public SelectionListener getListener() {
            return m_listener;
        }
    }

    public void setForceDisable(boolean forceDisable) {
        m_forceDisable = forceDisable;
        // Forces a rebuild so the next menu reflects the new flag.
        resetContextMenu();
    }

    public void setContextMenuUpdater(IContexMenuManager contextMenuUpdater) {
        // Plain assignment; takes effect on the next mouse enter or click.
        m_contextMenuUpdater = contextMenuUpdater;
    }
}
