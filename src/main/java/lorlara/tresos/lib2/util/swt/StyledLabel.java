package lorlara.tresos.lib2.util.swt;

import lorlara.tresos.lib2.form.swt.TresosFormToolkit;
import lorlara.tresos.lib2.platform.Colors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Label replacement to display styled text.<br>
 * Currently the following formats are supported:
 * <ul>
 * <li><b>Bold:</b> \bTEXT\E</li>
 * <li><italic><b>Italic:</b></italic> \iTEXT\E</li>
 * <li><b><span style="color: green;">Green:</span></b> \gTEXT\E</li>
 * <li><b><span style="color: yellow;">Yellow:</span></b> \yTEXT\E</li>
 * <li><b><span style="color: red;">Red:</span></b> \rTEXT\E</li>
 * </ul>
 * The code segments can also be concatenated, if there is proper closing.
 * In order to escape the backslash (\) as the text need it, you have to
 * type two backslashes inside your java code!
 * <pre>
 * String text = "This a \\rRED\\E text, which is \\bBOLD\\E with italic phrases" +
 *     " \\igot \\binto italic phrases\\E.\\b\\igot back\\E to bold text\\E and now \\ia" +
 *     " \\yyellow\\E \\gone\\E.";
 * </pre>
 *
 */
public class StyledLabel {
    /**
     * The control type is chosen once in the constructor. A later setText never switches between
     * plain Text and StyledText.
     */
    private final Control control;
    private String text;

    /**
     * Constructs a styled label.
     * @param parent parent composite
     * @param toolkit toolkit or null
     * @param textWithFormats text with format
     */
    public StyledLabel(final Composite parent, final TresosFormToolkit toolkit,
            final String textWithFormats) {
        text = textWithFormats;
        int orientation= (toolkit!=null) ? toolkit.getOrientation() : SWT.NONE;
        // only text enclosed in "|" is displayed as styled text
        if((textWithFormats!=null)
                && textWithFormats.startsWith("|") // must be same as in #changeText
                && textWithFormats.endsWith("|")) // must be same as in #changeText
        {
            control = createStyledControl(parent, orientation);
        } else
        {
            control = createLabelControl(parent, orientation);
        }
        // The text is applied before the toolkit adapts the control.
        doSetText();
        if(toolkit!=null)
        {
            toolkit.adapt(control, false, false);
        }
    }

    /**
     * Returns created control.
     * @return {@link Control}.
     */
    public Control getControl() {
        return control;
    }

    /**
     * Sets the text for the label.
     *
     * @param newText
     *            for the label. May also contain formating codes.
     */
    public void setText(String newText)
    {
        // Null is stored as "", so getText never returns null after setText.
        if (newText == null)
        {
            newText = "";
        }
        // The field is assigned before the display update is run, so getText returns the new value
        // at once.
        text = newText;
        UI.run(new IR()
        {
            @Override
            public void r() throws Exception
            {
                doSetText();
            }
        });
    }


    /**
     * Returns the text of the label.
     *
     * @return text as set before (including format)
     */
    public String getText()
    {
        return text;
    }

    /**
     * Returns the text of the label without including the format codes.
     * @return text if any stripped from format info
     */
    public String getPlainText()
    {
        return UI.run(new RIR<String>()
        {
            @Override
            public String rr() throws Exception
            {
                return getTextPlain();
            }
        }, null);
    }
    /**
     * Creates plain text label. Does not check proper composition of segments, so will not
     * know if {@link StyledText} is necessary.
     * @param parent composite
     * @param orientationStyles additional styles for {@link SWT} orientation
     * @return the {@link Control}
     */
    private Control createLabelControl(Composite parent, int orientationStyles)
    {
        Text label = new Text(parent, orientationStyles);
        GUIConnector.incHandles(label);
        label.setEditable(false);
        return label;
    }
    /**
     * Creates {@link StyledText} label.
     * @param parent composite
     * @param orientationStyles additional styles for {@link SWT} orientation
     * @return the {@link Control}
     */
    private Control createStyledControl(Composite parent, int orientationStyles)
    {
        StyledText label = new StyledText(parent, orientationStyles);
        GUIConnector.incHandles(label);
        label.setEditable(false);
        return label;
    }

