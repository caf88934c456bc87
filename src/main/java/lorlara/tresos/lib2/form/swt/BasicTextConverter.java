package lorlara.tresos.lib2.form.swt;

import java.awt.Toolkit;

import org.eclipse.swt.events.VerifyEvent;

/**
 * abstract base class for text converters which may add separators
 */
public abstract class BasicTextConverter extends AbstractTextConverter {
    /**
     * member to configure adding of separators
     */
    private boolean m_addSeparators = false;

    /**
     * sets whether separators should be added or not
     *
     * @param addSeparators option indicating whether separators should be added
     *                      or not
     */
    public void setAddSeparators(boolean addSeparators) {
        // This only stores the flag. Text already shown is not reformatted until the converter
        // next produces view text and reads isAddSeparators.
        m_addSeparators = addSeparators;
    }

    /**
     * returns an indication whether separators should be added
     *
     * @return true, if separators should be added, otherwise false
     */
    public boolean isAddSeparators() {
        return m_addSeparators;
    }

    /**
     * Checks whether the text is acceptable.
     *
     * @param value the text
     * @return true if the text is acceptable
     */
    public abstract boolean verifyValue(String value);

    /**
     * Vetoes the edit of the event (with a beep) if the text it produces is not acceptable to
     * {@link #verifyValue(String)}.
     *
     * @param original the text before the edit
     * @param e        the verify event of the edit
     */
    public void verifyValue(String original, VerifyEvent e) {

        StringBuffer buff = new StringBuffer(original);
        // Validates the text as it would read after the edit.
        buff.replace(e.start, e.end, e.text);
        e.doit = verifyValue(buff.toString());

        if (!e.doit) {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
