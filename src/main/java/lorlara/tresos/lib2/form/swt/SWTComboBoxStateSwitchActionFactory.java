package lorlara.tresos.lib2.form.swt;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Factory to create actions to be added into the context menu of an attribute widget.
 * 
 * 
 */
public class SWTComboBoxStateSwitchActionFactory extends AbstractStateSwitchActionFactory {

    /**
     * Widget whose converter the handlers change. It stays null after the type-only constructor,
     * and refreshState then does nothing.
     */
    private IConvertibleWidget m_impl;
    
    /**
     * Creates the factory for the given widget type only.
     * @param type the widget type the factory is creating actions for.
     */
    public SWTComboBoxStateSwitchActionFactory(int type) {
        // No widget is coupled here, so refreshState returns early until setConvertibleWidget is
        // called.
        this.setType(type);
    }
    
    /**
     * Constructor to use. Creates the action factory.  
     * @param widget the widget interface the factory is coupled to.
     */
    public SWTComboBoxStateSwitchActionFactory(IConvertibleWidget widget) {
        // Goes through setConvertibleWidget so the null check and the type takeover also apply to
        // this constructor.
        this.setConvertibleWidget(widget);
    }

    
    /**
     * Couples the factory to the given widget and takes over its type.
     * @param widget the widget to create the actions for.
     */
    public final void setConvertibleWidget(IConvertibleWidget widget) {
        if (widget == null) {
            throw new IllegalArgumentException("widget must not be null!");
        }
        this.m_impl = widget; 
        // The factory type always follows the coupled widget, so re-coupling also switches which
        // state refreshState reads.
        this.setType(widget.getType());
    }

    /**
     * Refresh radix/separators from the widget's converter.
     */
    public void refreshState() {
        // Not coupled to a widget: there is no converter to read state from.
        if (this.m_impl == null) return;
        // Only these two types carry radix or separator state; other types leave the menu
        // selection untouched. The casts assume the converter class matches the type, and a
        // mismatch throws ClassCastException.
        switch (this.getType()) {
            case 1: // integer
                this.selectRadix(((IntegerTextConverter)this.m_impl.getConverter()).getRadix());
                this.selectSeparator(((IntegerTextConverter)this.m_impl.getConverter()).isAddSeparators());
                break;
            case 2: // float
                this.selectSeparator(((FloatTextConverter)this.m_impl.getConverter()).isAddSeparators());
                break;
        }
    }
  

    /**
     * Get the set of default actions that
     * may be added to a menu, by the mask. 0 means no default action,
     * ACTION_* enable certain actions.
     * @return a combined integer that specifies which of the default
     * actions to create and add to menus
     */
    public int getActionCapabilities() {
        // The same mask is returned for every type and every coupled widget.
        return 126; 
    }
    
    /**
     * Handler for a selection action event created by clicking on the "binary" radix
     * context menu item.
     * @param e the menu item's selection event
     */
    public void handleBinSelectionAction(SelectionEvent e) {
        MenuItem item = (MenuItem) e.widget;
        // An event can still arrive for a disposed item, and reading the selection of a disposed
        // SWT widget throws.
        if (item.isDisposed()) return;
        // A false selection means this item was just unchecked, which applies no radix.
        if (item.getSelection()) {
            // Converters other than IntegerTextConverter have no radix, so the click is ignored.
            if (!(this.m_impl.getConverter() instanceof IntegerTextConverter)) return;
            IntegerTextConverter converter = (IntegerTextConverter)this.m_impl.getConverter();
            // The radix changes first so refreshComponent redraws the value with it; doSaveState
            // then stores the new setting.
            converter.setRadix(2);
            this.m_impl.refreshComponent();
            this.m_impl.doSaveState();
        }
    }
    
    /**
     * Handler for a selection action event created by clicking on the "decimal" radix
     * context menu item.
     * @param e the menu item's selection event
     */
    public void handleDecSelectionAction(SelectionEvent e) {
        // Same sequence as the binary handler; only the radix value differs.
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) return;
        if (item.getSelection()) {

            if (!(this.m_impl.getConverter() instanceof IntegerTextConverter)) return;
            IntegerTextConverter converter = (IntegerTextConverter)this.m_impl.getConverter();
            converter.setRadix(10);
            this.m_impl.refreshComponent();
            this.m_impl.doSaveState();
        }
    }
    
    /**
     * Handler for a selection action event created by clicking on the "hexadecimal" radix
     * context menu item.
     * @param e the menu item's selection event
     */
    public void handleHexSelectionAction(SelectionEvent e) {
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) return;
        if (item.getSelection()) {
            if (!(this.m_impl.getConverter() instanceof IntegerTextConverter)) return;
            IntegerTextConverter converter = (IntegerTextConverter)this.m_impl.getConverter();
            converter.setRadix(16);
            this.m_impl.refreshComponent();
            this.m_impl.doSaveState();
        }
    }
    
    /**
     * Handler for a selection action event created by clicking on the "no conversion" radix
     * context menu item.
     * @param e the menu item's selection event
     */
    public void handleNoConvertSelectionAction(SelectionEvent e) {
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) return;
        if (item.getSelection()) {
            if (!(this.m_impl.getConverter() instanceof IntegerTextConverter)) return;
            IntegerTextConverter converter = (IntegerTextConverter)this.m_impl.getConverter();
            // The "no conversion" item passes radix 0 to the converter.
            converter.setRadix(0);
            this.m_impl.refreshComponent();
            this.m_impl.doSaveState();
        }
    }
    
    /**
     * Handler for a selection action event created by clicking on the "octal" radix
     * context menu item.
     * @param e the menu item's selection event
     */
    public void handleOctSelectionAction(SelectionEvent e) {
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) return;
        if (item.getSelection()) {
            if (!(this.m_impl.getConverter() instanceof IntegerTextConverter)) return;
            IntegerTextConverter converter = (IntegerTextConverter)this.m_impl.getConverter();
            converter.setRadix(8);
            this.m_impl.refreshComponent();
            this.m_impl.doSaveState();
        }
    }
    
    /**
     * Handler for a selection action event created by clicking on the "show separators" action
     * context menu item.
     * @param e the menu item's selection event
     */
    public void handleShowSeparatorsAction(SelectionEvent e) {
        MenuItem item = (MenuItem) e.widget;
        if (item.isDisposed()) return;
        // Unlike the radix handlers, this accepts any BasicTextConverter and acts on both the
        // checked and unchecked state.
        if (!(this.m_impl.getConverter() instanceof BasicTextConverter)) return;
        BasicTextConverter converter = (BasicTextConverter)this.m_impl.getConverter();
        if (item.getSelection()) {
            converter.setAddSeparators(true);
        } else {
            converter.setAddSeparators(false);
        }
        this.m_impl.refreshComponent();
        this.m_impl.doSaveState();
    }
    

}
