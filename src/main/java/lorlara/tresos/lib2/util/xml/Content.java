/*
 * Builds an in-memory tree of XML nodes and renders it to text; each node has an optional tag,
 * value, attributes, sort index, and comments placed before and after it. Callers create nodes,
 * attach them with add, then call getXML on the root. Rendering sorts each node's children by
 * index and recurses, optionally rendering siblings on parallel threads. A node without a tag acts
 * as a transparent container: it emits no tags and adds no indentation. Line formatting itself is
 * delegated to XMLUtils.
 */
package lorlara.tresos.lib2.util.xml;

import lorlara.tresos.lib2.job.ThreadUtils;
import lorlara.tresos.lib2.util.XMLUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Class used to generate the xml configuration file information.
 */

public class Content {
	private String m_tag;
	/**
	 * -1 means no explicit position; such children sort before any child with index 0 or higher.
	 */
	private int m_index = -1;
	private List<Content> m_children;
	private Map<String, String> m_attributes;
	private String m_value;
	private LinkedHashSet<String> m_preComments;
	private LinkedHashSet<String> m_postComments;
	/**
	 * Cleared by a value, attributes, a comment or a non-empty child.
	 */
	private boolean m_isEmpty = true;
	/**
	 * When set, getXML4Children renders this node's children concurrently if there are at least
	 * two; add also inherits it from flattened containers.
	 */
	private boolean m_getXMLChildrenParallel = false;
	
	public Content() {
	}

	public Content(boolean getXMLChildrenParallel) {
		m_getXMLChildrenParallel = getXMLChildrenParallel;
	}
	
	public Content(String tag) {
		m_tag = tag;
	}

	public Content(String tag, int index) {
		m_tag = tag;
		m_index = index;
	}

	public Content(String tag, String value) {
		m_tag = tag;
		m_value = value;
		m_isEmpty = false;
	}

	public Content(String tag, String value, int index) {
		m_tag = tag;
		m_value = value;
		m_index = index;
		m_isEmpty = false;
	}

	public Content(String tag, String value, Map<String, String> attributes, int index) {
		m_tag = tag;
		m_value = value;
		m_attributes = attributes;
		m_index = index;
		m_isEmpty = false;
	}

	public Content(String tag, String value, Map<String, String> attributes) {
		m_tag = tag;
		m_value = value;
		m_attributes = attributes;
		m_isEmpty = false;
	}
	
	/**
	 * Helper method to add an element of type Content to the m_children array.
	 * A null entry is ignored; an entry without tag, value, attributes and comments
	 * contributes only its children.
	 */
	public void add(Content entry) {
		if (entry == null) {
			return;
		}
		// A child that is non-empty when added clears this node's flag; later changes to that
		// child are not carried up.
		if (!entry.isEmpty()) {
			m_isEmpty = false;
		}
		if (m_children == null) {
			m_children = new LinkedList<Content>();
		}
		// A bare container with no tag, value, attributes or comments is flattened: its children
		// are adopted directly and its parallel flag is ORed in, so a throwaway wrapper adds no
		// extra level. A bare container with no children adds nothing.
		if ((entry.m_attributes == null) && (entry.m_tag == null) && (entry.m_preComments == null) && (entry.m_postComments == null) && (entry.m_value == null)) {
			if (entry.m_children != null) {
				m_children.addAll(entry.m_children);
				m_getXMLChildrenParallel |= entry.m_getXMLChildrenParallel;
			}
		} else {
			m_children.add(entry);				
		}
	}

	public List<Content> getContent() {
		return m_children;
	}
	
	/**
	 * This method returns the amount of content in the current Content entry 
	 *
	 * @return the length
	 */
	public int length() {
		if (m_children==null) {
			return 0;
		} 
		return m_children.size();
	}
	
	/**
	 * Sets Content's attributes.
	 */
	public void setAttributes(Map<String, String> attribs) {
		m_attributes=attribs;
		if (m_attributes != null) {
			m_isEmpty = false;
		}
	}
	
	public Map<String, String> getAttributes() {
		return Collections.unmodifiableMap(m_attributes);
	}

	/**
	 *  Returns Contents tag.
	 */
	public String getTag() {
		return m_tag;
	}
	
	public String getValue() {
		return m_value;
	}
	
	public int getIndex() {
		return m_index;
	}
	
	public void setIndex(int index) {
		m_index = index;
	}
	
	/**
	 * Creates the map lazily; adding a name that is already present overwrites the earlier value.
	 */
	public void addAttribute(String attrName, String value) {
		if (m_attributes==null) {
			m_attributes = new HashMap<String, String>();
		}
		m_attributes.put(attrName, value);
		m_isEmpty = false;
	}
	
	/**
	 * Sets the value; a non-null value marks this Content as not empty.
	 */
	public void setValue(String value) {
		m_value=value;
		if (m_value != null) {
			m_isEmpty = false;
		}
	}
		
