/*
 * Shows an entry's caption in a StyledLabel, optionally preceded by an EnableButton whose clicks
 * are routed back into setEnabled. Two flags drive how the label looks. The modified flag makes
 * updateText add a marker after the caption (before a trailing '|'). The dirty and modified flags
 * make updateColor pick the foreground, with dirty winning over modified. Setters store their flag
 * directly and hand the widget work to UI.run, and those bodies recheck disposal before touching
 * controls. setForceDisable greys the entry out while keeping the remembered enabled flag for when
 * the force ends.
 */
package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.platform.Colors;
import lorlara.tresos.lib2.util.swt.IR;
import lorlara.tresos.lib2.util.swt.RIR;
import lorlara.tresos.lib2.util.swt.StyledLabel;
import lorlara.tresos.lib2.util.swt.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IFormColors;

/**
 * A compsite which contains Label or EnableButton and a Label
 * 
 */
public class SWTEntryLabel extends Composite {

    /**
     * Title color taken from the toolkit in the constructor, kept so updateColor can restore it
     * once the label is neither dirty nor modified.
     */
    private Color titleColor;
    /**
     * Stays null when the constructor is called without an enable button, and every use checks for
     * that.
     */
    private EnableButton enableButton = null;
    private StyledLabel label;
    /**
     * Caption without the modification marker; updateText rebuilds the shown string from it each
     * time.
     */
    private String text = "";
    
    private boolean modified = false;
    private boolean dirty = false;
    /**
     * Last value passed to setEnabled; setForceDisable puts it back after its own
     * setEnabled(false), so during a force it still holds the wanted state.
     */
    private boolean enabled = true;
    
    /**
     * While true, setEnabled keeps the enable button disabled whatever the parent's state is.
     */
    protected boolean forceDisable = false;
    
    public SWTEntryLabel(Composite parent, TresosFormToolkit toolkit, String labelText, boolean withEnableButton, final EnableButton.IEnableListener enableListener, boolean enabled) {
        super(parent, SWT.NONE);

        this.modified = false;
        this.dirty = false;

        this.text = labelText;

        toolkit.adapt(this);

        // Two grid columns when the enable button is present (button first, label second),
        // otherwise one.
        this.setLayout(new GridLayout(withEnableButton ? 2 : 1, false));
        
        if (withEnableButton) {
            // The wrapper lets the caller's listener veto the change: only when that listener is
            // absent or returns true does the label switch its own enabled state.
            enableButton = new EnableButton(this,toolkit,new EnableButton.IEnableListener() {
                @Override
                public boolean changeEnable(boolean enable) {
                    if (enableListener != null && !enableListener.changeEnable(enable)) return false;
                    SWTEntryLabel.this.setEnabled(enable);
                    return false;
                }});
            Control buttonControl = enableButton.getControl(); 
            enableButton.setEnabled(true);
            enableButton.updateEnableButton(enabled);
            GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
            // The button is fixed at 13 by 13; computeSize reads its current size rather than
            // computing one.
            gd.widthHint = 13;
            gd.heightHint = 13;
            buttonControl.setLayoutData(gd);
        } 

        // Gives the same string updateText builds for an unmodified entry, so the width does not
        // jump when the marker appears: 'Name|' becomes 'Name  |', 'Name' becomes 'Name  '.
        String textLabel = text.endsWith("|") ? text.substring(0, text.length() - 1) + "  |" : text + "  "; 
        
        label = new StyledLabel(this, toolkit, textLabel);
        
        this.label.getControl().setForeground(this.titleColor = toolkit.getColors().getColor(IFormColors.TITLE));

        GridData gd = new GridData(32, SWT.CENTER, false, false);
        this.label.getControl().setLayoutData(gd);

        this.layout();
        this.setVisible(true);
    }
    
    
    
    public Control getLabel() {
        // Returns null instead of a disposed control, so callers must check the result.
        if  (this.label == null || this.label.getControl() == null || this.label.getControl().isDisposed()) return null;
        return this.label.getControl();
    }
    
