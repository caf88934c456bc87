/*
 * Combines two element properties so that an element passes only when both hold; the second
 * property is not evaluated once the first returns false.
 */
package toolkit.xml.properties;

import toolkit.xml.XmlElement;

public class AndProperty implements XmlElementProperty {

	private XmlElementProperty firstProperty;

	private XmlElementProperty secondProperty;

	public AndProperty(XmlElementProperty firstProperty,
			XmlElementProperty secondProperty) {
		this.firstProperty = firstProperty;
		this.secondProperty = secondProperty;
	}

	public boolean isTrue(XmlElement elem) {
		return this.firstProperty.isTrue(elem) && this.secondProperty.isTrue(elem);
	}

}
