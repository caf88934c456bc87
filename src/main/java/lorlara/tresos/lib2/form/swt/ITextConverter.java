package lorlara.tresos.lib2.form.swt;

import org.eclipse.swt.events.VerifyEvent;

/**
 * Converts between the text shown in an entry (view) and the entry's value (data), and checks
 * input while it is typed.
 */
public interface ITextConverter extends Cloneable {
    /**
     * Converts the shown text to the value.
     *
     * @param value the shown text
     * @return the value
     */
    public String convertToData(String value);

    /**
     * Converts the value to the text to show.
     *
     * @param value the value
     * @return the text to show
     */
    public String convertToView(String value);

    /**
     * Checks a text, which may be incomplete input.
     *
     * @param value the text
     * @return true if the text is acceptable
     */
    public boolean verifyValue(String value);

    /**
     * Checks the text the edit of the event would produce and vetoes the edit
     * (<code>e.doit = false</code>) if it is not acceptable.
     *
     * @param original the text before the edit
     * @param e        the verify event of the edit
     */
    public void verifyValue(String original, VerifyEvent e);

    /**
     * @return a copy of this converter
     * @throws CloneNotSupportedException if it cannot be copied
     */
    public Object clone() throws CloneNotSupportedException;
}
