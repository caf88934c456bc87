/*
 * Describes one state entry for StateSwitchIcon's menu: its overlay image name, SWT item style,
 * label, optional menu image and listener, and whether it is selected. getActionStyle maps the SWT
 * style to the matching JFace IAction style. The selection type defaults to BROWSE and is only
 * stored and returned here.
 */
package lorlara.tresos.lib2.form.swt;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;

public class StateSwitchItem {
    private String m_overlay;
    private int m_style;
    private String m_text;
    private Image m_menuImage;
    private SelectionListener m_selectionListener;
    private boolean m_selected;

    public enum SELECTION_TYPE {
        SINGLE, BROWSE, MULTI;
    }
    
    private SELECTION_TYPE m_selectionType = SELECTION_TYPE.BROWSE;

    public StateSwitchItem(String overlay, int style, String text,
            boolean selected, Image menuImage, SelectionListener selectionListener) {
        m_overlay = overlay;
        m_style = style;
        m_text = text;
        m_selected = selected;
        m_menuImage = menuImage;
        m_selectionListener = selectionListener;
    }

    public SelectionListener getSelectionListener() {
        return m_selectionListener;
    }

    public Image getMenuImage() {
        return m_menuImage;
    }

    public String getOverlay() {
        return m_overlay;
    }

    public int getStyle() {
        return m_style;
    }

    public int getActionStyle() {
        // A style with more bits than one plain PUSH, RADIO or CHECK value, or any other style,
        // falls to AS_UNSPECIFIED.
        switch (getStyle()) {
        case SWT.PUSH:
            return IAction.AS_PUSH_BUTTON;
        case SWT.RADIO:
            return IAction.AS_RADIO_BUTTON;
        case SWT.CHECK:
            return IAction.AS_CHECK_BOX;
        default:
            return IAction.AS_UNSPECIFIED;
        }
    }

    public String getText() {
        return m_text;
    }

    /**
     * Changes only this model; StateSwitchIcon.refresh copies it into the menu item and overlay.
     */
    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    public boolean isSelected() {
        return m_selected;
    }
    
	public SELECTION_TYPE getSelectionType() {
		return m_selectionType;
	}
	
	public void setSelectionType(SELECTION_TYPE selectionType) {
		m_selectionType = selectionType;
	}
}
