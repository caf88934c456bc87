package lorlara.tresos.lib2.form.swt;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite that passes its enabled state on to its attached child group entries.
 * 
 */
public class SWTGroupEntry extends Composite {
    
    /**
     * Entries attached through addChildWidget; each receives every setEnabled call made on this
     * entry.
     */
    private ArrayList<SWTGroupEntry> m_children = null;
    
    public SWTGroupEntry(final Composite parent, final int attrs) {
        super(parent, attrs);
        m_children = new ArrayList<SWTGroupEntry>();
    }
    
    /**
     * Use parent Composite instead.
     * 
     * @param widget child to attach
     * 
     * @deprecated
     */
    @Deprecated
    public void addChildWidget(final SWTGroupEntry widget){
        m_children.add(widget);
    }

    public void setEnabled(final boolean enable) {
        super.setEnabled(enable);
        for (SWTGroupEntry w : m_children) {
            w.setEnabled(enable);
        }
    }
    
    public boolean isEnabled() {
        // Reports only this composite's own flag, unlike Control.isEnabled, which also takes
        // disabled ancestors into account.
        return super.getEnabled();
    }
}
