/*
 * Tests whether an XML element carries an attribute with a given qualified name whose value equals
 * a given value. It scans the element's attributes in index order and stops at the first attribute
 * where both match.
 */
package toolkit.xml.properties;

import toolkit.BinaryRelation;
import toolkit.xml.XmlElement;

public class AttributeValueProperty implements XmlElementProperty {

	private String attribName;
	private String attribValue;

	private BinaryRelation nameRelation;
	private BinaryRelation valueRelation;

	public AttributeValueProperty(String attribName, String attribValue) {
		this.attribName = attribName;
		this.attribValue = attribValue;
		// Names and values are compared for equality.
		this.nameRelation = this.valueRelation = new BinaryRelation() {
			public boolean inRelation(Object a, Object b) {
				return a.equals(b);
			}
		};
	}

	public boolean isTrue(XmlElement elem) {
		for (int i = 0; i < elem.getAttributes().getLength(); i++) {
			String name = elem.getAttributes().getQName(i);

			if (this.nameRelation.inRelation(name, attribName)) {
				// The name matches. Now review the value
				String value = elem.getAttributes().getValue(name);
				if (this.valueRelation.inRelation(value, attribValue))
					return true;
			}
		}

		// Reached when no attribute name matches, or when every matching name has a different
		// value; an element without attributes always ends here.
		return false;
	}
}
