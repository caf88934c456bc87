/*
 * Compares two XSD schemas, each parsed into a RichElement tree and entered at its AUTOSAR type,
 * and reports what changed between them. diff walks both trees in step, pairing children by simple
 * name and TYPE and following parent-type chains. For each pair it compares occurrence limits,
 * restrictions and enumerations, the mixed flag and the child lists. Findings are either printed
 * at once or collected in the instance's sets and maps, which printStatistic and printTransformer
 * read afterwards, so diff has to run first. printTransformer turns the collected added and
 * removed tags and enums into the source text of a transformer class.
 */
package lorlara.tresos.lib2.util.xsd;

import lorlara.tresos.lib2.util.Restriction;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * One instance holds the results of one comparison; no method clears the collections, so calling
 * diff again on the same instance adds to the earlier results.
 */
public class XSDDiffer {
    /*
     * names of elements whose enumeration changes are not reported
     */
    public static final List<String> IGNORED_RESTRICTION_DIFFS = 
                Arrays.asList( new String[] { 
                    "DEST"
                });
    
	
	/**
	 * Simple names given on the command line. A source entry with one of these names is not
	 * compared, and children with these names are passed over in the removal pass and in the
	 * all-removed check.
	 */
	private Set<String> m_ignoredTags = new LinkedHashSet<String>();
	/**
	 * Shared by every recursive diff call, and holds entries from both trees in one
	 * insertion-ordered set, null included.
	 */
	private Set<RichElement> m_alreadydiffed = new LinkedHashSet<RichElement>();
	/**
	 * Target-side children that have no child of the same name and TYPE among the source entry's
	 * own children; isMandatory splits them between this set and m_addedOptional.
	 */
	private Set<RichElement> m_addedMandatory = new LinkedHashSet<RichElement>();
	private Set<RichElement> m_addedOptional = new LinkedHashSet<RichElement>();
	/**
	 * Source-side children for which no child of the same name and TYPE was found in the target
	 * entry or in any of its parent types.
	 */
	private Set<RichElement> m_removed = new LinkedHashSet<RichElement>();
	/**
	 * Entry points of the comparison; in main these are the AUTOSAR type elements returned by
	 * getAutosarRoot.
	 */
	private RichElement m_source, m_target;
    /**
     * Keyed by "nearestNamedAncestor/simpleName". The TreeMap keeps the keys sorted, which fixes
     * the order of the emitted addEnum lines, and a later diff that yields the same key replaces
     * the earlier set.
     */
    private Map<String, Set<String> > m_addedEnums = new TreeMap<String, Set<String> >();
    private Map<String, Set<String> > m_removedEnums = new TreeMap<String, Set<String> >();


    public XSDDiffer(RichElement autosarRoot1, RichElement autosarRoot2) {
		m_source = autosarRoot1;
		m_target = autosarRoot2;
	}

	
    /**
     * Expects two XSD paths followed by any number of tag names to ignore. The ignore tags are
     * registered before diff runs because diff and diffChildren read them during the walk.
     * Progress and findings go to standard output, while the generated transformer source goes to
     * standard error.
     */
    public static void main(String[] args) throws Exception {
		if( args == null || args.length < 2 ) {
			throw new Exception( "usage: XSDDiffer <xsd-file1> <xsd-file2> <ignoretags>..." );
		}

		System.out.println( "Diffing files \n" + args[0] + " and \n" +args[1] );
		
		// If a file has no AUTOSAR type, getAutosarRoot returns null and that null becomes a root;
		// diff then prints a single new or removed message, or nothing when both are null, and
		// stops.
		XSDDiffer xsdDiffer = new XSDDiffer( getAutosarRoot(parseXSD(args[0])), getAutosarRoot(parseXSD(args[1])) );

        for( int i = 2; i < args.length; i++ ) {
            xsdDiffer.addIgnoreTag(args[i] );
        }

        xsdDiffer.diff();

        xsdDiffer.printStatistic();
        
        System.out.println( "Finished diffing files.\n" );
        System.out.println( "You can take the following lines to create a (to-be-reviewed) transformers class:" );
        // The version pair is fixed here, so the generated class is always named
        // Asc450toAsc460Transformer, whatever files were compared.
        xsdDiffer.printTransformer( "450", "460" );
    }

