/*
 * Ignores the element, so it can serve as an always-passing operand when combining properties.
 */
package toolkit.xml.properties;

import toolkit.xml.XmlElement;

/**
 * Delivers always true.
 */
public class TrueProperty implements XmlElementProperty {

	public boolean isTrue(XmlElement elem) {
		return true;
	}

}
