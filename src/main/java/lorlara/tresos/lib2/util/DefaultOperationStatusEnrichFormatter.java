package lorlara.tresos.lib2.util;

/**
 * Renders the parameters of an {@link OperationStatus} for its enriched messages. This default
 * formatter takes any parameter and shows its toString(); subclasses format particular types and
 * are asked first (see {@link OperationStatus#getEnrichedMessage(boolean, boolean)}).
 */
public class DefaultOperationStatusEnrichFormatter {

	/** Longest text a brief rendering keeps unshortened. */
	private static final int MAX_BRIEF_LENGTH = 60;

	/** Characters a shortened text keeps from its beginning; the rest is taken from its end. */
	private static final int BRIEF_HEAD_LENGTH = 20;

	/**
	 * @param parameter a status parameter, may be <code>null</code>
	 * @return <code>true</code> if this formatter renders the parameter; always for this one
	 */
	public boolean canFormatParameter(Object parameter) {
		return true;
	}

	/**
	 * @param parameter a status parameter, may be <code>null</code>
	 * @param localized <code>true</code> for the localized rendering
	 * @param brief <code>true</code> to shorten long texts (short messages), <code>false</code> for
	 *            the full text (detailed messages)
	 * @return the parameter's toString(), or "-" for <code>null</code>
	 */
	public String formatParameter(Object parameter, boolean localized, boolean brief) {
		if (parameter == null)
			return "-"; //$NON-NLS-1$
		return getShortenedString(parameter.toString(), brief);
	}

	/**
	 * Shortens a long text for a brief rendering by replacing its middle with "...", keeping its
	 * beginning and its (mostly more telling) end, e.g. the file name of a path.
	 *
	 * @param text the text to shorten, may be <code>null</code>
	 * @param brief <code>false</code> returns the text unchanged
	 * @return the text, shortened to at most {@value #MAX_BRIEF_LENGTH} characters if brief
	 */
	protected String getShortenedString(String text, boolean brief) {
		if (!brief || text == null || text.length() <= MAX_BRIEF_LENGTH)
			return text;
		int tail = MAX_BRIEF_LENGTH - BRIEF_HEAD_LENGTH - 3;
		return text.substring(0, BRIEF_HEAD_LENGTH) + "..." + text.substring(text.length() - tail); //$NON-NLS-1$
	}
}
