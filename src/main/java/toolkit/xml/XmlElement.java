package toolkit.xml;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

import toolkit.TreeNode;

/**
 *  This class represents only a XML element. It holds the tag name and
 *  the name of the namespace if applicable.
 *  For representations of a XML document as a tree structure the class
 *  toolkit.Tree is used.
 */
public class XmlElement {

    /** The name of this element without prefix of the namespace */
    private String name;

    /** The URI of the namespace */
    private String uri;

    /**
     *  The qualified name (with namespace if existing) of this element.
     *  This is the full tag name.
     */
    private String qName;

    /**
     *  The node of the tree containing the text of the element and a reference to the parent element.
     */
    private TreeNode node;
    
    /**
     *  The attributes of this element.
     */
    private AttributesImpl attributes;
    
    
    /**
     *  Constructs an element with the given name, namespace and attributes.
     *  @param name The name of this element without prefix of the namespace.
     *  @param uri The URI of the namespace.
     *  @param qName The full denominator tag (with namespace if existing) of
     *  the element.
     *  @param attr A reference to the attributes of this element.
     *  @param node The tree node holding this element.
     */
    public XmlElement( String name,
                        String uri, 
                        String qName,
                        Attributes attr,
                        TreeNode node ) {
        this.name = name;
        this.uri = uri;
        this.qName = qName;
        this.node = node;
        // Copied because a SAX parser may reuse the Attributes object for later elements, so a
        // stored reference could change after startElement returns.
        this.attributes = new AttributesImpl( attr );
    }

    /**
     *  Returns the name of this element.
     *  @see #XmlElement( String, String, String, Attributes, TreeNode )
     */
    public String getName() {
        return name;
    }

    /**
     *  Returns the URI of the namespace of this element.
     *  @see #XmlElement( String, String, String, Attributes, TreeNode )
     */
    public String getUri() {
        return uri;
    }

    /**
     *  Returns the qualified name of this element.
     *  @see #XmlElement( String, String, String, Attributes, TreeNode )
     */
    public String getQName() {
        return qName;
    }
    
    /**
     *  Returns the current path in the tree.
     */
    public String getPath() {
        // The tree node builds the path with "/" between the node names.
        return node.getPathString( "/" );
    }

    void setNode( TreeNode node ) {
        this.node = node;
    }

    /**
     *  Returns the attributes of this element.
     */
    public org.xml.sax.Attributes getAttributes() {
        return attributes;
    }

    /**
     *  Returns the value of the attribute that is called by the argument.
     *  If the argument has no value, then null is returned.
     */
    public String getAttrValue( String name ) {
        // AttributesImpl looks the name up as a qualified name. A missing attribute yields null.
        return attributes.getValue( name );
    }

    /**
     *  Returns the PCDATA of this element.
     *  Returns an empty string if the element does not
     *  have PCDATA.
     */
    public String getPCDATA() {
        // Only direct String children count, so text inside nested elements is left out. Text
        // split over several nodes is joined here in child order.
        LinkedList children = node.getChildren();
        String s = "";
        for( TreeNode child : (LinkedList<TreeNode>)children )
            if( child.getValue() instanceof String )
                s = s + child.getValue();
        return s;
    }

    /**
     *  Checks if this element has an attribute for which the
     *  qualified name equals <code>attribName</code>.
     */
    public boolean hasAttribute( String attribName ) {
        // An attribute that is present with an empty value still counts as present.
        return (attributes.getValue(attribName) != null);
    }
    
    /**
     *  Checks if this element has an attribute of the qualified name
     *  <code>attribName</code> whose value is <code>attribValue</code>.
     */
    public boolean attribEquals( String attribName, String attribValue ) {
        String value = attributes.getValue(attribName);
        // A null attribValue never matches.
        return (value != null) && value.equals(attribValue);
    }

    /**
     *  Checks if any of the child elements has a qualified name of the
     *  basic name (also without brackets <code>[xx]</code>) <code>childElemName</code>.
     *  @see toolkit.TreeNode#getNumberOfChildrenWithBasicName
     */
    public boolean hasChildWithName( String childElemName ) {
        return ( node.getNumberOfChildrenWithBasicName( childElemName ) > 0 );
    }

