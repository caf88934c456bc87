package toolkit.xml.properties;

import toolkit.BinaryRelation;
import toolkit.xml.XmlElement;

/**
 * This class implements the {@link XmlElementProperty} to compare the PCDATA
 * of an XML element with a given string.
 * <p>
 * The two strings (provided to the instance of this object and provided during
 * the call of <code>isTrue</code>) will be ordered by using the provided
 * binary relation.
 */
public class ContentProperty implements XmlElementProperty {

	private String content;

	private BinaryRelation relation;

	public ContentProperty(String content, BinaryRelation relation) {
		this.content = content;
		this.relation = relation;
	}

	public boolean isTrue(XmlElement elem) {
		// An element without PCDATA never matches; otherwise the PCDATA is trimmed before
		// comparison, so " 3 " is compared as "3".
		String cont = elem.getPCDATA();
		if (cont.length() > 0)
			return this.relation.inRelation(cont.trim(),content);
		else
			return false;
	}

}
