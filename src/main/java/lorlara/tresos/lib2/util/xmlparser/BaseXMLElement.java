package lorlara.tresos.lib2.util.xmlparser;

import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;
import lorlara.tresos.lib2.util.InvalidOperationException;

import java.util.HashMap;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * The base class for XML elements. A JDOM element that also keeps its file name and line numbers.
 */

public class BaseXMLElement extends Element {
	private static final long serialVersionUID = 1425221504504096192L;
	
	public BaseXMLElement() {
		super();
	}

	public BaseXMLElement(final String name, final Namespace namespace) {
		super(name, namespace);
	}

	public BaseXMLElement(final String name, final String prefix, final String uri) {
		super(name, prefix, uri);
	}

	public BaseXMLElement(final String name, final String uri) {
		super(name, uri);
	}

	public BaseXMLElement(final String name) {
		super(name);
	}

	/**
	 * Returns line where element ends.
	 */
	public int getEndLine() {
		return m_endLine;
	}

	/**
	 * Returns filename and line where element starts.
	 * 
	 * @return e.g. (Project/AUTOSAR2_0.arxml, line 122)
	 */
	public String getFileAndLineInfo() {
		return "(" + m_fileName + ", line " + m_startLine + ")";
	}

	public String toString() {
		return getName() + " " + getFileAndLineInfo();
	}

    public String getFileName() {
		return (m_fileName);
    }

    /**
     * Returns line where element starts.
     * 
     * @return e.g. 123
     */
    public int getStartLine() {
		return (m_startLine);
    }
    
    public void setEndLine(final int line) {
		m_endLine = line;
    }

	public void setFileName(final String fileName) {
		m_fileName = fileName;
    }

    public void setStartLine(final int line) {
		m_startLine = line;
    }

    public String getXmlTag() {
    	return getName();
	}
    
    public boolean isOfTagType(final String tagType) {
    	return getName().equals(tagType);
	}
    
    public boolean hasAttributes() {
    	return getAttributes().size() != 0;
    }
    
    /**
     * Copies into a new map keyed by local attribute name; attributes sharing a name in different
     * namespaces collapse into one entry, and the later one in the list wins.
     */
    public HashMap<String, String> getElementAttributes() {
    	HashMap<String, String> attrs = new HashMap<String, String>();
    	@SuppressWarnings("unchecked")
		List<Attribute> attr = getAttributes();
		for (Attribute n : attr) {
	    	attrs.put(n.getName(), n.getValue());
    	}
    	return (attrs);
    }
    
    public String getValue(final String valueTagType, final boolean isNullAllowed) throws InvalidOperationException {
    	// Looks up the child in this element's own namespace, so a same-named child in another
    	// namespace is not found. getChildTextTrim returns null for a missing child and trimmed
    	// text otherwise.
    	String value = this.getChildTextTrim(valueTagType.toString(), this.getNamespace());
		// A missing child throws only when null is not allowed; the message names the tag and this
		// element's location.
		if ((value == null) && !isNullAllowed)
			throw new InvalidOperationException(PlatformOperationStatus.TAG_NOT_FOUND(valueTagType, this.toString()));
    	return value;        
    }

	public int getValueAsInteger(final String valueTagType, final boolean isNullAllowed) throws InvalidOperationException, NumberFormatException {
		String value = this.getChildTextTrim(valueTagType.toString(), this.getNamespace());
		// A missing child yields 0 when allowed, which callers cannot tell apart from an explicit
		// 0.
		if (value == null) {
			if (!isNullAllowed)
				throw new InvalidOperationException(PlatformOperationStatus.TAG_NOT_FOUND(valueTagType, this.toString()));
			else
				return 0;
		}
		// Text is trimmed first, so " 42 " parses to 42. An empty child gives "", which, like
		// non-numeric or out-of-range text, throws NumberFormatException.
		return Integer.parseInt(value);
	}

	public long getValueAsLong(final String valueTagType, final boolean isNullAllowed) throws InvalidOperationException, NumberFormatException {
		String value = this.getChildTextTrim(valueTagType.toString(), this.getNamespace());
		if (value == null) {
			if (!isNullAllowed)
				throw new InvalidOperationException(PlatformOperationStatus.TAG_NOT_FOUND(valueTagType, this.toString()));
			else
				return 0;
		}
		return Long.parseLong(value);
	}

	public float getValueAsFloat(final String valueTagType, final boolean isNullAllowed) throws InvalidOperationException, NumberFormatException {
		String value = this.getChildTextTrim(valueTagType.toString(), this.getNamespace());
		if (value == null) {
			if (!isNullAllowed)
				throw new InvalidOperationException(PlatformOperationStatus.TAG_NOT_FOUND(valueTagType, this.toString()));
			else
				return 0;
		}
		// Float.parseFloat also accepts forms such as "1e3" or "NaN".
		return Float.parseFloat(value);
	}

	private String m_fileName = null;
	/**
	 * Line numbers stay 0 unless a parser or caller sets them.
	 */
	private int m_startLine = 0;
	private int m_endLine = 0;
}