    /**
     * Updates the label with new switches to styled text, if needed.
     */
    private void doSetText()
    {
        if (control!=null && !control.isDisposed()) {
            if (control instanceof Text) {
                ((Text)control).setText(this.text);
            } else if (control instanceof StyledText) {
                changeText((StyledText) control, this.text);
            }
        } else {
            // For a null or disposed control, nothing is updated, including the tooltip.
            return;
        }
        // update tool tip text and layout
        String textPlain = getTextPlain();
        // The width is measured on the displayed text, with format codes removed.
        int expectedTextWidth = SWTUtils.getExpectedTextWidth(control, textPlain);
        // The text is compared against the parent's width, because pack below sizes the control
        // itself to its text.
        int controlWidth = control.getParent().getBounds().width;
        if (controlWidth < expectedTextWidth) {
            // A tooltip with the full plain text appears only when the text would not fit.
            control.setToolTipText(textPlain);
        } else {
            control.setToolTipText(null);
        }

        control.pack(true);
    }


    /**
    * Changes label text to set style ranges for given text elements.
    *
    * @param label
    *            The displaying StyledText.
    * @param changedText
    *            The new label text, can be null.
    */
    private void changeText(StyledText label, String changedText) {
    // Null or empty text becomes "||", which displays as an empty label.
    if (changedText == null || "".equals(changedText)) {
        changedText = "||";
    } else {
        // Missing delimiters are added, so parsing can always start at index 1 and the last
        // character can always be dropped.
        if (!changedText.startsWith("|")) {
            changedText = "|" + changedText;
        }
        if (!changedText.endsWith("|")) {
            changedText += "|";
        }
    }

    // Parsing starts at index 1 to skip the leading "|".
    int start = 1;
    StringBuilder t = new StringBuilder();
    List<StyleRange> ranges = new ArrayList<StyleRange>();
    int end;

    // Every backslash starts a two-character tag. The backslash and the character after it never
    // reach the displayed text.
    while ((end = changedText.indexOf('\\', start)) != -1) {

        // adjust start position for non starting tags
        if (end != start) {
            t.append(changedText.substring(start, end));
        }
        // The first tag found is always treated as an opening tag.
        if (start == 1) {
            // first tag: start at position behind the tag
            start = end + 2;
            continue;
        }
        // the text always ends with "|", so a character follows the backslash
        if ((end + 1 < changedText.length())
                && changedText.charAt(end + 1) == 'E') {
            // len is the length of the segment just appended, so the range covers the tail of t.
            // The style comes from the character just before start, which is the letter of the
            // most recent tag. After a closing tag that letter is 'E', which matches no case. For
            // example, "|\bAB\E|" shows "AB" with a bold range at 0 of length 2.
            int len = end - start;
            switch (changedText.charAt(start - 1)) {
                case 'i' :
                    ranges.add(new StyleRange(t.length() - len, len, label.getForeground(),
                                    label.getBackground(), SWT.ITALIC));
                    break;
                case 'b' :
                ranges.add(new StyleRange(t.length() - len, len,
                        label.getForeground(), label.getBackground(),
                            SWT.BOLD));
                    break;
                case 'r' :
                    ranges.add(new StyleRange(t.length() - len, len,
                        Colors.getColor(label.getDisplay(), "error",
                                Colors.COLOR_ERROR), label.getBackground(),
                            SWT.BOLD));
                    break;
                case 'y' :
                    ranges.add(new StyleRange(t.length() - len, len,
                        Colors.getColor(label.getDisplay(), "warm",
                                Colors.COLOR_WARNING), label.getBackground(),
                            SWT.BOLD));
                    break;
                case 'g' :
                    ranges.add(new StyleRange(t.length() - len, len,
                        Colors.getColor(label.getDisplay(), "inact",
                                Colors.COLOR_INACTIVE), label.getBackground(),
                            SWT.BOLD));
                    break;
                default :
                    break;
            }
            // jump behind the tag and continue.
            start = end + 2;
        } else {
            // opening tag: continue behind it
            start = end + 2;
        }
    }
    // The rest of the text after the last tag is appended, without the closing "|".
    if (start < changedText.length() - 1) {
        t.append(changedText.substring(start, changedText.length() - 1));
    }
    label.setText(t.toString());
    // StyledText requires ranges that are ordered and do not overlap. Each range covers only the
    // newest segment of t, so the list is ascending and disjoint.
    label.setStyleRanges(ranges.toArray(new StyleRange[ranges.size()]));
    }


    /**
     * Returns the plain text without including any format codes.
     *
     * @return text as passed to the label without format codes.
     */
    private String getTextPlain() {
        // This reads the text as displayed. For StyledText that is without format codes, but a
        // plain Text returns the codes unchanged. It gives null when the control is disposed.
        if (control!=null
                && !control.isDisposed()) {
            if (control instanceof Text) {
                return ((Text)control).getText();
            }
            if (control instanceof StyledText) {
                return ((StyledText) control).getText();
            }
        } else {
            return null;
        }
        return null;
    }
}
