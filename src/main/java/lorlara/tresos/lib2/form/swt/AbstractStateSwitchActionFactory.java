package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.generated.nls.FormNLS;
import lorlara.tresos.lib2.platform.Images;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;

/**
 * Builds the menu items for an entry from its type and the capability bits a subclass reports.
 * Subclasses override the handle methods they support.
 */
public abstract class AbstractStateSwitchActionFactory
{
    //supported type IDs
    public static final int NO_CONVERT_ACTIION      = 0x00000002;
    /**
     * Capability IDs are single bits, so getActionCapabilities can OR several together and each is
     * tested with a mask.
     */
    public static final int HEX_SELECTION_ACTIION   = 0x00000004;
    public static final int DEC_SELECTION_ACTIION   = 0x00000008;
    public static final int OCT_SELECTION_ACTIION   = 0x00000010;
    public static final int BIN_SELECTION_ACTIION   = 0x00000020;
    public static final int SHOW_SEPARATORS_ACTIION = 0x00000040;
    public static final int REF_ACTIION             = 0x00000080;
    public static final int REF_LIST_ACTIION        = 0x00000100;
    
    // maps the index in the radix items array to its radix
    private static final int[] RADIX_TO_INDEX = new int[] { 
        0, 
        2, 
        8, 
        10, 
        16 };
    
    /**
     * Array of selection items for the radix selection
     */
    private StateSwitchItem[] m_radixItems = null;
    
    private StateSwitchItem m_separatorItem = null;
    
    /**
     * -1 means no type is set. Any type outside 1 to 5 makes getStateItems return an empty array.
     */
    private int m_type = -1;
    
    public void setType( int type )
    {
        m_type = type;
    }
    
    public int getType()
    {
        return m_type;
    }
    
    // //////////////////////////////////
    // 'to override' section
    /**
     * Refresh the state
     */
    public abstract void refreshState();
    
    /**
     * Get the capabilities as a bit set of the supported type IDs
     */
    public abstract int getActionCapabilities();
    
    /**
     * Handler for the selection action on the no transformation item
     * @param selectionEvent
     */
    public void handleNoConvertSelectionAction( SelectionEvent selectionEvent )
    {
    }
    
    /**
     * Handler for the selection action on the hex transformation item
     * @param selectionEvent
     */
    public void handleHexSelectionAction( SelectionEvent selectionEvent )
    {
    }
    
    /**
     * Handler for the selection action on the dec transformation item
     * @param selectionEvent
     */
    public void handleDecSelectionAction( SelectionEvent selectionEvent )
    {
    }
    
    /**
     * Handler for the selection action on the oct transformation item
     * @param selectionEvent
     */
    public void handleOctSelectionAction( SelectionEvent selectionEvent )
    {
    }
    
    /**
     * Handler for the selection action on the bin transformation item
     * @param selectionEvent
     */
    public void handleBinSelectionAction( SelectionEvent selectionEvent )
    {
    }
    
    /**
     * Handler for the selection action on the show separators item
     * @param selectionEvent
     */
    public void handleShowSeparatorsAction( SelectionEvent selectionEvent )
    {
    }
    
    /**
     * Handler for the selection action on the reference item
     * @param selectionEvent
     */
    public void handleRefAction( SelectionEvent selectionEvent )
    {
    }
    
    /**
     * Handler for the selection action on the reference list item
     * @param selectionEvent
     */
    public void handleRefListAction( SelectionEvent selectionEvent )
    {
    }
    
    /**
     * Gets the state switch items for the menu
     * @return StateSwitchItem[]
     */
    public StateSwitchItem[] getStateItems()
    {
        // -1 matches no radix, so the disable-autodisplay item is preselected.
        return getStateItems( -1 );
    }
    
    /**
     * Gets the state switch items for the menu
     * @param radix    the pre selected autodisplay-state
     * @return StateSwitchItem[]
     */
    public StateSwitchItem[] getStateItems( int radix )
    {
        // Separators start unchecked.
        return getStateItems( radix, false );
    }
    