    /**
     * Builds the whole transformer source in one buffer and prints it; nothing is written to a
     * file. The string pieces are emitted verbatim, so the quotes, parentheses and braces inside
     * them must stay balanced for the output to compile.
     */
    private void printTransformer(String lastVersion, String asrVersion) {
        String className = "Asc" + lastVersion + "to" + "Asc" + asrVersion + "Transformer";
        StringBuffer tf = new StringBuffer();
        tf.append( "package lorlara.tresos.sysdimporter.parser.impl.jdom.transformer;\n\n" );
        tf.append( "import lorlara.tresos.lib2.util.BidirectionalMap;\n" );
        tf.append( "import lorlara.tresos.lib2.util.InvalidOperationException;\n" );
        tf.append( "import lorlara.tresos.lib2.util.OperationStatus;\n" );
        tf.append( "import lorlara.tresos.sysdimporter.IConstants;\n" );
        tf.append( "import lorlara.tresos.sysdimporter.generated.operationstatus.SysdImporterOperationStatus;\n" );
        tf.append( "import lorlara.tresos.sysdimporter.parser.impl.jdom.*;\n" );
        tf.append( "import org.jdom.Element;\n" );
        tf.append( "import java.util.*;\n\n" );
        tf.append( "public class " + className + " extends AbstractAscTransformer {\n" );
        tf.append(
            "    private static final Map<String, List<String[]>> ADDED_TAGS = new HashMap<String, List<String[]>>();\n" );
        tf.append( "    static {\n" );
        // Mandatory and optional additions are merged and sorted by RichElement.COMPARATOR;
        // entries that the comparator treats as equal collapse into a single addElementPath line.
        Set<RichElement> addedTags = new TreeSet<RichElement>( RichElement.COMPARATOR );
        addedTags.addAll( m_addedMandatory );
        addedTags.addAll( m_addedOptional );
        for( RichElement addedTag : addedTags ) {
            tf.append( "         addElementPath( \"" + addedTag.getXPath() + "\", ADDED_TAGS );\n" );
        }
        tf.append( "    }\n\n" );

        tf.append(
            "    private static final Map<String, List<String[]>> REMOVED_TAGS = new HashMap<String, List<String[]>>();\n" );
        tf.append( "    static {\n" );
        Set<RichElement> removedTags = new TreeSet<RichElement>( RichElement.COMPARATOR );
        removedTags.addAll( m_removed );
        for( RichElement removedTag : removedTags ) {
            tf.append( "         addElementPath( \"" + removedTag.getXPath() + "\", REMOVED_TAGS );\n" );
        }
        tf.append( "    }\n\n" );
        tf.append(
            "    private static final BidirectionalMap<String, String> RENAMED_TAGS = new BidirectionalMap<String, String>() {\n" );
        tf.append( "        {\n" );
        tf.append( "            // you can add tags here which shall be renamed\n" );
        tf.append( "            // put( \"oldTagName-path\", \"newTagName-path\" );\n" );
        tf.append( "            // e.g.\n" );
        tf.append(
            "            // put( \"AR-PACKAGE/ELEMENTS/USER-DEFINED-ETHERNET-FRAME\", \"AR-PACKAGE/ELEMENTS/MY-TAG\" );\n" );
        tf.append( "            // note that this can NOT be used to move tags or rename enums!\n" );
        tf.append(
            "            // WRONG: put( \"AR-PACKAGE/ELEMENTS/USER-DEFINED-ETHERNET-FRAME\", \"NV-BLOCK-NEEDS/USER-DEFINED-ETHERNET-FRAME\" );\n" );
        tf.append( "        }\n" );
        tf.append( "    };\n\n" );

        tf.append( "    private static Map<String, List<JDomEnum>> ENUMS = new HashMap<String, List<JDomEnum>>();\n" );
        tf.append( "    static {" );
        tf.append(
            "        // you may rename enums here (e.g. to use a default value for removed enums) like this:\n\n" );
        tf.append( "        // addEnum( new JDomEnum( <pathToEnum>, <oldName>, <newName> ) );\n" );
        tf.append(
            "        // or you can throw an exception if an enum occurs which is not supported in the target content type:\n" );
        tf.append( "        // addEnum( new JDomEnum( <pathToEnum>, <oldName>, <newName>, true ) );\n" );
        tf.append( "        // added enums\n" );
        // Added enums are emitted with a null old name and removed ones with a null new name, both
        // with the trailing flag true. The generated handleEnums reports INVALID_ENUM_VALUE when
        // such a value has no replacement; for example, a removed value X met during the forward
        // transform has old name X and new name null, so it is reported.
        for( String pathToEnum : m_addedEnums.keySet() ) {
            for( String enumName : m_addedEnums.get( pathToEnum ) ) {
                tf.append( "        addEnum( new JDomEnum( \"" + pathToEnum + "\", null, \"" + enumName + "\", true ) );\n" );
            } 
        }
        tf.append( "        // removed enums\n" );
        for( String pathToEnum : m_removedEnums.keySet() ) {
            for( String enumName : m_removedEnums.get( pathToEnum ) ) {
                tf.append( "        addEnum( new JDomEnum( \"" + pathToEnum + "\", \"" + enumName + "\", null, true ) );\n" );
            } 
        }
        
        tf.append( "    }\n\n" );
        
        tf.append( "    public static final AscTransformerInfo TRANSFORMER_INFO = new AscTransformerInfo(\n" );
        tf.append( "            Arxml" + lastVersion + "ParserInfo.getInstance(),\n" );
        // Only the first character of asrVersion picks the namespace constant, so "460" yields
        // NAMESPACE_AUTOSAR_4, while the content type constant uses the whole string.
        tf.append( "            IConstants.NAMESPACE_AUTOSAR_" + asrVersion.substring( 0, 1 ) + ",\n" );
        tf.append( "            IConstants.CONTENT_TYPE_SYSD" + asrVersion + " ) {\n" );
        tf.append( "        @Override\n" );
        tf.append( "        public AbstractAscTransformer getTransformerInstance( IAutosarXMLElement root ) {\n" );
        tf.append( "            return new Asc" + lastVersion + "to" + "Asc" + asrVersion + "Transformer( root, this );\n" );
        tf.append( "        }\n" );
        tf.append( "    };\n\n" );
        tf.append( "    private AscTransformerInfo m_transformerInfo;\n\n" );
        tf.append( "    private " + className + "( IAutosarXMLElement root, AscTransformerInfo ascTransformerInfo ) {\n" );
        tf.append( "        super( root );\n" );
        tf.append( "        m_transformerInfo = ascTransformerInfo;\n" );
        tf.append( "    }\n\n" );
        tf.append( "    /**\n" );
        tf.append(
            "     * due to performance reasons, the given enum will be added to a {@link HashMap} containing the first name which\n" );
        tf.append( "     * must be checked as the key\n" );
        tf.append( "     */\n" );
        tf.append( "    private static void addEnum( JDomEnum jDomEnum ) {\n" );
        tf.append( "        String[] path = jDomEnum.getPath();\n" );
        tf.append( "        String enumParentName = path[path.length - 1];\n" );
        tf.append( "        List<JDomEnum> enums = ENUMS.get( enumParentName );\n" );
        tf.append( "        if( enums == null ) {\n" );
        tf.append( "            enums = new ArrayList<JDomEnum>();\n" );
        tf.append( "            ENUMS.put( enumParentName, enums );\n" );
        tf.append( "        }\n" );
        tf.append( "        enums.add( jDomEnum );\n" );
        tf.append( "    }\n" );
        tf.append(
            "    @Override\n" );
        tf.append(
            "    protected void doTransform( Element element, OperationStatus status ) throws InvalidOperationException {\n" );
        // The review note is emitted only when REMOVED_TAGS will be non-empty; the
        // removeElementsCompletely call after it is emitted in either case.
        if (!removedTags.isEmpty()) {
            tf.append(
                "        // TODO: review this! this is usually not the desired behavior!\n" );
        }
        tf.append(
            "        removeElementsCompletely( element, REMOVED_TAGS );\n\n" );
        tf.append( "        // renaming elements\n" );
        tf.append( "        for( String oldTag : RENAMED_TAGS.getKeys() ) {\n" );
        tf.append( "            if( matchesName( element, oldTag, false ) ) {\n" );
        tf.append( "                String newTag = getTagName( RENAMED_TAGS.getValue( oldTag ) );\n" );
        tf.append( "                element.setName( newTag );\n" );
        tf.append( "            }\n" );
        tf.append( "        }\n\n" );
        tf.append( "        handleEnums( element, true, status );\n" );

        tf.append( "    }\n\n" );
        tf.append(
            "    @Override\n" );
        tf.append(
            "    protected void doReverseTransform( Element element, OperationStatus status ) throws InvalidOperationException {\n" );
        // The reverse direction mirrors the forward one: it removes the tags added in the newer
        // schema, maps renames from new names back to old, and runs handleEnums with transform set
        // to false.
        tf.append( "        removeElementsCompletely( element, ADDED_TAGS );\n\n" );
        tf.append( "        // renaming elements\n" );
        tf.append( "        for( String newTag : RENAMED_TAGS.getValues() ) {\n" );
        tf.append( "            if( matchesName( element, newTag, false ) ) {\n" );
        tf.append( "                String oldTag = getTagName( RENAMED_TAGS.getKey( newTag ) );\n" );
        tf.append( "                element.setName( oldTag );\n" );
        tf.append( "            }\n" );
        tf.append( "        }\n\n" );
        tf.append( "        handleEnums( element, false, status );\n" );
        tf.append( "    }\n\n" );
        tf.append(
            "    @Override\n" );
        tf.append(
            "    protected AscTransformerInfo getTransformerInfo() {\n" );
        tf.append(
            "        return m_transformerInfo;\n" );
        tf.append(
            "    }\n\n" );

        tf.append( "    /**\n" );
        tf.append( "     * @param transform true if called from {@link #doTransform(Element, OperationStatus)}, false if called from\n" );
        tf.append( "     *        {@link #doReverseTransform(Element, OperationStatus)}\n" );
        tf.append( "     */\n" );
        tf.append(
            "    private void handleEnums( Element element, boolean transform, OperationStatus status ) {\n" );
        tf.append(
            "            List<JDomEnum> list = ENUMS.get( element.getName() );\n" );
        tf.append(
            "            if( list == null ) return;\n" );
        tf.append(
            "    \n" );
        tf.append(
            "            for( JDomEnum inum : list ) {\n" );
        tf.append(
             "            if( inum.isPartOfElement( element ) ) {\n" );
        tf.append(
            "                String enumValue = element.getTextNormalize();\n" );
        tf.append(
            "                if( transform ) {\n" );
        tf.append(
            "                    if( inum.getOldName() != null && inum.getOldName().equals( enumValue ) ) {\n" );
        tf.append(
            "                        String newName = inum.getNewName();\n" );
        tf.append( "                        if( inum.addWarning() && newName == null ) {\n" );
        tf.append( "                            status.addStatus( SysdImporterOperationStatus.INVALID_ENUM_VALUE( inum.getOldName(), element.toString(), \"" + lastVersion + "\" ) );\n" );
        tf.append(
            "                        } else {\n" +
            "                            element.setText( newName );\n" +
            "                        }\n" );
        tf.append(
            "                    }\n" );
        tf.append(
            "                } else {\n" +
            "                    if( inum.getNewName() != null && inum.getNewName().equals( enumValue ) ) {\n" +
            "                        String oldName = inum.getOldName();\n" );
        tf.append( "                        if( inum.addWarning() && oldName == null ) {\n" );
        tf.append( "                            status.addStatus( SysdImporterOperationStatus.INVALID_ENUM_VALUE( inum.getNewName(), element.toString(), \"" + asrVersion + "\" ) );\n" );
        tf.append( "                        } else {\n" +
            "                            element.setText( oldName );\n" );
        tf.append( "                        }\n" );
        tf.append( "                    }\n" );
        tf.append( "                }\n" );
        tf.append( "            }\n" );
        tf.append( "        }\n" );
        tf.append( "    }\n" );
        tf.append( "\n" );
        tf.append( "    @Override\n" );
        tf.append( "    protected boolean isSetNamespaceRequired() {\n" );
        tf.append( "        return false;\n" );
        tf.append( "    }\n" );
        tf.append( "}\n" );
        
        // Printed to standard error, which keeps the class text on a separate stream from the
        // statistics on standard output.
        System.err.println( tf.toString() );
        
    }

