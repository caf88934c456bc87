package lorlara.tresos.lib2.form.swt;

public interface IContexMenuManager {
    /**
     * Updates the content label visibility in a control's context menu.
     * 
     */
    public void updateContextMenuItems();
    
    /**
     * Updates the content and the visibility of the tool tip.
     * 
     */
    public void updateToolTip();
}
