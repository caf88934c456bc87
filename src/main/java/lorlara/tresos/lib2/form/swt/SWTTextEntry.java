package lorlara.tresos.lib2.form.swt;

import lorlara.tresos.lib2.util.swt.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/** A SWT implementation for displaying a single-line editable text field.
 */

public class SWTTextEntry extends AbstractTextEntry {

    /** constructor using default width.
     * @param parent the parent composite
     * @param toolkit the toolkit to use for creating the widgets
     * @param type the type of this widget
     * @param columns number of characters (an estimate of), or -1.
     * @param cbProps the properties for the reset button. {@code null} implies no reset
     *                button.
     * @param stateItems the state colors for the switch icon
     */
    public SWTTextEntry(Composite parent,
            TresosFormToolkit toolkit, int type, long columns,
            CalcButton.PROPERTIES cbProps, StateSwitchItem[] stateItems) {
        // A width of -1 falls back to 300 px when columns is also -1.
        this(parent, toolkit, type, columns, cbProps, stateItems, -1);
    }

    /** constructor.
     * @param parent the parent composite
     * @param toolkit the toolkit to use for creating the widgets
     * @param type the type of this widget
     * @param columns number of characters (an estimate of), or -1.
     * @param cbProps the properties for the reset button. {@code null} implies no reset
     *                button.
     * @param stateItems the state colors for the switch icon
     * @param width the preferred width, or -1
     */
    public SWTTextEntry(Composite parent, TresosFormToolkit toolkit, 
            int type, long columns,
            CalcButton.PROPERTIES cbProps, StateSwitchItem[] stateItems, int width) {
        super(parent, toolkit);

        final boolean hasCalcButton = (cbProps != null) ? true : false;

        m_type = type;
        
        // get the image for the icon
        final Image typeImage = SWTHelper.getTypeImage(type);
        
        // Two columns for the icon and text; a third only when there is a reset button.
        final GridLayout layout = new GridLayout(hasCalcButton ? 3 : 2, false);

        setLayout(layout);

        // create the state
        m_switchIcon = toolkit.getSwitchIcon(this, typeImage, stateItems, true);
        
        // the TEXT entry field
        m_text = toolkit.createText(this, "", SWT.SINGLE | SWT.WRAP | SWT.BORDER);
        // Only the text field takes keyboard focus via Tab.
        setTabList(new Control[]{m_text});
        
        // the optional reset label
        if (hasCalcButton) {
            m_button = toolkit.getCalcDefButton(this, cbProps);
        }
        // Must come after the button is created, because the width hint subtracts the button's
        // width.
        m_text.setLayoutData(createMainWidgetLayoutData(columns, width, m_text, m_button));
        setEditable(true);
        // Must come after m_text is created, because the listeners are registered on it.
        addListeners();
       
    }
    
    /**
     * Create layout data for the text widget.
     * 
     * Sets a width hint for the text based on the passed width and columns
     * parameters.
     * 
     * @param columns number of characters, or -1 to use the width
     * @param defaultWidth the preferred width; 300 is used if not positive
     * @param text the text widget
     * @param resetLabel the optional reset button, or {@code null}
     * @return the layout data
     */
    private GridData createMainWidgetLayoutData(long columns,
            int defaultWidth, Text text, CalcButton resetLabel) {
        
        final GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        // always spans horizontally by one cell
        gd.horizontalSpan = 1;
        
        // Pixel-based width: text, button and two spacings together take about defaultWidth.
        // Example: 300 - a 24 px button - 2*5 spacing gives 266.
        if (columns == -1) {
            gd.grabExcessHorizontalSpace = false;
            // fall back to a fixed width if none is given
            if (defaultWidth <= 0) {
                defaultWidth = TresosFormToolkit.DATA_DEFAULT_WIDGET_WIDTH;
            }

            if (resetLabel != null) {
                int reswidth = resetLabel.computeSize(-1, -1).x;
                gd.widthHint = defaultWidth - reswidth
                        - ((GridLayout)getLayout()).horizontalSpacing*2;
            } else {
                gd.widthHint = defaultWidth;
            }
        } else {
            // With a column count, any given pixel width is ignored; the width comes from the
            // characters plus the trim.
            gd.grabExcessHorizontalSpace = false;
            // to avoid empty space around a text widget we need to compute
            // the width on our own ..
            int width = SWTUtils.getMaximumTextWidth(text, columns);  

            // we need to compute the trim around that
            final Rectangle rect = text.computeTrim(0, 0, width,  0);

            // we use the trimmed size
           gd.widthHint = rect.width;
        }

        return gd;
    }

    /** {@inheritDoc} */
    protected final void addListeners() {

        m_text.addKeyListener(new KeyAdapter() {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.KeyEvent)
             */
            public void keyReleased(KeyEvent e) {
                keyReleaseOccured(e);
            }
        });

        super.addListeners();

    }
    
    /** event handler for key release events.
     * <p/>Specially handles the ESC and carriage-return keys, as well as typed dots.
     * Skips the dot automatically if there is one already at the current position.
     * @param e the event we're talking about.
     * @see #commit()
     * @see #cancel()
     */
    protected final void keyReleaseOccured(KeyEvent e) {
        String s = m_text.getText();
        if (m_type == 2 && e.keyCode == '.') {
            // Uses the start of the selection, so with a selected range the check looks at its
            // left end.
            int iCaret = m_text.getSelection().x; 
            // a dot typed in front of an existing dot moves the caret past it
            if (s.length() > iCaret && s.charAt(iCaret) == '.') {
                m_text.setSelection(iCaret + 1);
            }
        }
        // Unlike the multi-line entry, a plain Enter commits here. The dot handling above runs
        // first.
        if (e.character =='\r') {
            commit();
        }
        else if (e.character == SWT.ESC) {
            cancel();
        }
    }
}
