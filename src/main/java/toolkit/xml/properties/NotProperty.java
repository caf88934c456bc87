/*
 * Inverts a wrapped element property, so an element passes exactly when the wrapped property is
 * false.
 */
package toolkit.xml.properties;

import toolkit.xml.XmlElement;

public class NotProperty implements XmlElementProperty {

	private XmlElementProperty negProperty;

	public NotProperty(XmlElementProperty negProperty) {
		this.negProperty = negProperty;
	}

	public boolean isTrue(XmlElement elem) {
		return !this.negProperty.isTrue(elem);
	}

}