    /**
     * Gets the state switch items for the menu
     * @param radix    the pre selected autodisplay-state
     * @param showSeparators   state of the show/hide separator option
     * @return StateSwitchItem[]
     */
    public StateSwitchItem[] getStateItems( int radix, boolean showSeparators )
    {
        ArrayList<StateSwitchItem> stateItems = new ArrayList<StateSwitchItem>();
        // Type 1 gives radix choices plus the separator toggle, type 2 gives the separator toggle
        // only, and types 3 to 5 give the reference actions.
        switch( m_type ) {
            case 1: {
                // Slots are indexed to match RADIX_TO_INDEX: 0 none, 1 binary, 2 octal, 3 decimal,
                // 4 hexadecimal. The menu order (none, hex, bin, dec, oct) differs from the slot
                // order. The array is rebuilt on each call, so selectRadix only affects items from
                // the latest call.
                m_radixItems = new StateSwitchItem[ 5 ];
                
                if( ( getActionCapabilities() & NO_CONVERT_ACTIION ) != 0 ) {
                    StateSwitchItem item = addStateSwitchItem( stateItems,
                            "transparent.gif", SWT.RADIO, //$NON-NLS-1$
                            FormNLS.ACTION_DISABLE_AUTODISPLAY(), radix == -1,
                            Images.getIcon( "transparent.gif" ), //$NON-NLS-1$
                            createNoConvertSelectionListener( this ) );
                    
                    // If the item was not created, the slot stays null and selectRadix skips it.
                    m_radixItems[ 0 ] = item;
                }
                
                if( ( getActionCapabilities() & HEX_SELECTION_ACTIION ) != 0 ) {
                    StateSwitchItem item = addStateSwitchItem( stateItems,
                            "marker_hex.gif", SWT.RADIO, //$NON-NLS-1$
                            FormNLS.ACTION_AUTODISPLAY_HEX(), radix == 16,
                            Images.getIcon( "marker_hex.gif" ), //$NON-NLS-1$
                            createHexSelectionListener( this ) );
                    
                    m_radixItems[ 4 ] = item;
                }
                
                if( ( getActionCapabilities() & BIN_SELECTION_ACTIION ) != 0 ) {
                    StateSwitchItem item = addStateSwitchItem( stateItems,
                            "marker_bin.gif", SWT.RADIO, //$NON-NLS-1$
                            FormNLS.ACTION_AUTODISPLAY_BIN(), radix == 2,
                            Images.getIcon( "marker_bin.gif" ), //$NON-NLS-1$
                            createBinSelectionListener( this ) );
                    
                    m_radixItems[ 1 ] = item;
                }
                
                if( ( getActionCapabilities() & DEC_SELECTION_ACTIION ) != 0 ) {
                    StateSwitchItem item = addStateSwitchItem( stateItems,
                            "marker_dec.gif", SWT.RADIO, //$NON-NLS-1$
                            FormNLS.ACTION_AUTODISPLAY_DEC(), radix == 10,
                            Images.getIcon( "marker_dec.gif" ), //$NON-NLS-1$
                            createDecSelectionListener( this ) );
                    
                    m_radixItems[ 3 ] = item;
                }
                
                if( ( getActionCapabilities() & OCT_SELECTION_ACTIION ) != 0 ) {
                    StateSwitchItem item = addStateSwitchItem( stateItems,
                            "marker_oct.gif", SWT.RADIO, //$NON-NLS-1$
                            FormNLS.ACTION_AUTODISPLAY_OCT(), radix == 8,
                            Images.getIcon( "marker_oct.gif" ), //$NON-NLS-1$
                            createOctSelectionListener( this ) );
                    
                    m_radixItems[ 2 ] = item;
                }
                
                if( stateItems.size() > 0 ) {
                    addStateSwitchItem( stateItems, null, SWT.SEPARATOR, null,
                            false, null, null );
                }
                
                if( ( getActionCapabilities() & SHOW_SEPARATORS_ACTIION ) != 0 ) {
                    m_separatorItem = addStateSwitchItem( stateItems, null,
                            SWT.CHECK, FormNLS.ACTION_SHOW_SEPARATORS(),
                            showSeparators, null,
                            createShowSeparatorsListener( this ) );
                }
            }
                break;
                
            case 2: {
                
                if( ( getActionCapabilities() & SHOW_SEPARATORS_ACTIION ) != 0 ) {
                    m_separatorItem = addStateSwitchItem( stateItems, null,
                            SWT.CHECK, FormNLS.ACTION_SHOW_SEPARATORS(),
                            showSeparators, null,
                            createShowSeparatorsListener( this ) );
                }
            }
                break;
                
            case 3:
            case 4:
            case 5:
                
                if( ( getActionCapabilities() & REF_ACTIION ) != 0 ) {
                    StateSwitchItem refItem = addStateSwitchItem(
                            stateItems, null, SWT.PUSH,
                            FormNLS.MENU_GO_TO(), false,
                            Images.getIcon( "earth2.gif" ), //$NON-NLS-1$
                            createRefListener( this ) );
                    
                    refItem.setSelectionType( StateSwitchItem.SELECTION_TYPE.SINGLE );
                }
                
                if( ( getActionCapabilities() & REF_LIST_ACTIION ) != 0 ) {
                    StateSwitchItem refItem = addStateSwitchItem(
                            stateItems, null, SWT.PUSH,
                            FormNLS.MENU_LIST_REFERENCEABLES(),
                            false, Images.getIcon( "earth2.gif" ), //$NON-NLS-1$
                            createRefListListener( this ) );
                    
                    refItem.setSelectionType( StateSwitchItem.SELECTION_TYPE.SINGLE );
                }
                
                break;
        }
        
        // Items appear in the order they were added.
        return stateItems
                .toArray( new StateSwitchItem[ stateItems.size() ] );
    }
    
