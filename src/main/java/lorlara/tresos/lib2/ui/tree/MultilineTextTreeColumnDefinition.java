package lorlara.tresos.lib2.ui.tree;

/**
 * A MultilineTextTreeColumnDefinition can be used to edit multiline tree fields.
 * It embeds a dialog in which the Text field is featured.
 * The sizing of the Text field can be determined by setting n
 * rows and nChars.  
 * 
 */
public class MultilineTextTreeColumnDefinition extends TextTreeColumnDefinition {

	/**
	 * The value -1 means not set, the same sentinel MultilineTextCellEditor uses to fall back to
	 * its default rows and width.
	 */
	private long m_dialogRows = -1;
	private long m_dialogWidth = -1;

	/**
	 * Constructs a multiline tree column solely defined by the token.
	 *
	 * @param token the string identifier
	 */
	public MultilineTextTreeColumnDefinition(final String token) {
		super(token);
	}
	
	/**
	 * Constructs a multiline tree column defined by the token and 
	 * the columnObject.
	 *
	 * @param columnObject the underlying column object
	 * @param token the string identifier 
	 */
	public MultilineTextTreeColumnDefinition(final Object columnObject, final String token) {
		super(columnObject, token);
	}

	public long getDialogRows() {
		return m_dialogRows;
	}

	public void setDialogRows(final long dialogRows) {
		m_dialogRows = dialogRows;
	}

	public long getDialogWidth() {
		return m_dialogWidth;
	}

	public void setDialogWidth(final long dialogWidth) {
		m_dialogWidth = dialogWidth;
	}
}
