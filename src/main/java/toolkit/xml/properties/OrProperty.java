package toolkit.xml.properties;

import toolkit.xml.XmlElement;

/**
 * This class combines two different XmlElementProperties. It delivers true if one of them (Or) is
 * true for an XML element.
 */
public class OrProperty implements XmlElementProperty {

	private XmlElementProperty firstProperty;

	private XmlElementProperty secondProperty;

	public OrProperty(XmlElementProperty firstProperty,
			XmlElementProperty secondProperty) {
		this.firstProperty = firstProperty;
		this.secondProperty = secondProperty;
	}

	public boolean isTrue(XmlElement elem) {
		// The second property is only evaluated when the first is false.
		return this.firstProperty.isTrue(elem) || this.secondProperty.isTrue(elem);
	}

}