    /**
     *  Checks if this element has a parent and if so if the qualified name
     *  of the parent equals <code>parentElemName</code>.
     */
    public boolean hasParentWithName( String parentElemName ) {
        TreeNode parent = node.getParent();
        if (parent != null)
            return parent.basicNameEquals( parentElemName );
        else
            return false;
    }

    /**
     *  @return The parent of this element if exists, otherwise null.
     */
    public XmlElement getParent() {
        // Null when this is the root or when the parent node holds no XmlElement.
        return extractElement( node.getParent() );
    }

    /**
     *  @return A list of children of this element.
     */
    public LinkedList<XmlElement> getChildren() {
        // Children whose value is not an XmlElement, such as PCDATA strings, are left out.
        return extractElements( node.getChildren() );
    }

    /**
     *  Returns elements related to this element in the document tree.
     *  The parameter <code>path</code> may have one of two forms:<br>
     *  <ul><li>a path starting with "/"
     *  <li>a numerical string</ul>
     *  In case of numerical string, its value means how many levels must
     *  be climbed up.
     *
     *  @return The elements that are getting by applying the path <code>path</code>
     *  from this element. Basic names are used. In the numerical case the
     *  returned list contains only one or zero elements.
     */
    public LinkedList<XmlElement> getRelativeElements( String path ) {
        if( path.startsWith("/") ) {
            return extractElements( node.getNodesFromStringPathBasicNames( path, "/" ) );
        } else {
            LinkedList<XmlElement> l = new LinkedList<XmlElement>();
            try {
                // "2" climbs to the grandparent and "0" gives this node itself. A negative number
                // never reaches zero, so the loop runs past the root and the list stays empty.
                int level = Integer.parseInt( path );
                TreeNode n = node;
                while( level != 0 && n != null ) {
                    n = n.getParent();
                    level--;
                }
                XmlElement element = extractElement( n );
                if( element != null ) l.add( element );
            } catch( NumberFormatException e ) {}
            return l;
        }
    }

    public String getStartTag() {
        // Example: qName "a" with one attribute x of value 1 gives <a x="1">.
        String tag = "<";
        tag += qName;
        for( int i=0; i<attributes.getLength(); i++ ) {
            tag += " " + attributes.getQName( i );
            tag = tag + "=\"" + escape( attributes.getValue( i ) ) + "\"";
        }
        tag += ">";
        return tag;
    }

    public String getFullTag() {
        // Same as getStartTag but self-closing, so the same example gives <a x="1"/>.
        String tag = "<";
        tag += qName;
        for( int i=0; i<attributes.getLength(); i++ ) {
            tag += " " + attributes.getQName( i );
            tag = tag + "=\"" + escape( attributes.getValue( i ) ) + "\"";
        }
        tag += "/>";
        return tag;
    }

    public String getEndTag() {
        return "</" + qName + ">";
    }

    /**
     *  @return <code>s</code> with <code>&amp;</code>, <code>&lt;</code> and <code>"</code> escaped,
     *  to be written as text or attribute value.
     */
    static String escape( String s ) {
        return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( "\"", "&quot;" );
    }


    /**
     *  @return An XmlElement that is stored at <code>node</code> or null 
     *  if there is no XmlElement stored there.
     */
    public static XmlElement extractElement( TreeNode node ) {
    	// A null node is accepted, so callers can pass the root's getParent() directly.
    	if( node == null ) return null;
        Object o = node.getValue();
        if( o instanceof XmlElement )
            return (XmlElement)o;
        else
            return null;
    }

    /**
     *  Takes a list of nodes, extracts the stored elements and 
     *  puts them into a new list. 
     */
    @SuppressWarnings("unchecked")
	public static LinkedList<XmlElement> extractElements( LinkedList nodes ) {
        // Nodes holding other values are skipped, so the result may be shorter than the input.
        // Order is kept.
        LinkedList<XmlElement> l = new LinkedList<XmlElement>();
        for( TreeNode node : (LinkedList<TreeNode>)nodes )
            if( node.getValue() != null
            && node.getValue() instanceof XmlElement )
                l.add( (XmlElement)node.getValue() );
        return l;
    }
}
