/*
 * Builds the switch-menu actions for one convertible text widget and applies each menu choice to
 * that widget's converter. The widget comes either from the first constructor or from a later
 * setConvertibleWidget call, and it can be set only once; until then refreshState and every
 * handler return without doing anything. refreshState pushes the converter's current radix and
 * separator setting into the menu selection. Each radix handler sets a fixed radix on an
 * IntegerTextConverter, and the separator handler toggles separators on any BasicTextConverter;
 * both then refresh the widget and save its state.
 */
package lorlara.tresos.lib2.form.swt;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Factory for ActionContributionItems to display in a
 * switch menu.
 * 
 * Items in the end are just invoked via the handle[*]-actions.
 */
public class SWTTextStateSwitchActionFactory 
    extends AbstractStateSwitchActionFactory {

    //~ Instance/static variables .........................................................

    private IConvertibleWidget m_entry = null;   

    //~ Constructors ......................................................................

    public SWTTextStateSwitchActionFactory(IConvertibleWidget widget) {
        // The type is not set here; setConvertibleWidget takes it from the widget.
        super();
        setConvertibleWidget(widget);
    }

    /**
     * Only the type is fixed here, so a widget attached later must report this same type.
     */
    public SWTTextStateSwitchActionFactory(int type) {
        super();
        setType(type);
    }

    //~ Methods ...........................................................................

    /**
     * Sets the widget whose converter is switched; may only be set once.
     */
    public final void setConvertibleWidget(IConvertibleWidget widget) {
    	if (widget == null) {
    		throw new IllegalArgumentException("widget must not be null!");
    	}
    	if (m_entry != null) {
    		throw new IllegalStateException("widget has already been set.");
    	}
    	
        m_entry = widget;
        
        // A type fixed earlier, for example 1 from the int constructor, must equal the widget's
        // type, so attaching a type 2 widget throws; with no earlier type the check is skipped.
        if (getType() != -1 && getType() != widget.getType()) {
            throw new IllegalStateException("Cannot change type");
        }
        setType(widget.getType());
    }

    public void refreshState() {
    	if (m_entry == null) {
    		return;
    	}
        // Type 1 reads both radix and separators from the converter, type 2 reads only separators,
        // and every other type leaves the menu as it is. The casts assume the converter class
        // matches the type.
        switch (getType()) {
            case 1: { // integer
            	selectRadix(((IntegerTextConverter) m_entry.getConverter()).getRadix());
            	selectSeparator(((IntegerTextConverter) m_entry.getConverter())
                        .isAddSeparators());
                break;
            }
            case 2: { // float
            	selectSeparator(((FloatTextConverter) m_entry.getConverter())
                        .isAddSeparators());
                break;
            }
            default:
                break;
        }
    }

    public int getActionCapabilities() {
        // all radix, conversion and separator capabilities
        return 126;
    }

    public void handleBinSelectionAction(SelectionEvent e) {
    	if (m_entry == null) {
    		return;
    	}
        // The event source is cast to MenuItem, and an item already disposed is ignored.
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) {
            return;
        }
        // Work is done only when the event reports the item as selected; an event for an item
        // being deselected changes nothing.
        if (item.getSelection()) {
            if (!(m_entry.getConverter() instanceof IntegerTextConverter)) {
                return; // this operation only works on integers
            }
            IntegerTextConverter converter = (IntegerTextConverter) m_entry.getConverter();
            converter.setRadix(2);
            // The widget is refreshed and then its state is saved, so both see the new radix.
            m_entry.refreshComponent();
            m_entry.doSaveState();
        }
    }

    public void handleDecSelectionAction(SelectionEvent e) {
    	if (m_entry == null) {
    		return;
    	}
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) {
            return;
        }
        if (item.getSelection()) {
            if (!(m_entry.getConverter() instanceof IntegerTextConverter)) {
                return; // this operation only works on integers
            }
            IntegerTextConverter converter = (IntegerTextConverter) m_entry.getConverter();
            converter.setRadix(10);
            m_entry.refreshComponent();
            m_entry.doSaveState();
        }
    }

    public void handleHexSelectionAction(SelectionEvent e) {
    	if (m_entry == null) {
    		return;
    	}
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) {
            return;
        }
        if (item.getSelection()) {
            if (!(m_entry.getConverter() instanceof IntegerTextConverter)) {
                return; // this operation only works on integers
            }
            IntegerTextConverter converter = (IntegerTextConverter) m_entry.getConverter();
            converter.setRadix(16);
            m_entry.refreshComponent();
            m_entry.doSaveState();
        }
    }

    public void handleNoConvertSelectionAction(SelectionEvent e) {
    	if (m_entry == null) {
    		return;
    	}
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) {
            return;
        }
        if (item.getSelection()) {
            if (!(m_entry.getConverter() instanceof IntegerTextConverter)) {
                return; // this operation only works on integers
            }
            IntegerTextConverter converter = (IntegerTextConverter) m_entry.getConverter();
            converter.setRadix(0);
            m_entry.refreshComponent();
            m_entry.doSaveState();
        }
    }

    public void handleOctSelectionAction(SelectionEvent e) {
    	if (m_entry == null) {
    		return;
    	}
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) {
            return;
        }
        if (item.getSelection()) {
            if (!(m_entry.getConverter() instanceof IntegerTextConverter)) {
                return; // this operation only works on integers
            }
            IntegerTextConverter converter = (IntegerTextConverter) m_entry.getConverter();
            converter.setRadix(8);
            m_entry.refreshComponent();
            m_entry.doSaveState();
        }
    }

    public void handleShowSeparatorsAction(SelectionEvent e) {
    	if (m_entry == null) {
    		return;
    	}
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) {
            return;
        }
        // Unlike the radix handlers, this one accepts any BasicTextConverter, not only
        // IntegerTextConverter.
        if (!(m_entry.getConverter() instanceof BasicTextConverter)) {
            return; // this operation only works on converters supporting separators
        }

        BasicTextConverter converter = (BasicTextConverter) m_entry.getConverter();
        // The handler acts on both states: a checked item turns separators on and an unchecked
        // item turns them off.
        if (item.getSelection()) {
            converter.setAddSeparators(true);
        }
        else {
            converter.setAddSeparators(false);
        }
        m_entry.refreshComponent();
        m_entry.doSaveState();
    }
}
