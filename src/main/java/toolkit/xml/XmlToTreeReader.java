package toolkit.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import toolkit.Tree;
import toolkit.TreeMutator;
import toolkit.TreeNode;

/**
 * Reads XML files into trees.
 */
public class XmlToTreeReader {
	
    /**
    * Read a given XML file and return the resulting tree. 
    * The parameter <code>nameAttribute</code> has to be set, in order to specify which
    * parameter (=attribute of the XML file) should be read in order to get
    * the names of the elements. If it is <code>""</code>, the name of the tags
    * of the XML file are taken as names for the tree nodes instead.
    * By merging the tree nodes that correspond to elements that have the same key value as
    * one of the younger sibling elements are merged with them.
    * @see XmlToTreeHandler
    *
    * @param filename The name of the XML file.
    * @param nameAttribute The name of the key attribute.
    * @return The tree representing only the given key subtree of the XML document <code>filename</code>.
    */
	public static Tree read( String filename, String nameAttribute ) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware( true );
        spf.setFeature( "http://xml.org/sax/features/namespace-prefixes", true );
        // These two features keep the parser from loading external entity content that the
        // document refers to. They must be set before newSAXParser is called.
        spf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        spf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        SAXParser saxParser = spf.newSAXParser();
        // Merging insertion is used here, unlike read(filename).
        XmlToTreeHandler h = new XmlToTreeHandler( nameAttribute, true );
        File f = new File( filename );
        // Parse errors propagate as SAXException, and the partly built tree is not returned.
        saxParser.parse( f, h );
        return h.getTree();
    }
	
    /**
    * Read a given XML file and return the resulting tree. 
    * Uses the tag names as node names and does not merge.
    *
    * @param filename The name of the XML file.
    * @return The tree representing the XML file.
    */
	public static Tree read( String filename ) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware( true );
        spf.setFeature( "http://xml.org/sax/features/namespace-prefixes", true );
        spf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        spf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        SAXParser saxParser = spf.newSAXParser();
        // An empty name attribute makes the tag names the node names.
        XmlToTreeHandler h = new XmlToTreeHandler( "", false );
        File f = new File( filename );
        saxParser.parse( f, h );
        return h.getTree();
    }

    /**
    * Read a given XML file and merge the resulting tree into the given one.
    * By merging the tree nodes that correspond to elements that have the same key value as
    * one of the younger sibling elements are merged with them.
    * See {@link #read(String, String)}.
    * 
    * @param filename The name of the XML file.
    * @param nameAttribute The name of the key attribute. 
    * @param xmlTree The tree to merge to.
    */
	public static void merge( String filename, String nameAttribute, Tree xmlTree ) throws ParserConfigurationException, SAXException, IOException {
		// With a null target tree the file is not read at all and nothing is thrown.
		if( xmlTree != null ) {
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        spf.setNamespaceAware( true );
	        spf.setFeature( "http://xml.org/sax/features/namespace-prefixes", true );
	        spf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
	        spf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
	        SAXParser saxParser = spf.newSAXParser();
	        XmlToTreeHandler h = new XmlToTreeHandler( nameAttribute, true );
	        File f = new File( filename );
	        saxParser.parse( f, h );
	        Tree newTree = h.getTree();
	        // The file is read into a fresh tree first and merged only afterwards, so a parse
	        // error leaves xmlTree unchanged.
	        xmlTree.merge( newTree );
	        // Nodes already in xmlTree take newTree's elements as values, so every element is bound
	        // to the node of xmlTree that holds it.
	        xmlTree.doForAllNodes( new TreeMutator() {
	            public Object preRecursion( TreeNode node, Object arg ) {
	                XmlElement e = XmlElement.extractElement( node );
	                if( e != null ) {
	                    e.setNode( node );
	                }
	                return null;
	            }
	        }, null );
		}
	}
	
}
