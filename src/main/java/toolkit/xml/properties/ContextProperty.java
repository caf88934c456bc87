package toolkit.xml.properties;

import java.util.LinkedList;

import toolkit.xml.XmlElement;

/**
 * Checks if the property is true <em>at context</em>.
 * <p>
 * The underlying {@link XmlElementProperty} must be true for a context defined by an
 * XML path.
 *
 */
public class ContextProperty implements XmlElementProperty {

	private XmlElementProperty contextProperty;
	private String contextPath;

	public ContextProperty(String contextPath, XmlElementProperty contextProperty) {
		this.contextPath = contextPath;
		this.contextProperty = contextProperty;
	}

	/**
	 * True if at least one element reached through contextPath satisfies the property; an empty
	 * result gives false.
	 */
	public boolean isTrue(XmlElement elem) {
		// Find all candidates for the context
		LinkedList<XmlElement> l = elem.getRelativeElements(this.contextPath);

		// Test whether there is one that fulfills the property
		for (XmlElement context: l) {
			if (this.contextProperty.isTrue(context))
				return true;
		}

		// No context fulfills the property
		return false;
	}

}
