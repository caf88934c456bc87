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

/**
 * A multiline field for editing strings.
 */
public class SWTMultilineTextEntry extends AbstractTextEntry {

    /** the default number of rows if none is provided. */
    private static final int ROW_COUNT_DEFAULT = 5;
    
    /** the label's component. */
    private SWTEntryLabel m_label = null;

    /** constructor.
     * @param parent the parent composite
     * @param toolkit the toolkit to use for creating the widgets
     * @param label the text the label should show
     * @param columns number of columns
     * @param rows number of rows
     * @param cbProps the properties for the reset button. {@code null} implies no reset
     *                button.
     * @param stateItems the state colors for the switch icon
     */
    public SWTMultilineTextEntry(Composite parent, TresosFormToolkit toolkit,
            String label, long columns, long rows,
            CalcButton.PROPERTIES cbProps, StateSwitchItem[] stateItems) {
        super(parent, toolkit);
        
        // Must match the type id passed to getTypeImage below.
        m_type = 15;

        final boolean hasCalcButton = (cbProps != null) ? true : false;
        final boolean hasLabel = (label != null) ? true : false;

        // prepare the layout
        final int layoutNumColumns;
        final int textHorizontalSpan;
        
        // Grid plan: the icon, optional label and optional button share the first row. The text
        // spans the full width on the next row. Only when there is neither a label nor a button
        // does the text sit beside the icon, with span 1.
        if (hasLabel) {
            if (hasCalcButton) {
                layoutNumColumns = 3;
                textHorizontalSpan = 3;
            }
            else {
                layoutNumColumns = 2;
                textHorizontalSpan = 2;
            }
        }
        else {
            if (hasCalcButton) {
                layoutNumColumns = 2;
                textHorizontalSpan = 2;
            }
            else {
                layoutNumColumns = 2;
                textHorizontalSpan = 1;
            }
        }
        setLayout(new GridLayout(layoutNumColumns, false));

        // the switch icon
        final Image typeImage = SWTHelper.getTypeImage(15);
        // Created first so the icon takes the first grid cell.
        m_switchIcon = toolkit.getSwitchIcon(this, typeImage, stateItems, false);
        m_switchIcon.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
                1, 1));

        // the optional label
        if (hasLabel) {
            m_label =
                new SWTEntryLabel(
                    this, toolkit, label, false, null, true);

            m_label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false,
                    1, 1));
        }

        // the optional reset label
        if (hasCalcButton) {
            m_button = toolkit.getCalcDefButton(this, cbProps);
            // END alignment pushes the button to the right edge of its cell.
            m_button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false,
                    1, 1));
        }
        
        // the main widget
        m_text =
            toolkit.createText(this, "", SWT.MULTI | SWT.WRAP
                | SWT.V_SCROLL | SWT.BORDER);
        // Only the text is in the tab order; the icon, label and button are skipped by keyboard
        // traversal.
        setTabList(new Control[] {m_text});
        
        GridData gd;

        // the text
        if (columns != -1) {

            // to avoid empty space around a text widget we need to compute
            // the width on our own ..
            gd = new GridData(SWT.BEGINNING, SWT.FILL, false, true, textHorizontalSpan, 1);

            // The width comes from the column count. computeTrim then adds the border and the
            // vertical scrollbar around it.
            final int width = SWTUtils.getMaximumTextWidth(m_text, columns);  

            // we need to compute the trim around that
            final Rectangle rect = m_text.computeTrim(0, 0, width,  0);
    
            // we use the trimmed size
            gd.widthHint = rect.width;
        }
        else {
            // Without a column count the text fills and grabs all horizontal space.
            gd = new GridData(SWT.FILL, SWT.FILL, true, true, textHorizontalSpan, 1);
        }
        // must set the height regardless of the value of columns
        final int lineHeight = m_text.getLineHeight(); 
        if (rows != -1) {
            // Height is a plain number of lines, for example 3 rows at a line height of 15 px
            // gives 45.
            gd.heightHint = (int) (rows * lineHeight);
        } else {
            // With no row count, 5 lines are shown; at 15 px per line that is 75.
            gd.heightHint = ROW_COUNT_DEFAULT* lineHeight;
        }
        
        m_text.setLayoutData(gd);

        setEditable(true);
        // Must come after m_text is created, because the listeners are registered on it.
        addListeners();
    }
    
    /** {@inheritDoc} */
    protected final void addListeners() {

        m_text.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Ctrl+Enter commits on release; its press must not insert a line break first.
                if (e.character == '\r' && ((e.stateMask & SWT.CTRL) != 0)) {
                    e.doit = false;
                }
            }

            /* (non-Javadoc)
             * @see org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.KeyEvent)
             */
            public void keyReleased(KeyEvent e) {
                keyReleaseOccured(e);
            }
        });

        // The key listener is added before the base class listeners, so for the same event type it
        // runs first.
        super.addListeners();
    }
    
    /** event handler for key release events.
     * <p/>Specially handles the ESC and carriage-return keys.
     * When Ctrl+CR is released, we commit. When ESC is released, we cancel.
     * @param e the event we're talking about.
     * @see #commit()
     * @see #cancel()
     */
    protected final void keyReleaseOccured(KeyEvent e) {
        // Because the field is multi-line, a plain Enter only inserts a line break; committing
        // needs Ctrl held. ESC always cancels.
        if (e.character =='\r' && ((e.stateMask & SWT.CTRL) != 0)) {
            // a plain Enter inserts a line break; Ctrl+Enter commits
            commit();
        }
        else if (e.character == SWT.ESC) {
            cancel();
        }
    }

}