    private StateSwitchItem addStateSwitchItem(
            ArrayList<StateSwitchItem> stateItems, String overlayIconName,
            int style, String text, boolean selected, Image menuImage,
            SelectionListener selectionListener )
    {
        // If there is no listener (except for a separator) or the menu image is disposed, no item
        // is made and null is returned, so callers must allow for null.
        if( selectionListener == null && style != SWT.SEPARATOR ) return null;
        
        if( ( menuImage != null ) && ( menuImage.isDisposed() ) ) return null;
        
        StateSwitchItem item = new StateSwitchItem( overlayIconName, style,
                text, selected, menuImage, selectionListener );
        
        stateItems.add( item );
        
        return item;
    }
    
    /**
     * Set the active radix view 
     * @param radix   the selected radix
     */
    protected void selectRadix( int radix )
    {
        // Before a type 1 menu has been built, there are no radix items to update.
        if( null == m_radixItems ) return;
        
        // *** force state of radix selection buttons ***
        for( int i = 0; i < m_radixItems.length; i++ ) {
            if( null != m_radixItems[ i ] ) {
                // Every radix item is set explicitly. For example, selectRadix(16) selects only
                // slot 4 and clears the others, and a radix outside 0, 2, 8, 10 and 16 clears all
                // of them.
                m_radixItems[ i ].setSelected( RADIX_TO_INDEX[ i ] == radix );
            }
        }
    }
    
    /**
     * Set the state of the show separators item
     * @param separator   the selection state
     */
    protected void selectSeparator( boolean separator )
    {
        // No-op when no separator toggle was built.
        if( null != m_separatorItem ) {
            
            m_separatorItem.setSelected( separator );
        }
    }
    
    private static SelectionListener createNoConvertSelectionListener(
            final AbstractStateSwitchActionFactory factory )
    {
        return new SelectionAdapter() {
            public void widgetSelected( SelectionEvent selectionEvent )
            {
                // *** force state of radix selection buttons ***
                factory.selectRadix( 0 );
                
                // The radix items are updated before the subclass handler runs, so the handler
                // sees exactly one selected radix.
                factory.handleNoConvertSelectionAction( selectionEvent );
            }
        };
    }
    
    private static SelectionListener createHexSelectionListener(
            final AbstractStateSwitchActionFactory factory )
    {
        return new SelectionAdapter() {
            public void widgetSelected( SelectionEvent selectionEvent )
            {
                // *** force state of radix selection buttons ***
                factory.selectRadix( 16 );
                
                factory.handleHexSelectionAction( selectionEvent );
            }
        };
    }
    
    private static SelectionListener createDecSelectionListener(
            final AbstractStateSwitchActionFactory factory )
    {
        return new SelectionAdapter() {
            public void widgetSelected( SelectionEvent selectionEvent )
            {
                // *** force state of radix selection buttons ***
                factory.selectRadix( 10 );
                
                factory.handleDecSelectionAction( selectionEvent );
            }
        };
    }
    
    private static SelectionListener createOctSelectionListener(
            final AbstractStateSwitchActionFactory factory )
    {
        return new SelectionAdapter() {
            public void widgetSelected( SelectionEvent selectionEvent )
            {
                // *** force state of radix selection buttons ***
                factory.selectRadix( 8 );
                
                factory.handleOctSelectionAction( selectionEvent );
            }
        };
    }
    
    private static SelectionListener createBinSelectionListener(
            final AbstractStateSwitchActionFactory factory )
    {
        return new SelectionAdapter() {
            public void widgetSelected( SelectionEvent selectionEvent )
            {
                // *** force state of radix selection buttons ***
                factory.selectRadix( 2 );
                
                factory.handleBinSelectionAction( selectionEvent );
            }
        };
    }
    
    private static SelectionListener createShowSeparatorsListener(
            final AbstractStateSwitchActionFactory factory )
    {
        return new SelectionAdapter() {
            public void widgetSelected( SelectionEvent selectionEvent )
            {
                // *** toggle state of separator selection buttons ***
                factory.selectSeparator( factory.m_separatorItem != null ? ! factory.m_separatorItem
                        .isSelected()
                        : false );
                
                // The toggle has already been flipped when the handler runs.
                factory.handleShowSeparatorsAction( selectionEvent );
            }
        };
    }
    
    private static SelectionListener createRefListener(
            final AbstractStateSwitchActionFactory factory )
    {
        return new SelectionAdapter() {
            public void widgetSelected( SelectionEvent selectionEvent )
            {
                factory.handleRefAction( selectionEvent );
            }
        };
    }
    
    private static SelectionListener createRefListListener(
            final AbstractStateSwitchActionFactory factory )
    {
        return new SelectionAdapter() {
            public void widgetSelected( SelectionEvent selectionEvent )
            {
                factory.handleRefListAction( selectionEvent );
            }
        };
    }
}
