package lorlara.tresos.lib2.util;

import java.util.Map;

/**
 * Builds single lines of XML text. Each method returns one line indented by indent spaces and
 * terminated by "\n" if forceUnixLF is set, else by the platform line separator. A namespace
 * prefix ns, if not null, is put before the tag as "ns:tag". Values and attribute values are
 * escaped.
 */
public class XMLUtils {

	private XMLUtils() {
	}

	/**
	 * @return "&lt;!-- text --&gt;" as a line
	 */
	public static String getXMLComment(int indent, String text, boolean forceUnixLF) {
		return indent(indent) + "<!-- " + text + " -->" + newline(forceUnixLF); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the element with its attributes and value as a line, e.g.
	 *         "&lt;tag a="1"&gt;value&lt;/tag&gt;", or "&lt;tag a="1"/&gt;" if value is null
	 */
	public static String getXMLLine(int indent, String ns, String tag, String value,
			Map<String, String> attributes, boolean forceUnixLF) {
		StringBuilder line = new StringBuilder(indent(indent));
		line.append('<').append(name(ns, tag)).append(attributes(attributes));
		if (value == null) {
			line.append("/>"); //$NON-NLS-1$
		} else {
			line.append('>').append(escape(value)).append("</").append(name(ns, tag)).append('>'); //$NON-NLS-1$
		}
		return line.append(newline(forceUnixLF)).toString();
	}

	/**
	 * @return the start tag with its attributes as a line, e.g. "&lt;tag a="1"&gt;"
	 */
	public static String getXMLOpenTag(int indent, String ns, String tag, Map<String, String> attributes,
			boolean forceUnixLF) {
		return indent(indent) + "<" + name(ns, tag) + attributes(attributes) + ">" + newline(forceUnixLF); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the end tag as a line, e.g. "&lt;/tag&gt;"
	 */
	public static String getXMLCloseTag(int indent, String ns, String tag, boolean forceUnixLF) {
		return indent(indent) + "</" + name(ns, tag) + ">" + newline(forceUnixLF); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String indent(int indent) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			result.append(' ');
		}
		return result.toString();
	}

	private static String newline(boolean forceUnixLF) {
		return forceUnixLF ? "\n" : System.lineSeparator(); //$NON-NLS-1$
	}

	private static String name(String ns, String tag) {
		return ns == null ? tag : ns + ":" + tag; //$NON-NLS-1$
	}

	/**
	 * @return the attributes in the map's order, each preceded by a space
	 */
	private static String attributes(Map<String, String> attributes) {
		StringBuilder result = new StringBuilder();
		if (attributes != null) {
			for (Map.Entry<String, String> attribute : attributes.entrySet()) {
				result.append(' ').append(attribute.getKey()).append("=\"") //$NON-NLS-1$
						.append(escape(attribute.getValue())).append('"');
			}
		}
		return result.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