    private void addIgnoreTag(String ignoreTag) {
		m_ignoredTags.add(ignoreTag);
	}
	
	/**
	 * Starts the walk from the two roots given to the constructor; the results accumulate in the
	 * instance fields.
	 */
	private void diff() {
		diff(m_source, m_target);
	}
	
	/**
	 * Compares one source entry with its target counterpart and recurses through diffChildren and
	 * diffParentTypes. A null on one side only prints a message on standard error and is not added
	 * to the added or removed sets; diffChildren fills those sets.
	 */
	private void diff(RichElement xsd1, RichElement xsd2) {
		if( xsd1 == null && xsd2 != null ) {
			System.err.println("New Element: "+ xsd2.toString());
			return;
		}

		if( xsd1 != null && xsd2 == null ) {
			System.err.println("Element removed: "+ xsd1.toString());
			return;
		}

		// Both sides are recorded. A pair is skipped only when both sides were recorded before.
		// This stops endless recursion through shared types and parent-type chains.
		boolean known1 = !m_alreadydiffed.add(xsd1);
		boolean known2 = !m_alreadydiffed.add(xsd2);
		boolean alreadyDiffed = known1 && known2;

		// The ignore list is checked only against the source entry's name, and only after both
		// sides have been recorded in m_alreadydiffed.
		if( xsd1 == null || alreadyDiffed || m_ignoredTags.contains(xsd1.getSimpleName()) )
			return;

		// Each check below prints its own findings. diffChildren and diffParentTypes call back
		// into diff, so the walk is depth-first.
		diffLimits(xsd1, xsd2);
		diffRestrictions(xsd1, xsd2);
		diffMixed(xsd1, xsd2);
		diffChildren(xsd1, xsd2);
		diffParentTypes(xsd1, xsd2);
	}