    /**
     * Starts from the label's natural size plus 10 in width, adds the button width and twice the
     * grid's horizontal spacing, and takes the taller of the two heights. Non-default hints then
     * replace either value before padding by 2 and 5. Example: label 60x15, button 13x13, spacing
     * 5 gives 60+10+13+10 = 93 by 15, returned as 95 by 20.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {

        if  (this.label == null || this.label.getControl().isDisposed()) {
            return new Point(0,0);
        }
        
        Point labelExtent = this.label.getControl().computeSize(-1, -1, false);
        
        int width = labelExtent.x + 10;
        int height = labelExtent.y;
        
        if (this.enableButton != null && !this.enableButton.getControl().isDisposed()) {
            Point optionalExtent = this.enableButton.getControl().getSize();
            width += optionalExtent.x + ((GridLayout)this.getLayout()).horizontalSpacing * 2;
            
            if (optionalExtent.y > height) height = optionalExtent.y;
        }
        
        // -1 is SWT.DEFAULT; any other hint overrides the measured value before the padding is
        // added.
        if (wHint != -1) width = wHint;
        if (hHint != -1) height = hHint;
        
        return new Point(width + 2, height + 5);
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        UI.run(new IR() {
            public void r() throws Exception {
                if (SWTEntryLabel.this.isDisposed()) return;
                if (SWTEntryLabel.this.label.getControl().isDisposed()) return;
                // Only the base caption is stored; updateText re-adds the current marker.
                SWTEntryLabel.this.text = text;
                SWTEntryLabel.this.updateText();
            }});
    }

    
    public void setToolTipText(final String text) {
        UI.run(new IR() {
            public void r() throws Exception {
                if (SWTEntryLabel.this.isDisposed()) return;
                if (SWTEntryLabel.this.label.getControl().isDisposed()) return;
                // Set on both the composite and the label so the tip shows wherever the pointer
                // rests.
                SWTEntryLabel.super.setToolTipText(text);
                SWTEntryLabel.this.label.getControl().setToolTipText(text);
            }});
    }

    
    public void setEnabled(final boolean enabled) {
        // The field is set outside the UI.run body; setForceDisable relies on that to overwrite it
        // again right after this call returns.
        this.enabled = enabled;
        
        UI.run(new IR() {
            public void r() throws Exception {
                if (!SWTEntryLabel.this.label.getControl().isDisposed()) SWTEntryLabel.this.label.getControl().setEnabled(enabled);
                // The button follows forceDisable and the parent's state, not the argument, so a
                // disabled entry can still be switched back on through its button.
                if (SWTEntryLabel.this.enableButton != null) SWTEntryLabel.this.enableButton.setEnabled(!SWTEntryLabel.this.forceDisable && SWTEntryLabel.this.getParent().isEnabled());
                SWTEntryLabel.this.updateText();
                SWTEntryLabel.this.updateColor();
            }});
        if (this.enableButton != null) this.enableButton.updateEnableButton(enabled); 
    }
    
    public void setEditable(final boolean editable) {
        UI.run(new IR() {
            public void r() throws Exception {
                if (SWTEntryLabel.this.enableButton != null) SWTEntryLabel.this.enableButton.setEditable(editable);
            }});
        if (this.enableButton != null) this.enableButton.updateEnableButton(enabled); 
    }
    
    public final void setVisible(final boolean visible) {
        UI.run(new IR() {
            public void r() throws Exception {
                if (SWTEntryLabel.this.isDisposed()) return;
                if (!SWTEntryLabel.this.label.getControl().isDisposed()) SWTEntryLabel.this.label.getControl().setVisible(visible);
                if (SWTEntryLabel.this.enableButton != null && !SWTEntryLabel.this.enableButton.getControl().isDisposed()) SWTEntryLabel.this.enableButton.getControl().setVisible(visible);
            }});
    }
    
    /**
     * Repeating the current value does nothing, so a second force cannot overwrite the saved
     * enabled flag with false.
     */
    public void setForceDisable(boolean forceDisable) {
        if (this.forceDisable == forceDisable) return;
        this.forceDisable = forceDisable;
        if (this.forceDisable) {
            // setEnabled stores the flag: the state from before is kept for the end of the force
            boolean wasEnabled = this.enabled;
            this.setEnabled(false);
            this.enabled = wasEnabled;
        } else {
            this.setEnabled(this.enabled);
        }
    }
    
    public boolean isEnabled() {
        // A disposed composite reports false instead of its stored flag.
        Boolean isEnabled = UI.run(new RIR<Boolean>() {
            public Boolean rr() throws Exception {
                if (SWTEntryLabel.this.isDisposed()) return Boolean.FALSE; 
                return SWTEntryLabel.this.enabled;
            }}, Boolean.FALSE);
        return isEnabled;
    }
    
    

    public void setModified(boolean modified) {
        if (this.modified == modified) return;
        this.modified = modified;
        
        // While disabled only the flag changes; the next setEnabled call redraws text and color
        // from it.
        if (!this.isEnabled()) return;
        UI.run(new IR() {
            public void r() throws Exception {
                SWTEntryLabel.this.updateText();
                SWTEntryLabel.this.updateColor();
            }});
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setDirty(boolean dirty) {
        if (this.dirty == dirty) return;
        this.dirty = dirty;

        if (!this.isEnabled()) return;
        UI.run(new IR() {
            public void r() throws Exception {
                SWTEntryLabel.this.updateText();
                SWTEntryLabel.this.updateColor();
            }});
    }

    public boolean isDirty() {
        return this.dirty;
    }

    private void updateText() {
        // Two spaces hold the place of '* ' so the caption keeps its width: modified 'Name|' shows
        // as 'Name* |', unmodified 'Name' as 'Name  '.
        String marker = !this.isModified() ? "  " : "* "; 

        String labelText = text.endsWith("|") ? text.substring(0, text.length() - 1) + marker + "|" : text + marker;

        if (!this.label.getControl().isDisposed()) {
            this.label.setText(labelText);
            // Packing resizes the label to fit the new text.
            this.label.getControl().pack();
        }
    }
    
    private void updateColor() {
        if (this.label.getControl().isDisposed()) return;

        // Dirty takes precedence over modified; with neither set, the saved title color returns.
        if (this.isDirty()) {
            this.label.getControl().setForeground(Colors.getColor(this.getDisplay(), "dirt", Colors.COLOR_DIRTY));
        } else if (this.isModified()) {
            this.label.getControl().setForeground(Colors.getColor(this.getDisplay(), "mod", Colors.COLOR_MODIFIED));
        } else {
            this.label.getControl().setForeground(this.titleColor);
        }
    }
}
