/*
 * Matches elements whose path string equals the stored path exactly, compared case-sensitively.
 */
package toolkit.xml.properties;

import toolkit.xml.XmlElement;

public class PathProperty implements XmlElementProperty {

	private String path;

	public PathProperty(String path) {
		this.path = path;
	}

	public boolean isTrue(XmlElement elem) {
		return elem.getPath().equals(this.path);
	}
}
