package toolkit.xml;

import lorlara.tresos.lib2.util.Pair;
import lorlara.tresos.lib2.util.StringUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.Stack;

/**
 * This class offers an easy way to write XML files.
 * <p>
 * When this class is used incorrectly (e.g. closing tags are written that
 * aren't matched by a corresponding opening tag), MalformedXmlExceptions will
 * be collected but writing the XML file won't be interrupted, unless the
 * maximal number of errors is exceeded.
 */
public class XmlWriter {

	/**
	 * Inner (non-static) class, so every exception is bound to a writer and can flush that
	 * writer's output when it is created.
	 */
	public class MalformedXmlException extends Exception {

		public MalformedXmlException(String reason) {
			super(reason);

			// If this reason occurs there has probably been
			// a problem writing XML. So try to flush the
			// output stream.
			try {
				// Flush failures are ignored so that creating the exception never throws by
				// itself.
				output.flush();
			} catch (IOException e) {
			}
		}

	}

	private Writer output;

	private int depth;

	/**
	 * Holds Pair(tag name, line of the start tag); the top is the innermost open tag.
	 */
	private Stack stack;

	private static final int DEFAULT_BORDER_SIZE = 2;

	private int borderSize;

	/**
	 * Line counter starting at 1, advanced by every newline passed through writeDirectly.
	 */
	private int actLineNumber;

	/**
	 * True when the last write ended with a newline; getBorder then omits the leading line break.
	 */
	private boolean onANewLine = true;

	private boolean pcDataWritten = false;

	private LinkedList<Exception> errorList = new LinkedList<Exception>();

	/**
	 * rememberException throws once the list grows past this count, so with 1000 the 1001st error
	 * aborts writing.
	 */
	private int numberOfAllowedExceptions = 1000;

	public XmlWriter(String filename) throws IOException {
		output = new FileWriter(filename);
		borderSize = DEFAULT_BORDER_SIZE;

		depth = 0;
		stack = new java.util.Stack();
		actLineNumber = 1;
	}

	public void setIndentation(int size) {
		this.borderSize = size;
	}

	public void flush() throws IOException {
		output.flush();
	}

	/**
	 * The output is closed before the open-tag check, so unclosed tags are only reported and never
	 * written. The returned list is the same one getErrors returns.
	 */
	public LinkedList close() throws IOException, MalformedXmlException {
		output.close();

		if (stack.size() > 0) {
			String s = "";
			// Popping lists tags innermost first, e.g. opening a then b gives "b, a".
			while (stack.size() > 0) {
				Pair p = (Pair) stack.pop();
				s += (String) p.getFirst();

				if (stack.size() > 0)
					s += ", ";
			}

			this.errorList.add(new MalformedXmlException("The following tags are still open: " + s));
		}

		return this.errorList;
	}

	public LinkedList getErrors() {
		return this.errorList;
	}

	public void setMaximalNumberOfErrors(int max) {
		this.numberOfAllowedExceptions = max;
	}

	public boolean errorDetected() {
		return this.errorList.size() > 0;
	}

	/*********************************************************
	 ** Public writing methods
	 *********************************************************/

	public void writeDirectly(String content) throws IOException {
		this.output.write(content);

		// Update line number
		this.actLineNumber += StringUtils.countAppearances(content, "\n");

		// Only the last character counts; content ending in text makes the next indented write
		// start on a new line. Empty content leaves it as it was.
		this.onANewLine = content.endsWith("\n") || (content.length() == 0 && this.onANewLine);
	}

	/**
	 * Writes a start tag in the XML document.
	 * <p>
	 * The given string will be put in <...> and the tag name is stored
	 * together with the current line number in a stack for later matching
	 * with the closing tag. The absence of a further call of
	 * {@link #writeEndTag(String)} for the tag will be reported as an error
	 * when the writer is closed.
	 *
	 * @param content
	 *            The content of the starting tag.
	 * @param makeBorder
	 *            Configures whether an indentation border is written before
	 *            the opening tag.
	 * @throws IOException
	 */
	public void writeStartTag(String content, boolean makeBorder) throws IOException, MalformedXmlException {
		// Accepts "<TAG ...>" and "TAG ..." alike, since braces and surrounding whitespace are
		// stripped first.
		content = removeBraces(content).trim();

		// Maybe there are some spaces
		// e.g. at <TAG ATTR="..." >ACTUAL CONTENT</TAG>
		String tag;
		int spaceIndex = content.indexOf(' ');
		// Only the name before the first space is stored for matching, e.g. "TAG ATTR=\"x\""
		// pushes "TAG".
		if (spaceIndex > 0) {
			tag = content.substring(0, spaceIndex);
		} else
			tag = content;

		if (makeBorder)
			out(addOpeningBraces(content));
		else
			writeDirectly(addOpeningBraces(content));

		// Taken after writing, so the newline added by out is already counted and the stored
		// number is the line the tag is on.
		stack.push(new Pair(tag, new Integer(this.actLineNumber)));

		moreDepth();

		this.pcDataWritten = false;
	}

	/**
	 * Calls {@link #writeStartTag(String, boolean)} with the parameter makeBorder
	 * set to true.
	 */
	public void writeStartTag(String content) throws IOException, MalformedXmlException {
		writeStartTag(content, true);
	}