	/**
	 * Compares the base types the two entries extend. A base type present on only one side is
	 * printed and not descended into; when neither side has one, diff(null, null) returns at once.
	 */
	private void diffParentTypes(RichElement xsd1, RichElement xsd2) {
		RichElement parentType1 = xsd1.getParentType();
		RichElement parentType2 = xsd2.getParentType();

		if( parentType1 == null && parentType2 != null ) {
			System.out.println("parent type added to "+xsd2.getSimpleName()+":"+ parentType2);
            return;
		}

		if( parentType1 != null && parentType2 == null ) {
			System.out.println("parent type removed from "+xsd1.getSimpleName()+":"+ parentType1);
            return;
		}

		diff(parentType1, parentType2);
	}

	
	
	/**
	 * Matches children in two passes. For each source child, the target and then each of its
	 * parent types in turn are searched for a child with an equal simple name (two null names also
	 * match) and the same TYPE. The first match is diffed recursively and the rest of the search
	 * is dropped.
	 */
	private void diffChildren(RichElement xsd1, RichElement xsd2) {

		l1: for (RichElement xsd1Child : xsd1.getChildren(true)) {
			if(m_ignoredTags.contains(xsd1Child.getSimpleName()))
				continue;

			String xsd1ChildName = xsd1Child.getSimpleName();
			for (RichElement elementToCheck = xsd2; elementToCheck != null ; elementToCheck = elementToCheck.getParentType()) {
				for (RichElement xsd2Child : elementToCheck.getChildren(true)) {
					String xsd2ChildName = xsd2Child.getSimpleName();

					if( xsd1ChildName == null && xsd2ChildName == null || xsd1ChildName != null && xsd1ChildName.equals(xsd2ChildName)) {

						// When the names match but the TYPE differs, the search goes on, so the
						// child is reported as removed unless another match is found.
						if( xsd1Child.getType() == xsd2Child.getType()) {
							diff(xsd1Child, xsd2Child);
							continue l1;
						}
					}
				}
			}
			// Reached only when no level of the target's type chain had a match; for example, a
			// source child of TYPE ATTRIBUTE whose target namesake is an ELEMENT lands here.
			m_removed.add(xsd1Child);
		}

		// The added pass looks only at xsd1's own children, not its parent types, and needs the
		// same TYPE. A child that the removal pass matched through a parent type can still end up
		// here as added.
		l2: for (RichElement xsd2Child : xsd2.getChildren(true)) {
			String xsd2ChildName = xsd2Child.getSimpleName();

			for (RichElement xsd1Child : xsd1.getChildren(true)) {
				String xsd1ChildName = xsd1Child.getSimpleName();
				
				if( (xsd1ChildName == null && xsd2ChildName == null || xsd2ChildName != null && xsd2ChildName.equals(xsd1ChildName)) && xsd1Child.getType() == xsd2Child.getType())
					continue l2;
			}
			
			if(isMandatory(xsd2Child))
				m_addedMandatory.add(xsd2Child);
			else
			    m_addedOptional.add(xsd2Child);
		}
	}

