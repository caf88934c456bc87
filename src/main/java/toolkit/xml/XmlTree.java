/*
 * Loads an XML file into a tree that is named by tags and not merged, then collects the elements
 * that satisfy an XmlElementProperty by a depth-first walk from the root or from a given element.
 * Further methods combine such result lists, comparing elements with contains, which works by
 * identity because XmlElement does not override equals.
 */
package toolkit.xml;

import java.io.IOException;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import toolkit.Tree;
import toolkit.xml.properties.XmlElementProperty;

public class XmlTree {

    private Tree tree;
    
    public XmlTree( String filename ) throws IOException, ParserConfigurationException, SAXException {
        tree = XmlToTreeReader.read( filename );
    }
    
    public LinkedList<XmlElement> produce( XmlElementProperty p ) {
        // Moves the tree's shared current pointer, so the walk always starts from the root
        // element.
        tree.moveCurrentToRoot();
        return produceRecurse( p, (XmlElement)tree.getCurrentNode().getValue() );
    }
    
    public LinkedList<XmlElement> produce( XmlElement ele, XmlElementProperty p ) {
        return produceRecurse( p, ele );
    }
    
    public LinkedList<XmlElement> filter( LinkedList<XmlElement> elems, XmlElementProperty p ) {
        LinkedList<XmlElement> l = new LinkedList<XmlElement>();
        for( XmlElement ele : elems )
            if( p.isTrue( ele ) )
                l.add(ele);
        return l;
    }

    public LinkedList<XmlElement> intersection( LinkedList<XmlElement> first, LinkedList<XmlElement> second ) {
        LinkedList<XmlElement> l = new LinkedList<XmlElement>();
        for( XmlElement ele1 : first )
            if( second.contains( ele1 ) )
                l.add( ele1 );
        return l;
    }
    
    public LinkedList<XmlElement> union( LinkedList<XmlElement> first, LinkedList<XmlElement> second ) {
        LinkedList<XmlElement> l = new LinkedList<XmlElement>();
        // Elements of first that are not in second come first, then all of second; for first [a,b]
        // and second [b,c] the result is [a,b,c].
        for( XmlElement ele1 : first )
            if( ! second.contains( ele1 ) ) 
                l.add( ele1 );
        l.addAll( second );
        return l;
    }
    
    private LinkedList<XmlElement> produceRecurse( XmlElementProperty p, XmlElement node ) {
        LinkedList<XmlElement> l = new LinkedList<XmlElement>();
        // Each element is tested before its children, so results come in document pre-order.
        if( p.isTrue( node ) )
            l.add( node );
        for( XmlElement child : node.getChildren() )
            l.addAll( produceRecurse( p, child ) );
        return l;
    }
    
}