	public void addPreComments(Collection<String> comments) {
		if (comments == null) {
			return;
		}
		if (comments.size() == 0) {
			return;
		}
		for (String comment : comments) {
			addPreComment(comment);
		}
	}
	
	/**
	 * Comments are kept in a LinkedHashSet, so they are emitted in first-insertion order and an
	 * identical comment added twice appears once; null or empty strings leave the empty flag
	 * unchanged.
	 */
	public void addPreComment(String comment) {
		if ((comment == null) || (comment.length() == 0)) {
			return;
		}
		if (m_preComments == null) {
			m_preComments = new LinkedHashSet<String>();
		}
		m_preComments.add(comment);
		m_isEmpty = false;
	}
	
	public void addPostComments(Collection<String> comments) {
		if (comments == null) {
			return;
		}
		if (comments.size() == 0) {
			return;
		}
		for (String comment : comments) {
			addPostComment(comment);
		}
	}
	
	public void addPostComment(String comment) {
		if ((comment == null) || (comment.length() == 0)) {
			return;
		}
		if (m_postComments == null) {
			m_postComments = new LinkedHashSet<String>();
		}
		m_postComments.add(comment);
		m_isEmpty = false;
	}

	public boolean isEmpty() {
		return m_isEmpty;
	}
	
	/**
	 * Returns this content as xml.
	 */
	public String getXML(boolean forceUnixLF) throws Exception {
		StringBuilder content = new StringBuilder();
		getXML(content, 0, forceUnixLF);
		return content.toString();
	}

	/**
	 * Adds XML to the provided StringBuilder.
	 */
	private void getXML(StringBuilder content, final int indent, final boolean forceUnixLF) throws Exception {
		if (m_preComments != null) {
			for (String comment : m_preComments) {
				content.append(XMLUtils.getXMLComment(indent, comment, forceUnixLF));
			}
		}
		// A leaf with a tag is written as a single line with its value; a tagless leaf writes only
		// its comments.
		if (m_children == null) {
			if (m_tag != null) {
				content.append(XMLUtils.getXMLLine(indent, null, m_tag, m_value, m_attributes, forceUnixLF));
			}
		} else {
			if (m_tag != null) {
				content.append(XMLUtils.getXMLOpenTag(indent, null, m_tag, m_attributes, forceUnixLF));
			}
			// Sorts the stored list in place, so the new order persists after rendering.
			// Collections.sort is stable, so children with equal index (for example several at -1)
			// keep the order in which they were added.
			Collections.sort(m_children, new Comparator<Content>() {
				public int compare(Content o1, Content o2) {
					return Integer.valueOf(o1.m_index).compareTo(Integer.valueOf(o2.m_index));
				}
			});
			getXML4Children(content, indent, forceUnixLF);
			if (m_tag != null) {
				content.append(XMLUtils.getXMLCloseTag(indent, null, m_tag, forceUnixLF));
			}
		}
		if (m_postComments != null) {
			for (String comment : m_postComments) {
				content.append(XMLUtils.getXMLComment(indent, comment, forceUnixLF));
			}
		}
	}

	private void getXML4Children(final StringBuilder content, final int indent, final boolean forceUnixLF) throws Exception {
		if (m_children == null) { // safety first
			return;
		}
		if (this.m_getXMLChildrenParallel && (this.m_children.size() > 1)) {
			List<Callable<StringBuilder>> callables = new ArrayList<Callable<StringBuilder>>();
			for (final Content child : m_children) {
				final Content callableContent = child;
				callables.add(new Callable<StringBuilder>() {
					public StringBuilder call() throws Exception {
						StringBuilder result = new StringBuilder();
						// Each task renders one child into its own builder, using the same indent
						// rule as the sequential branch.
						callableContent.getXML(result, indent + (m_tag != null ? 2 : 0), forceUnixLF);
						return result;
					}
				});
			}
			// Concatenates the per-child builders in the order of the returned list.
			List<StringBuilder> results = ThreadUtils.runCallablesParallel(callables);
			for (StringBuilder result : results) {
				content.append(result);
			}
		} else {
			for (Content child : m_children) {
				// Children go two indent units deeper only under a tagged parent. For example, a
				// tagged root at 0 places its children at 2, while a tagless root leaves them at
				// 0.
				child.getXML(content, indent + (m_tag != null ? 2 : 0), forceUnixLF);
			}
		}
	}
	
	@Override
	public String toString() {
		try {
			// Renders a childless copy with the same tag, value and attributes, so only this
			// element's own line appears, without children or comments; any rendering exception's
			// message becomes the returned text.
			return new Content(m_tag, m_value, m_attributes).getXML(false);
		} catch (Exception ex) {
			return ex.getLocalizedMessage();
		}
	}
}
