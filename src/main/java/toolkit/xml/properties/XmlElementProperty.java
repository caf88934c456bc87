package toolkit.xml.properties;

import toolkit.xml.XmlElement;

/**
 * Defines a property that can be true or false for an XML element.
 */
public interface XmlElementProperty {

	/**
	 * Returns true if a property is true for the given XML element. For example you
	 * could define a property like 'hasId' for each XML element that decides whether
	 * the element has an XML attribute 'id'.
	 * 
	 * @param elem The current XML element.
	 * @return True if a property is true for the given XML element.
	 */
	public boolean isTrue(XmlElement elem);
}
