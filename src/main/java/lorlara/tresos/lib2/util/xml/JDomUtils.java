package lorlara.tresos.lib2.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * This class contains some utility methods for working with jdom documents.
 */
public class JDomUtils {

	/***************************************************************************************
	 * Get the first child element with the given name from the passed jdom element.
	 * 
	 * @param element the DOM element
	 * @param name the name of the child element.
	 * @return The child or <code>null</code> if no such child exists.
	 */
	public static Element getChild(Element element, String name) {
		// Only Element nodes are matched, by getName, which is the local name regardless of
		// namespace. name must not be null.
		for (Object node : element.getChildren()) {
			if (node instanceof Element) {
				if (name.equals(((Element)node).getName())) {
					return (Element)node;
				}
			}
		}
		return null;
	}
	
	/***************************************************************************************
	 * Get all child elements of the passed jdom element.
	 * 
	 * @param element the DOM element
	 * @return All child elements (may be empty but not <code>null</code>).
	 */
	public static List<Element> getChildren(Element element) {
		return getChildren(element, null);
	}
	
	/***************************************************************************************
	 * Get all child elements with the given name from the passed jdom element.
	 * 
	 * @param element the DOM element
	 * @param name the name of the child elements or <code>null</code> to get all children
	 * @return All child elements with the given name (may be empty but not <code>null</code>).
	 */
	public static List<Element> getChildren(Element element, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Object node : element.getChildren()) {
			if (node instanceof Element) {
				// A null name matches every child element.
				if ((name == null) || name.equals(((Element)node).getName())) {
					children.add((Element)node);
				}
			}
		}
		return children;
	}
	
	/***************************************************************************************
	 * Get the text of a child of the given name of the given DOM element.
	 * 
	 * @param element the jdom element to get the child from
	 * @param name the name of the child
	 * @return the String value of the first child element with the given name, or null if no such child exists
	 */
	public static String getChildText(Element element, String name) {
		Element child = getChild(element, name);
		if (child == null) {
			return null;
		}
		// Text is returned untrimmed, and is an empty string when the child has no text.
		return child.getText();
	}

}
