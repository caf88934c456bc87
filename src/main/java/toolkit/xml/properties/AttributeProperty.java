package toolkit.xml.properties;

import toolkit.BinaryRelation;
import toolkit.xml.XmlElement;

/**
 * This class implements the {@link XmlElementProperty} to compare the attribute
 * names of an XML element with a given string.
 * <p>
 * The two strings (provided to the instance of this object and provided during
 * the call of <code>isTrue</code>) will be ordered by using the provided
 * binary relation.
 */
public class AttributeProperty implements XmlElementProperty {

	private String attribName;

	private BinaryRelation relation;

	public AttributeProperty(String attribName, BinaryRelation relation) {
		this.attribName = attribName;
		this.relation = relation;
	}

	public boolean isTrue(XmlElement elem) {
		// True as soon as one attribute's qualified name is in relation with attribName; an
		// element without attributes never matches. The element's name is passed first.
		for (int i = 0; i < elem.getAttributes().getLength(); i++) {
			String name = elem.getAttributes().getQName(i);
			if (this.relation.inRelation(name, attribName))
				return true;
		}
		return false;
	}
}