	/**
	 * Ends a tag. The given content is compared with the last start tag
	 * written by {@link #writeStartTag(String)}; a mismatch is recorded as an
	 * error.
	 * 
	 * @param content The content of the end tag.
	 * @param makeBorder Configures whether there should be an additional
	 *            border before the closing tag.
	 * @throws IOException
	 * @throws MalformedXmlException
	 *             Will be thrown if the maximal number of errors is exceeded.
	 */
	public void writeEndTag(String content, boolean makeBorder) throws IOException, MalformedXmlException {
		content = removeBraces(content).trim();

		// An unmatched end tag is recorded but not written, and depth stays unchanged.
		if (stack.size() == 0) {
			rememberException(new MalformedXmlException("Trying to write closing tag "
					+ content + " but stack is empty" + lineMsg()));
		} else {
			Pair p = (Pair) stack.pop();
			String match = (String) p.getFirst();
			int lineNumberOfMatch = ((Integer) p.getLast()).intValue();

			// On a mismatch the start tag is still popped and the end tag written, so later end
			// tags are compared with the next outer start tag.
			if (match.equals(content.trim()) == false) {
				rememberException(new MalformedXmlException("Opening tag "
						+ match + "(which is at line "+lineNumberOfMatch+")"
						+ "is not matched by closing tag "
						+ content + lineMsg()));
			}
			// Depth is lowered before writing so the end tag gets the same indentation as its
			// start tag.
			lessDepth();

			if (makeBorder)
				out(addClosingBraces(content));
			else
				writeDirectly(addClosingBraces(content));
		}

		this.pcDataWritten = false;

	}

	/**
	 * Calls {@link #writeEndTag(String, boolean)} with the parameter makeBorder
	 * set to false if PCDATA was written last, otherwise to true.
	 */
	public void writeEndTag(String content) throws IOException, MalformedXmlException {
		// After PCDATA the end tag stays on the same line, e.g. <a>text</a>.
		if (this.pcDataWritten) {
			writeEndTag(content, false);
		} else
			writeEndTag(content, true);
	}

	/**
	 * Writes a tag including attributes.
	 * 
	 * @param content The content of the tag without braces, for example
	 *            "tagName name=\"given name\" value=\"3\" "
	 */
	public void writeFullTag(String content) throws IOException {
		// Not pushed on the stack and depth unchanged, as a self-closing tag needs no end tag.
		out("<" + content + "/>");
		this.pcDataWritten = false;
	}

	/**
	 * Writes the given PCDATA.
	 * <p>
	 * The content is not checked or escaped; XML entities etc. have to be
	 * handled by the caller.
	 * 
	 * @param pcdata The PCDATA.
	 * @param makeBorder Configures whether an additional border (that's an
	 *            additional whitespace according to the current indentation)
	 *            should be written in front of the PCDATA.
	 * @throws IOException
	 */
	public void writePCData(String pcdata, boolean makeBorder) throws IOException {
		if (makeBorder) {
			out(pcdata);
		} else
			writeDirectly(pcdata);

		this.pcDataWritten = true;
	}

	/**
	 * Calls {@link #writePCData(String, boolean)} with the parameter makeBorder
	 * set to false.
	 */
	public void writePCData(String pcdata) throws IOException {
		writePCData(pcdata, false);
	}

	/**
	 * This method will automatically put enough whitespace in front of the
	 * content according to the current tag depth.
	 * <p>
	 * Content written this way is not checked against the open tags. So take
	 * care of consistency in your XML data by yourself.
	 * 
	 * @param content The String that should be written indented.
	 */
	public void writeDirectIndent(String content) throws IOException {
		out(content);
		// Treated like PCDATA, so a following writeEndTag(String) is written without a new line or
		// border.
		this.pcDataWritten = true;
	}

	
	/*********************************************************
	 ** private methods
	 *********************************************************/

	private void out(String s) throws IOException {
		writeDirectly(getBorder() + s);
	}

	private void moreDepth() {
		depth++;
	}

	private void lessDepth() {
		// Depth never drops below zero.
		if (depth > 0) {
			depth--;
		}
	}

	private String getBorder() {
		String s = "";
		
		// Make a new line if necessary
		if (this.onANewLine == false)
			s = "\n";
	
		// Indentation is depth times borderSize spaces, e.g. depth 3 with the default size 2 gives
		// 6 spaces.
		for (int i = 0; i < depth * borderSize; i++) {
			s += " ";
		}
		
		return s;
	}

	private String removeBraces(String tag) throws MalformedXmlException {
		tag = tag.trim();

		if (tag.startsWith("<"))
			tag = tag.substring(1);
		if (tag.startsWith("/"))
			tag = tag.substring(1);
		if (tag.endsWith(">"))
			tag = tag.substring(0, tag.length() - 1);

		// The tag is returned even when invalid, so writing continues after the error is recorded.
		if (tag.startsWith("/") || tag.indexOf('<') > 0 || tag.indexOf('>') > 0
				|| tag.indexOf('\n') > 0) {
			rememberException(new MalformedXmlException("Invalid tag " + tag
					+ lineMsg()));
		}

		return tag;
	}

	private String addOpeningBraces(String tag) {
		tag = "<" + tag;
		tag += ">";
		return tag;
	}

	private String addClosingBraces(String tag) {
		tag = "</" + tag;
		tag += ">";
		return tag;
	}

	private void rememberException(Exception e) throws MalformedXmlException {
		this.errorList.add(e);
		// Throws only when the count exceeds the limit; the error that triggered it is already in
		// the list.
		if (this.errorList.size() > this.numberOfAllowedExceptions)
			throw new MalformedXmlException("Too many errors.");
	}

	private String lineMsg() {
		return " in line " + this.actLineNumber + ".";
	}

}