	/**
	 * Decides whether an added child has to appear: an attribute when use is "required", an
	 * element when getMin is above zero, and a group when any child is mandatory by this same test
	 * applied recursively. Every other TYPE counts as optional.
	 */
	private boolean isMandatory(RichElement element) {
		RichElement.TYPE type = element.getType();
		if( type == RichElement.TYPE.ATTRIBUTE ) {
			String use = element.getElement().getAttributeValue("use");
			return "required".equals(use);
		}
		if( type == RichElement.TYPE.ELEMENT ) {
			// As in getMin, an element with no minOccurs counts as mandatory (the XSD default is 1).
			return getMin(element) > 0;
		}
		
		if( element.isGroup() ) {
			for (RichElement child : element.getChildren(false)) {
				if(isMandatory(child))
					return true;
			}
		}
		
		return false;
	}

	/**
	 * Only TYPE entries are checked. A missing mixed attribute counts as false, so adding an
	 * explicit mixed="false" is not reported.
	 */
	private void diffMixed(RichElement xsd1, RichElement xsd2) {
		if( xsd1.getType() != RichElement.TYPE.TYPE )
			return;
		
		boolean mixed1 = "true".equals( xsd1.getElement().getAttributeValue("mixed") );
		boolean mixed2 = "true".equals( xsd2.getElement().getAttributeValue("mixed") );
		
		if( mixed1 != mixed2 ) {
			System.out.println( "changed \"mixed\":"+xsd1.getSimpleName() + " " + mixed1 + " to " + mixed2 );
		}
	}

