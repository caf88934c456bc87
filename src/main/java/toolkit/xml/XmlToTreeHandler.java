package toolkit.xml;

import lorlara.tresos.lib2.util.StringUtils;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import toolkit.Tree;
import toolkit.TreeNode;

/**
 * Handler class for XML parsers. This class builds up a tree structure
 * that has the same nodes and edges as the read XML tree.
 * The tree starts over all elements and puts all the characters
 * in leafes. The elements are stored in <code>XmLElement</code>s
 * and put in <code>TreeNode</code>s. PCDATA is stored inside the
 * <code>TreeNode</code>s directly as character <code>String</code>s.
 * 
 * @see XmlElement
 * @see XmlToTreeReader
 */
public class XmlToTreeHandler extends DefaultHandler {
    
    private Tree documentTree = new Tree(); 
    private long blankTextCounter;
    private String nameAttribute;
    private String pcDataPrefix;
    private java.util.Stack stack;
    private boolean merging;
    private StringBuilder text = new StringBuilder();
    
    /**
     * Constructs a new handler. The parameter  has to be set, 
     * in order to specify which parameter (=attribute of the XML file) 
     * should be read in order to get the names of the elements. 
     * If the string is empty "", the name of the tags of the XML file 
     * are taken as names for the tree nodes instead.
     * @param nameAttribute The name of the key attribute.
     * 
     */
    public XmlToTreeHandler( String nameAttribute, boolean merging ) {
        this.nameAttribute = nameAttribute;
        pcDataPrefix = "PCDATA";
        stack = new java.util.Stack();
        this.merging = merging;
    }

    /**
     * A prefix of the name with that character items of the XML file
     * are stored. The name is the prefix plus a running number.
     */
    public String getTextNodeNamePrefix() {
        return pcDataPrefix;
    }

    /**
     * Gets the resulting tree.
     */
    public Tree getTree() {
        return documentTree;
    }
    
    /**
     * Sets the prefix of the names for character nodes. 
     * @see #getTextNodeNamePrefix
     */
    public void setTextNodeNamePrefix( String s ) {
        pcDataPrefix = s;
    }


    /**
     * Receives the start of an element. 
     */
    public void startElement( String uri, 
                              String localName,
                              String qName,   
                              Attributes attributes ) throws SAXException {
        storeText();

        // get the name of the node
        String path = null;
        // With an empty nameAttribute the tag name names the node. Otherwise the attribute value
        // does, and a missing attribute falls through to the numbered naming below.
        if( nameAttribute.equals("") )
            path = qName;
        else
            path = attributes.getValue(nameAttribute);

        // if the nameAttribute is not given, the node is named after the number of children
        if( path == null ) {
            // The first element becomes "root" under the separator. Later unnamed elements are
            // named by getCurrentChildCount at that moment.
            if( documentTree.isEmpty() ) {
                path = documentTree.getSeperator() + "root";
            } else {
                path = documentTree.getSeperator() + 
                        new Integer( documentTree.getCurrentChildCount() ).toString();
            }
            // One node is inserted for an unnamed element, so endElement has to climb one level.
            stack.push( new Integer( 1 ) );
        } else {
            // Trimmed so surrounding whitespace in the attribute value does not enter the node
            // names.
            path = path.trim(); // clear the ends...
            // add a seperator, that is interpreted as a relative path that the node lies in the root of the tree...
            if( ! path.startsWith( documentTree.getSeperator() ) )
                path = documentTree.getSeperator() + path;
            // A named path may insert several levels. This count, one less than the
            // separator-delimited entries of the path, is what endElement climbs back. Every push
            // must be matched by exactly one pop.
            stack.push( new Integer( StringUtils.getNumberOfEntries( path, documentTree.getSeperator() ) -1 ) );
        }
        
        // insert the elements of the path
        if( merging )
        	documentTree.insertNodesOnPathMerging( path );
        else
        	documentTree.insertNodesOnPath( path );
        
        // insert the element itself (as an XmlElement) into the leaf
        XmlElement ele = new XmlElement( localName, uri, qName, attributes, documentTree.getCurrentNode() );
        // Stored in the current node, which the insertion has just left at the end of the path.
        documentTree.setCurrentValue( ele );
    }
    
    private boolean isWhiteSpace( String s ) {
        // Spaces, tabs, carriage returns and newlines count as blank. An empty text counts as blank.
        for( int i=0; i<s.length(); i++ ) 
            if( ! Character.isWhitespace( s.charAt(i) ) )
                return false;
        return true;
    }

    /**
     * Receive character data
     */
    public void characters( 
                          char[] ch,
                          int start,
                          int length ) throws
                          SAXException
    {
        // The parser may split one text into several chunks, e.g. at entity references, so the
        // chunks are joined and stored as one node at the next tag.
        text.append( ch, start, length );
    }

    private void storeText() {
        String s = text.toString();
        text.setLength( 0 );
        if( ! isWhiteSpace( s ) ) {
            // The counter grows only for stored texts and is never reset, so names run PCDATA0,
            // PCDATA1 and so on across the whole document.
            String name = pcDataPrefix + new Long( blankTextCounter ).toString();
	    	// create a node holding the PCDATA
	        documentTree.insertNodeReplace( new toolkit.TreeNode( name, s ) );
	        // go up one level in the tree
	        documentTree.moveCurrentToParent();
	        blankTextCounter++;
        }
    }

    /**
     * Receive end of element
     */
    public void endElement( String uri, 
                            String localName,
                            String qName ) 
    				throws SAXException
    {
        storeText();
        // see how many nodes have been inserted due to this start
        int i = ((Integer)stack.pop()).intValue();
        // move current pointer back
        while( i > 0 ) {
            // Climbs exactly the levels recorded by the matching startElement, leaving the current
            // node at the parent element.
            documentTree.moveCurrentToParent();
            i--;
        }
    }
    
    public static void out( String s ) {
        System.out.println(s);
    }
    
}
