package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.UI;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractEntry extends Composite implements IEntry, IConvertibleWidget
{
    /**
     * active states for internal use
     */
    protected boolean m_active = false;
    
    /**
     * listener
     */
    protected IEditListener m_listener = null;
    
    /**
     * StateSaver which holds the saving/loading algorithm
     */
    protected IStateSaver m_stateSaver = null;
    
    /**
     * the converter holds the algorithm to interpret the entry content
     */
    protected ITextConverter m_converter = null;
    
    /**
     * constructor
     * @param parent   composite
     * @param style    widgets style
     */
    public AbstractEntry( Composite parent, int style )
    {
        super( parent, style );
    }
    
    /*
     * (non-Javadoc)
     * @see lorlara.tresos.lib2.form.swt.IEntry#setActive(boolean)
     */
    public final void setActive( boolean active )
    {
        // determine change
        if( m_active == active ) return;
        
        // The flag is set before the background update is queued, so updateBgColor reads the new
        // state.
        m_active = active;
        
        UI.run( new IR() {
            public void r() throws Exception
            {
                updateBgColor();
            }} );
    }
    
    /*
     * (non-Javadoc)
     * @see lorlara.tresos.lib2.form.swt.IEntry#isActive()
     */
    public boolean isActive()
    {
        return m_active;
    }
    
    /**
     * Called through setActive only when the active state actually changes, so a subclass should
     * derive its colour from isActive().
     */
    public abstract void updateBgColor();
    
    /*
     * (non-Javadoc)
     * @see lorlara.tresos.lib2.form.swt.IEntry#setEditListener(lorlara.tresos.lib2.form.swt.IEditListener)
     */
    public void setEditListener( IEditListener listener )
    {
        m_listener = listener;
    }
    
    /*
     * (non-Javadoc)
     * @see lorlara.tresos.lib2.form.swt.IEntry#removeEditListener(lorlara.tresos.lib2.form.swt.IEditListener)
     */
    public void removeEditListener( IEditListener listener )
    {
        // Only one listener is held; it is cleared only if it is the one passed.
        if( m_listener == listener ) {
            m_listener = null;
        }
    }
    
    public ITextConverter getConverter()
    {
        return this.m_converter;
    }
    
    public void setConverter( ITextConverter converter )
    {
        this.m_converter = converter;
    }
    
    public void setStateSaver( IStateSaver saver )
    {
        m_stateSaver = saver;
    }
    
    public void doLoadState()
    {
        // Without a state saver, loading and saving do nothing.
        if( m_stateSaver != null ) {
            m_stateSaver.doLoadState();
        }
    }
    
    public void doSaveState()
    {
        if( m_stateSaver != null ) {
            m_stateSaver.doSaveState();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see lorlara.tresos.lib2.form.swt.IEntry#hasFocus()
     */
    public abstract boolean hasFocus();
    
}