	/**
	 * Reports a pair whose allowed range narrowed. For example, minOccurs 0 with maxOccurs
	 * unbounded becoming minOccurs 1 gives min1 0 < min2 1 and prints "0-2147483647 now:
	 * 1-2147483647"; a widening such as maxOccurs 1 to 5 prints nothing.
	 */
	private void diffLimits(RichElement xsd1, RichElement xsd2) {
		int min1 = getMin(xsd1);
		int min2 = getMin(xsd2);

		int max1 = getMax(xsd1);
		int max2 = getMax(xsd2);

		//NOTE: raising max! or lowering min is always okay!
		if(min1 < min2 || max1 > max2) {
			System.out.println( "min/max occurs changed: " + xsd1.getParent().getSimpleName() + "/" + xsd1.getSimpleName() + " " + min1+"-"+max1 + " now: " + min2 + "-"+ max2 );
		}
	}

	/**
	 * Lower bound used by diffLimits and isMandatory. An ELEMENT or CHOICE without minOccurs takes
	 * its parent's bound when that parent is a CHOICE, recursively, so an element with no
	 * minOccurs inside a choice with minOccurs="0" yields 0; other types yield 1. A non-numeric
	 * minOccurs makes Integer.parseInt throw NumberFormatException.
	 */
	public static int getMin(RichElement element) {
	    RichElement.TYPE type = element.getType();
	    
		if( type == RichElement.TYPE.ATTRIBUTE ) {
			String min = element.getElement().getAttributeValue("use");
			// Only "required" gives 1, as in isMandatory. "optional", "prohibited" and a missing
			// "use" give 0.
			if ("required".equals(min))
				return 1;
			else
				return 0;
		}
		else if( type == RichElement.TYPE.ELEMENT || type == RichElement.TYPE.CHOICE ) {
			String min = element.getElement().getAttributeValue("minOccurs");
			if( min == null ) {
				RichElement parent = element.getParent();
				if( parent != null && parent.getType() == RichElement.TYPE.CHOICE ) {
					return getMin(parent);
				}
				else
					return 1;
			}
			return Integer.parseInt(min);
		}
		else
			return 1;
	}

	/**
	 * Upper bound counterpart of getMin. "unbounded" maps to Integer.MAX_VALUE, and an absent
	 * maxOccurs is inherited from a CHOICE parent or else defaults to 1. Types other than ELEMENT
	 * and CHOICE, attributes included, give 1.
	 */
	public static int getMax(RichElement element) {
		if( element.getType() == RichElement.TYPE.ELEMENT || element.getType() == RichElement.TYPE.CHOICE) {
			String max = element.getElement().getAttributeValue("maxOccurs");
			if( max == null ) {
                RichElement parent = element.getParent();
                
                if( parent != null && parent.getType() == RichElement.TYPE.CHOICE ) {
                    return getMax(parent);
                }
                else
				    return 1;
			}
			
			if(max == null || "unbounded".equals(max))
				return Integer.MAX_VALUE;
				
			return Integer.parseInt(max);
		}
		else
			return 1;
	}

