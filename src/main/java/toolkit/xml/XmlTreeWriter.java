package toolkit.xml;

import java.io.IOException;

import toolkit.Tree;
import toolkit.TreeMutator;
import toolkit.TreeNode;

/**
 * Writes out a tree structure into an XML file.
 * The values of the tree nodes have to be either <code>XmlElement</code>s
 * or character <code>String</code>s.
 * Uses to the method {@link #write(String)} to accomplish this.
 * 
 */
public class XmlTreeWriter extends TreeMutator {

    private Tree documentTree;
    private XmlWriter writer;
    private String header;
    private String footer;
    private IOException exception;


    /**
     * Constructs with the tree to write. 
     * Sets neither a header nor a footer for the XML file.
     */
    public XmlTreeWriter( Tree documentTree ) {
        this.documentTree = documentTree;
        writer = null;
        exception = null;
        header = "";
        footer = "";
    }

    public XmlTreeWriter( Tree documentTree, String header, String footer ) {
        this.documentTree = documentTree;
        writer = null;
        this.header = header;
        this.footer = footer;
    }
    
    public void setHeader( String header ) {
        this.header = header;
    }

    public void setFooter( String footer ) {
        this.footer = footer;
    }

    /**
     * Writes out the tree stored in the member <code>documentTree</code>
     * into a new File with the filename <code>filename</code>.
     *
     * There is a problem that has to be observed: All text nodes will only 
     * get a line break behind them, independent of their PCDATA 
     * semantics. So be sure, that they have a line break behind them.
     */
    public void write( String filename ) throws IOException,
                                         XmlWriter.MalformedXmlException {
        writer = new XmlWriter( filename );
        exception = null;
        
        try {
            // Header and footer are written outside the tree traversal.
            writer.writeDirectly( header );
            documentTree.doForAllNodes( this, null );
            writer.writeDirectly( footer );
        } finally {
            // Closed before rethrowing, so the file is closed even when a write during the traversal
            // failed.
            writer.close();
        }
        if( exception != null )
            throw exception;
    }
    
    private void setException( IOException e ) {
    	// Only the first failure is kept. Later ones in the same traversal are dropped.
    	if( exception == null ) exception = e;
    }


    public Object preRecursion( TreeNode node, Object arg ) {
        try {
            if( node.getValue() instanceof XmlElement ) {

                XmlElement ele = (XmlElement)node.getValue();
                if( node.isLeaf() ) {
                    // A leaf element gets one self-closing tag and no end tag in postRecursion.
                    writer.writeFullTag( ele.getFullTag().substring( 1, ele.getFullTag().length() - 2 ) );
                } else {
                    try {
                        writer.writeStartTag( ele.getStartTag(), true );
                    } catch( XmlWriter.MalformedXmlException e ) {
                        // The callback cannot throw this checked exception, so it leaves write as
                        // a RuntimeException.
                        throw new RuntimeException( e.getMessage(), e );
                    }
                }
            
            // case of PCDATA: written directly, followed by a line break
            } else if( node.getValue() instanceof String ) {
                writer.writeDirectly( XmlElement.escape( (String)node.getValue() ) );
                if( ! ((String)node.getValue()).endsWith( "\n" ) ) 
                    writer.writeDirectly( "\n" );
            } else
                out( node.getClass().toString() );

        } catch( IOException e ) {
            // An IOException cannot leave the callback, so it is stored here and rethrown by write
            // after the traversal.
            setException( e );
        }
        return null;
    }

    public Object postRecursion( TreeNode node, Object arg ) {
        if( node.getValue() instanceof XmlElement ) {
            try {
                // case of an element tag
                if( ! node.isLeaf() ) {
                    try {
                        writer.writeEndTag( ((XmlElement)node.getValue()).getEndTag(), true );
                    } catch( XmlWriter.MalformedXmlException e ) {
                        throw new RuntimeException( e.getMessage(), e );
                    }
                }
            } catch( IOException e ) {
                setException( e );
            }
        }
        return null;
    }

    private static void out( String s ) {
        System.out.println( s );
    }

}
