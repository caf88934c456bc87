/*
 * Parses XSD files with JDOM's SAXBuilder and wraps each root element in a RichElement. The
 * command-line entry point handles each argument in turn and prints the wrapped tree to a sibling
 * file. Unreadable paths are reported on standard error and skipped, so the run continues.
 */
package lorlara.tresos.lib2.util.xsd;

import lorlara.tresos.lib2.util.Files;

import java.io.File;
import java.io.PrintStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XSDAnalyzer {

	/**
	 * Throws a plain Exception with the absolute path when the file is missing or unreadable;
	 * parse errors from build propagate to the caller.
	 */
	public static RichElement parseXSDFile(File xsd) throws Exception
	{
		if (!xsd.exists() || !xsd.canRead()) {
			throw new Exception("Cannot read file " + xsd.getAbsolutePath());
		} 
		
		SAXBuilder builder = new SAXBuilder();
		Document doc = builder.build(xsd);
		Element root = doc.getRootElement();
		return new RichElement(root);
	}
	
	public static void main(String[] args) throws Exception
    {
        if (args==null || args.length==0)
        {
            throw new Exception("usage: "+XSDAnalyzer.class.getSimpleName()+" <xsd-file>...");
        }
        
        for (String arg:args)
        {
           File xsd = (new File(arg)).getAbsoluteFile();
           
           if (xsd.exists() && xsd.canRead())
           {
		        SAXBuilder builder = new SAXBuilder();
		        Document doc = builder.build(xsd);
		        Element root = doc.getRootElement();
			    RichElement richRoot = new RichElement(root);
			    // For example "schema.xsd" yields "schema.xsd.analyzed" in the same directory.
			    File analyzedFile = new File(xsd.getAbsolutePath() + ".analyzed");
			    PrintStream out = null;
			    try {
			    	out = new PrintStream(analyzedFile);
			    	richRoot.printTree(out, "");
			    } finally {
			    	Files.close(out);
			    }
			    System.out.println("Finished analyzing. Created file: " + analyzedFile.getAbsolutePath());
			    
           } else {
        	   System.err.println("Cannot read file " + xsd.getAbsolutePath());
           }
		    
            
        }
	}
	
}