	/**
	 * Compares simple-type restrictions and collects the enumeration differences. Entries whose
	 * parent is the ROOT are skipped entirely, enumerations included.
	 */
	private void diffRestrictions(RichElement xsd1, RichElement xsd2) {
		if( xsd1.getParent().getType() == RichElement.TYPE.ROOT ) {
			return;
		}

		Restriction rest1 = xsd1.getRestriction();
		Restriction rest2 = xsd2.getRestriction();

		if( rest1 == null && rest2 == null ) {
			return;
		}
		else if( rest1 == null ) {
			System.out.println("restriction added: "+xsd1.getSimpleName() + " " + rest2.toString() );
		}
		else if( rest2 == null ) {
			System.out.println("restriction removed: "+xsd1.getSimpleName()+" " + rest1.toString());
		}
		else {
			// Type, max length and patterns are compared here; enumerations are left to the set
			// difference below.
			if( rest1.getType() != rest2.getType() || rest1.getMaxLength() != rest2.getMaxLength() || !rest1.getPatterns().equals(rest2.getPatterns()) ) {
				System.out.println( "restriction changed: "+xsd1.getParent().getSimpleName() + "/" + xsd1.getSimpleName() +" "+ rest1.toString() + " to " + rest2.toString() );
			}
		}
		
		// The presence and change messages above are still printed for names on this list; only
		// the enumeration bookkeeping is skipped.
		if( IGNORED_RESTRICTION_DIFFS.contains( xsd1.getSimpleName() ) )
		    return;
		
        Set<String> addedEnums = new TreeSet<String>();
        Set<String> removedEnums = new TreeSet<String>();
        // A side without a restriction contributes an empty set, so when a restriction with
        // enumerations is added, all of its values are reported as added.
        Set<String> enums1 = Collections.emptySet();
        if (rest1 != null) {
            enums1 = rest1.getEnumerations();
        }
        Set<String> enums2 = Collections.emptySet();
        if (rest2 != null) {            
            enums2 = rest2.getEnumerations();
        }
        // Set differences in both directions; for example, source {A, B} and target {B, C} give
        // removed {A} and added {C}. The TreeSets keep each list sorted.
        for (String enum1 : enums1) {
            if (!enums2.contains( enum1 )) {
                removedEnums.add( enum1 );
            }
        }
        for (String enum2 : enums2) {
            if (!enums1.contains(enum2)) {
                addedEnums.add( enum2 );
            }
        }
        // The key pairs the entry's name with its nearest ancestor that has a simple name. For
        // example, an entry B whose parent has no name and whose grandparent is A gets "A/B".
        RichElement nextParentWithName = getNextParentWithName( xsd1 );
        if (addedEnums.size() > 0) {
            String pathToEnum = nextParentWithName.getSimpleName() + "/" + xsd1.getSimpleName();
            m_addedEnums.put( pathToEnum, addedEnums );
            
            System.out.println( "enums added: " + pathToEnum + ": " + addedEnums.toString() );
        }
        if (removedEnums.size() > 0) {
            String pathToEnum = nextParentWithName.getSimpleName() + "/" + xsd1.getSimpleName();
            m_removedEnums.put( pathToEnum, removedEnums );

            System.out.println( "enums removed: " + pathToEnum + ": " + removedEnums.toString() );
        }
	}


	/**
	 * Walks up the parent chain, skipping ancestors whose simple name is null, and returns the
	 * first named one, or null once the top is passed.
	 */
	private RichElement getNextParentWithName( RichElement element ) {
        RichElement parent = element.getParent();
        if (parent == null ) 
            return null;
        
        if (parent.getSimpleName() != null)
            return parent;
        return getNextParentWithName( parent );
    }


