package toolkit.xml.properties;

import toolkit.BinaryRelation;
import toolkit.xml.XmlElement;

/**
 * This class implements the {@link XmlElementProperty} to compare the name of
 * an XML element with a given string.
 * <p>
 * The two strings (provided to the instance of this object and provided during
 * the call of <code>isTrue</code>) will be ordered by using the provided
 * binary relation.
 */
public class NameProperty implements XmlElementProperty {

	private String name;

	private BinaryRelation relation;

	public NameProperty(String name, BinaryRelation relation) {
		this.name = name;
		this.relation = relation;
	}

	public boolean isTrue(XmlElement elem) {
		// The element's name is passed first and the configured name second, which matters for
		// non-symmetric relations.
		return this.relation.inRelation(elem.getName(), name);
	}

}