    /**
     * Prints the collected additions and removals. Each removed name is first tested against the
     * whole target tree. If every occurrence there is accounted for, the name is printed once and
     * later removed entries with that name are skipped; otherwise each entry is printed with its
     * parent's name.
     */
    private void printStatistic() {
		for (RichElement added : m_addedMandatory) {
		    System.out.println( "added mandatory: " + getNextParentWithName(added).getSimpleName() + "#" + added.getSimpleName() );
		}

		for (RichElement added : m_addedOptional) {
            RichElement parent = getNextParentWithName(added);
            System.out.println( "added optional: " + ( parent != null ? parent.getSimpleName() : "-" ) + "#" + added.getSimpleName() );
        }

		Set<String> completelyRemovedElements = new HashSet<String>();
		for( RichElement element : m_removed ) {
		    String name = element.getSimpleName();
		    if( completelyRemovedElements.contains( name ) )
		        continue;
		    
		    // A fresh visited set is passed for each name, so the searches for different names do
		    // not affect each other.
		    if (areAllElementsWithSameNameRemoved(m_target, name, new HashSet<RichElement>())) {
		        completelyRemovedElements.add( name );
		        System.out.println( "removed: " + name + " (all elements with that name)" );
		    }
		    else {
		        // The "#" separator is added only when the direct parent has a name; no walk to a
		        // named ancestor happens here.
		        String parent = element.getParent().getSimpleName() != null?element.getParent().getSimpleName() + "#":"";
                System.out.println( "removed: " + parent + element.toString() );
		    }
		}
     }

    /**
     * Depth-first search of root, its children and its parent types for an entry that carries
     * simpleName and is not in m_removed; it returns false as soon as one is found. Null, already
     * visited, removed and ignored entries yield true, so the caller moves on instead of stopping.
     */
    private boolean areAllElementsWithSameNameRemoved( RichElement root, String simpleName, Set<RichElement> alreadyParsed ) {
        if( root == null )
            return true;
        // Visited entries count as true, so a cycle through shared types ends without deciding the
        // answer.
        if (!alreadyParsed.add( root ) )
            return true;
        if( m_removed.contains(root) )
            return true;
        if(m_ignoredTags.contains(root.getSimpleName()))
            return true;
        
        for( RichElement child : root.getChildren(true) ) {
            String childSimpleName = child.getSimpleName();
            if(m_ignoredTags.contains( childSimpleName ) )
                continue;
            
            // For a removed child, only its parent type is searched, not its own children.
            if( m_removed.contains( child ) ) {
                if( !areAllElementsWithSameNameRemoved(child.getParentType(), simpleName, alreadyParsed) ) {
                    return false;
                }
                continue;
            }
            if ((simpleName == null ? childSimpleName == null : simpleName.equals( childSimpleName )) && !m_removed.contains( child ) ) {
                return false;
            }
            if( !areAllElementsWithSameNameRemoved( child, simpleName, alreadyParsed ) )
                return false;
        }
        
        // Base types are searched last, after all children of root.
        if (!areAllElementsWithSameNameRemoved( root.getParentType(), simpleName, alreadyParsed ))
            return false;
        return true;
    }


    public static RichElement parseXSD( String fileName ) throws Exception {
	    return parseXSD( new File( fileName ) );
	}


    /**
     * Checks that the file exists and is readable before parsing, so a bad path yields a
     * RuntimeException that names its absolute path.
     */
    public static RichElement parseXSD( File xsd ) throws Exception {
        if( !xsd.exists() || !xsd.canRead() ) {
            throw new RuntimeException( "Cannot read file " + xsd.getAbsolutePath() );
        }

        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        Document doc = builder.build( xsd );
        Element root = doc.getRootElement();
        // The whole document root is wrapped here; getAutosarRoot is still needed to reach the
        // AUTOSAR type that diff starts from.
        RichElement autosarRoot = new RichElement( root );
        return autosarRoot;
    }




    /**
     * gets the AUTOSAR type element among the children of the given element
     * @param root root element or parent of the autosar root element
     * @return the autosar root element
     */
    public static RichElement getAutosarRoot( RichElement root ) {
        // Only direct children are searched, and the first one named AUTOSAR with TYPE TYPE is
        // returned. An AUTOSAR entry of any other TYPE is passed over, and null is returned when
        // none matches.
        for( RichElement child : root.getChildren( false ) ) {
            if (   "AUTOSAR".equals( child.getSimpleName() )
                && child.getType() == RichElement.TYPE.TYPE ) {
                return child;
            }
        }
        return null;
    }
}
