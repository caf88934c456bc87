/*
 * Builds a sample XML instance document from an XSD file and writes it pretty-printed. run parses
 * the schema through XSDDiffer and walks it recursively from the root element it returns. At each
 * element, createElementStructure adds attributes, then either placeholder text or child elements.
 * Choices are resolved through chooseFromChoice and a write-again mechanism. Reference elements
 * stay empty until fillReferences gives them short-name paths and DEST values, so it must run
 * after the whole tree is built. All recursion state lives in instance fields: the write stack,
 * write counts and choice history.
 */
package lorlara.tresos.lib2.util.xsd;

import lorlara.tresos.lib2.util.Restriction;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XSDToXML {
	
	private static final int MAX_DUPLICATES = 500;
	private static final String ATTR_DEST = "DEST";
	private static final String VARIATION_DOC1 = "This element was generated/modified due to an atpVariation stereotype.";
	private static final String VARIATION_DOC2 = "This property was modified due to atpVariation (DirectedAssociationPattern).";
	private static final String VARIANT_HINT = "The upper multiplicity of this role has been increased to * due to resolving an atpVariation stereotype.";
	private static final String VARIANT_HINT_PREVIOUS_VALUE_ONE = "The previous value was 1.";
	/**
	 * Sentinel value returned by value lookups to say that the enclosing element must not be added
	 * to the output.
	 */
	private final static String SKIP_PARENT = "skipParent";
	/**
	 * Fixed seed, so the placeholder strings are the same on every run with the same schema and
	 * settings.
	 */
	private final static Random RANDOM = new Random(0);
	private final static String TAG_SHORT_NAME = "SHORT-NAME";
	private final static String TAG_VARIATION_POINT = "VARIATION-POINT";
	/**
	 * Per choice, the children already chosen, each paired with a copy of the write stack at the
	 * time of choosing.
	 */
	private Map<RichElement, List<WriteStack>> m_alreadyWritten = new HashMap<>();
	private Set<String> m_ignoredTags = new HashSet<>();
	private Set<String> m_ignoredEndings = new HashSet<>();
	private final File m_xsd;
	/**
	 * Ignored entries that were actually met; run reports the rest as never occurring.
	 */
	private Set<String> m_removedTags = new HashSet<>();
	private Set<String> m_uniqueStrings = new HashSet<>();
	/**
	 * Reference elements whose text is still empty, mapped to the DEST value computed for them.
	 */
	private Map<Element, String> m_openReferences = new HashMap<Element, String>();
	/**
	 * Elements that have a SHORT-NAME, listed under every type or group name a reference DEST may
	 * use for them.
	 */
	private Map<String, List<Element>> m_referenceTargets = new HashMap<String, List<Element>>();
	private Map<Element, String> m_destValues = new HashMap<Element, String>();
	/**
	 * Elements that triggerWriteAgain marked to be written once more by the loop in
	 * createElementStructure.
	 */
	private Set<RichElement> m_writeAgain = new HashSet<RichElement>();
	/**
	 * Schema elements currently being written, from the root down to the current element; it is
	 * used for cycle detection.
	 */
	private Stack<RichElement> m_currentWriteStack = new Stack<>();
	private Namespace m_namespace;
	/**
	 * How many times each schema element was added to the output.
	 */
	private Map<RichElement, Integer> m_count = new HashMap<>();
	private String m_schemaLocation;
	
	
	/**
	 * Entries starting with "-" are name suffixes; a name must end with the whole entry, dash
	 * included. All other entries are matched as exact names or XPaths. They are also matched as
	 * enumeration values, and as attribute names when written as "a:"+name.
	 */
	public XSDToXML(File xsdFile, String schemaLocation, Collection<String> ignoredTags) {
		m_xsd = xsdFile;
		m_schemaLocation = schemaLocation;
		for(String ignoredTag : ignoredTags) {
			if(ignoredTag.startsWith("-")) {
				m_ignoredEndings.add(ignoredTag);
			}else {
				m_ignoredTags.add(ignoredTag);
			}
		}
	}

	public void run(File outputFile) throws Exception {
		
		RichElement rootElement = XSDDiffer.getAutosarRoot(XSDDiffer.parseXSD(m_xsd));
		Element root = new Element(rootElement.getSimpleName());
		// The namespace comes from the targetNamespace attribute of the root's parent element;
		// every generated element is created in it.
		Attribute nameSpaceAttr = rootElement.getParent().getElement().getAttribute("targetNamespace");
		m_namespace = Namespace.getNamespace(nameSpaceAttr.getValue());
		root.setNamespace(m_namespace);
		
		Namespace XSI = Namespace.getNamespace( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );
		root.addNamespaceDeclaration( XSI );
		root.setAttribute("schemaLocation", m_schemaLocation, XSI);
		
		Document doc = new Document(root);
		
		createElementStructure(rootElement, root);
		
		// Must follow createElementStructure, because the reference targets are only registered
		// while the tree is built.
		fillReferences();
		
		XMLOutputter outputter = new XMLOutputter();
		Format format = Format.getPrettyFormat();
		outputter.setFormat(format);
		FileWriter writer = new FileWriter(outputFile, false);
		try {
			outputter.output(doc, writer);
		}finally {
			writer.close();
		}
		
		// Whatever is left after this removal was configured as ignored but never matched anything
		// in the schema.
		m_ignoredTags.removeAll(m_removedTags);
		
		for(String ignored : m_ignoredTags) {
			System.err.println("Tag ignored but not occured: "+ignored);
		}
		System.out.println("Finished writing " + outputFile.getAbsolutePath());
	}

	/**
	 * For each pending reference, picks a registered target for its DEST value by position. The
	 * n-th sibling with the same name takes the n-th target, and falls back to the first target
	 * when the list is shorter. For example, the third X-REF sibling (index 2) facing two targets
	 * gets targets.get(0). The reference text becomes the target's short-name path, and its DEST
	 * attribute is taken from the target's stored type name.
	 */
	private void fillReferences() {
		for(Element reference : m_openReferences.keySet()) {
			String destValue = m_openReferences.get(reference);
			
			List<Element> targets = m_referenceTargets.get(destValue);
			List<?> children = reference.getParentElement().getChildren(reference.getName(), reference.getNamespace());
			int indexOf = children.indexOf(reference);
			Element target = null;
			if(targets != null) {
				if(targets.size() > indexOf) {
					target = targets.get(indexOf);
				}else {
					target = targets.get(0);
				}
			}
			String shortNamePath = target != null ? getShortNamePath(target, true) : null;
			if(shortNamePath == null)
			System.err.println("Could not find reference target for DEST "+destValue+" sn: "+getShortNamePath(reference, false));
			reference.addContent(shortNamePath);
			String destTarget = m_destValues.get(target);
			if(destTarget != null) {
				reference.setAttribute(ATTR_DEST, destTarget);
			}
		}
	}

	/**
	 * Returns whether the filled element should be attached by the caller. The stack push here and
	 * the pop in finally must pair up on every path, including the early returns.
	 */
	private boolean createElementStructure(RichElement rElement, Element element) throws Exception {
		// Stops a cycle when the same parent-to-child step already appears somewhere lower in the
		// stack.
		if(!m_currentWriteStack.isEmpty() && isAlreadyInWriteStack(m_currentWriteStack.lastElement(), rElement)) {
			return false;
		}
		m_currentWriteStack.push(rElement);
		
		try {
		
			if(!createXMLAttributes(rElement, element)) {
				return false;
			}
			
			if(rElement.isMixed()) {
				String value = getValidValue(rElement, element);
				if(SKIP_PARENT.equals(value)) {
					return false;
				}
				element.addContent(value);
			}else {
		
				List<RichElement> children = getChildren(rElement);
				
				for(RichElement child : children) {
					// An optional child whose write counter exceeds 500 is skipped, which bounds
					// how often repeating structures grow.
					if(XSDDiffer.getMin(child) <= 0 && child.getWriteCounter() > 500) {
						continue;
					}
					boolean writtenOnce = false;
					boolean writeASecondTime = false;
					// After the first write, a child with unbounded max, or one inside an
					// unbounded choice, gets a second pass. Further passes happen only while
					// triggerWriteAgain keeps marking this child in m_writeAgain.
					do {
						Element xmlChild = child.createElement(m_namespace);
						
						boolean addElement = createElementStructure(child, xmlChild);
						if(addElement) {
							element.addContent(xmlChild);
							addToReferenceTargets(child, xmlChild);		
							increaseWriteCounter(child);
						}		
						writeASecondTime = m_writeAgain.remove(child);
						if(writtenOnce == false && canWriteAgain(child)) {
							writeASecondTime = true;
						}
						writtenOnce = true;
					} while(writeASecondTime);
				}
			}
			
			// Required elements are kept even when empty. References are kept too, since
			// fillReferences adds their text later. Any other element is dropped unless it has
			// text, attributes or children.
			if(XSDDiffer.getMin(rElement) > 0) {
				return true;
			}
			
			if(isReference(rElement)) {
				return true;
			}
			
			boolean isEmpty = element.getValue().trim().isEmpty() && element.getAttributes().isEmpty() && element.getChildren().isEmpty();
			
			return !isEmpty;
		}finally {
			RichElement pop = m_currentWriteStack.pop();
			// The top of the stack must be the element pushed by this call; anything else means
			// the push and pop pairing is broken.
			if(pop != rElement) {
				throw new IllegalStateException();
			}
		}
	}
	
	/**
	 * Scans adjacent stack pairs, looking for an entry equal to child directly above an entry
	 * equal to parent.
	 */
	private boolean isAlreadyInWriteStack(RichElement parent, RichElement child) {
		for( int i = 1; i<m_currentWriteStack.size(); i++) {
			if(m_currentWriteStack.get(i) == child && m_currentWriteStack.get(i-1) == parent) {
				return true;
			}
		}
		return false;
	}


	private void increaseWriteCounter(RichElement element) {
		Integer count = m_count.get(element);
		if(count == null) {
			count = 0;
		}
		count++;
		m_count.put(element, count);
	}


	/**
	 * Decides whether the do-while in createElementStructure gives a child a second pass.
	 * Variations whose previous max was 1 never repeat. An unbounded element always repeats. A
	 * bounded one repeats only when its direct parent is a choice with unbounded max.
	 */
	private boolean canWriteAgain(RichElement element) {
		if(isVariationWithPreviousMax1(element, m_currentWriteStack.lastElement())) {
			return false;
		}
		if(getMax(element, m_currentWriteStack.lastElement()) != Integer.MAX_VALUE) {
			RichElement parent = element.getParent();
			if(parent == null) {
				return false;
			}
			if(parent.getType() != RichElement.TYPE.CHOICE) {
				return false;
			}
			boolean isMaxUnlimited = getMax(parent, m_currentWriteStack.lastElement()) == Integer.MAX_VALUE;
			if(!isMaxUnlimited) {
				return false;
			}
		}
		return true;
	}


	/**
	 * A choice is judged by the annotation of its owning element. For any other element, the check
	 * looks for a VARIATION-POINT child in its type hierarchy, descending into groups, and then
	 * reads the owning element's annotation.
	 */
	private boolean isVariationWithPreviousMax1(RichElement element, RichElement parent) {
		if(element.getType() == RichElement.TYPE.CHOICE) {
			return hasVariationHintWithPreviousMaxOccursOne(parent);
		}
		for(RichElement type : getParentAndSubTypes(element)) {
			for(RichElement child : type.getChildren()) {
				if(child.isGroup()) {			
					if(isVariationWithPreviousMax1(child, parent)) {
						return true;
					}
				}else {				
					if(TAG_VARIATION_POINT.equals(child.getSimpleName())) {
						if(hasVariationHintWithPreviousMaxOccursOne(parent)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}


	/**
	 * The generic variation notes count as a match on their own. The multiplicity-raised hint
	 * counts only if the same documentation text also says the previous value was 1. Other
	 * documentation entries are skipped and the search goes on.
	 */
	private boolean hasVariationHintWithPreviousMaxOccursOne(RichElement element) {
		for(Object annotation : element.getElement().getContent()) {
			if(annotation instanceof Element) {
				if("annotation".equals(((Element)annotation).getName())) {
					for(Object docu : ((Element)annotation).getContent()) {
						if(docu instanceof Element) {
							if("documentation".equals(((Element)docu).getName())) {
								String text = ((Element)docu).getText();
								if(text.contains(VARIATION_DOC1) || text.contains(VARIATION_DOC2)) {
									return true;
								}
								if(text.contains(VARIANT_HINT)) {
									return text.contains(VARIANT_HINT_PREVIOUS_VALUE_ONE);
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only elements with a SHORT-NAME child can be reference targets, since fillReferences needs a
	 * short-name path for them. The stored DEST value is the simple name of the element's parent
	 * type.
	 */
	private void addToReferenceTargets(RichElement rElement, Element element) {
		if(getShortName(element) == null) {
			return;
		}
		for(String destType : getDestTypes(rElement)) {
			List<Element> targets = m_referenceTargets.get(destType);
			if(targets == null) {
				targets = new ArrayList<Element>();
				m_referenceTargets.put(destType, targets);
			}
			targets.add(element);
		}
		String destValue = rElement.getParentType().getSimpleName();
		m_destValues.put(element, destValue);
	}

	/**
	 * Collects the element's own name and the names of its direct GROUP children, then repeats
	 * this for each parent type up the chain.
	 */
	private Set<String> getDestTypes(RichElement element) {
		Set<String> destTypes = new HashSet<>();
		while(element != null) {
			String xmlTagName = element.getSimpleName();
			if(xmlTagName != null) {
				destTypes.add(xmlTagName);
			}
			for(RichElement group : element.getChildren()) {
				if(RichElement.TYPE.GROUP == group.getType()) {
					destTypes.add(group.getSimpleName());
				}
			}
			element = element.getParentType();
		}
		return destTypes;
	}

	/**
	 * Joins the SHORT-NAME texts of the element and its ancestors from the root down. For example,
	 * element "B" under ancestor "A" gives "/A/B", and ancestors without a short name are left
	 * out. With validOnly set, the element itself must have a short name.
	 */
	private String getShortNamePath(Element element, boolean validOnly) {
		if(validOnly && getShortName(element) == null) {
			return null;
		}
		String path = "";
		while(element != null) {
			String shortName = getShortName(element);
			if(shortName != null) {
				path = "/"+shortName+path;
			}
			element = element.getParentElement();
		}
		if(path.isEmpty()) {
			return null;
		}
		return path;
	}

	private String getShortName(Element element) {
		Iterator<?> children = element.getChildren().iterator();
		while(children.hasNext()) {
			Object obj = children.next();
			if(!(obj instanceof Element)) {
				continue;
			}
			Element child = (Element)obj;
			if(TAG_SHORT_NAME.equals(child.getName())) {
				return child.getText();
			}
		}
		return null;
	}

	/**
	 * Order of choice: a fixed value per known type name, then the restriction (except for
	 * SHORT-NAME), then a fresh random 5-letter string. Attributes are treated as STRING, built-in
	 * xsd types by their upper-cased local name.
	 */
	private String getValidValue(RichElement mixedElementOrAttribute, Element element) throws Exception {
		// Attributes always count as STRING. Elements use their parent type's simple name, or the
		// built-in xsd type when they have no parent type.
		String type;
		if(mixedElementOrAttribute.getType() == RichElement.TYPE.ATTRIBUTE) {
			type = "STRING";		
		}else {
			RichElement typeParent = mixedElementOrAttribute.getParentType();
			if(typeParent != null) {
				type = typeParent.getSimpleName();
			}else {
				// A built-in type has no parent type: "xsd:unsignedInt" is looked up as "UNSIGNEDINT".
				type = mixedElementOrAttribute.getElement().getAttributeValue(RichElement.ATTR_TYPE);
				type = type.substring(type.indexOf(':') + 1).toUpperCase();
			}
		}
		
		// Removes any ENUM-TABLE attribute already set on the element. An ENUM-TABLE set by
		// createXMLAttributes therefore disappears once a later value is computed for the same
		// element.
		handlingEnumTableattribute(element);
		
		if("BOOLEAN".equals(type) || "BOOLEAN-VALUE-VARIATION-POINT".equals(type)) {
			return "true";
		}else if("FLOAT".equals(type) || "DOUBLE".equals(type)) {
			return "42.1";
		}else if("LONG".equals(type) || 
				"INTEGER".equals(type) || 
				"INTEGER-VALUE-VARIATION-POINT".equals(type) || 
				"NUMERICAL-VALUE".equals(type) || 
				"NUMERICAL-VALUE-VARIATION-POINT".equals(type)||
				"POSITIVE-INTEGER".equals(type)||
				"POSITIVE-INTEGER-VALUE-VARIATION-POINT".equals(type)||
				"POSITIVE-UNLIMITED-INTEGER".equals(type)||
				"UNSIGNEDINT".equals(type)) {
			return "42";
		}else if("DATETIME".equals(type)) {
			return "2014-09-02T10:10:20Z";
		}else if("TIME-VALUE".equals(type)) {
			return "15.2";
		}else if("TIME-VALUE-VALUE-VARIATION-POINT".equals(type)) {
			return "23.4";
		}else if("DIAGNOSTIC-TEST-RESULT-UPDATE-ENUM-VALUE-VARIATION-POINT".equals(type)) {
			return "ALWAYS";
		}else if("DIAGNOSTIC-DEBOUNCE-BEHAVIOR-ENUM-VALUE-VARIATION-POINT".equals(type)) {
			return "RESET";
		}else if("DIAGNOSTIC-WWH-OBD-DTC-CLASS-ENUM-VALUE-VARIATION-POINT".equals(type)) {
			return "DEM-DTC-WWH-OBD-CLASS-B-1";
		}else if("DIAGNOSTIC-INDICATOR-TYPE-ENUM-VALUE-VARIATION-POINT".equals(type)) {
			return "WARNING";
		}
		
		Restriction restriction = mixedElementOrAttribute.getRestriction();
		String elementName = mixedElementOrAttribute.getSimpleName();
		// SHORT-NAME skips the restriction and always gets a unique random string, so the
		// short-name paths built later stay distinct.
		if(!TAG_SHORT_NAME.equals(elementName) && restriction != null) {
			if(restriction.isUnsignedInt()) {
				return "84";
			}
			String restrictedValue = getValidValueForRestriction(mixedElementOrAttribute, restriction);
			
			if(SKIP_PARENT.equals(restrictedValue)) {
				return SKIP_PARENT;
			}
			
			// References return empty text. Their DEST value is worked out here and kept in
			// m_openReferences until fillReferences fills in the path.
			if(isReference(mixedElementOrAttribute)) {
				RichElement dest = mixedElementOrAttribute.getChild(ATTR_DEST);
				// DEST may also be declared by the element's type or one of its base types.
				for(RichElement destHolder = mixedElementOrAttribute.getParentType(); dest == null && destHolder != null; destHolder = destHolder.getParentType()) {
					dest = destHolder.getChild(ATTR_DEST);
				}
				// Computed with a null element, so no open reference is recorded for the DEST node
				// itself and no attribute is touched.
				String destValue = getValidValue(dest, null);
				
				if(element != null) {
					m_openReferences.put(element, destValue);
				}
				return "";
			}

			if(restrictedValue != null) {
				return restrictedValue;
			}
		}
		
		return getUniqueString(5);
	}

	private void handlingEnumTableattribute(Element element) {
    // nothing to do without an element or without attributes
    if (element == null || element.getAttributes().isEmpty()) {
        return;
    }

    // find the attribute "ENUM-TABLE" in the attribute list
    List<Attribute> attrList = new CopyOnWriteArrayList<>(element.getAttributes());
    // Iterates over a copy, so removing the attribute from the element does not disturb the
    // iteration.
    Iterator<Attribute> iterator = attrList.iterator();
    while(iterator.hasNext()){
    	Attribute attr = iterator.next();
    	if("ENUM-TABLE".equals(attr.getName())) {
			element.removeAttribute( "ENUM-TABLE");
    	}
    }	
}

	private boolean isReference(RichElement element) {
		String elementName = element.getSimpleName();
		return elementName.endsWith("-REF") || elementName.endsWith("-TREF");
	}

	/**
	 * Returns the first enumeration that is not ignored. If every enumeration is ignored, they are
	 * all recorded as met and SKIP_PARENT is returned. Otherwise patterns are tried; with neither
	 * enumerations nor patterns the result is null, and the caller falls back to a random string.
	 */
	private String getValidValueForRestriction(RichElement element, Restriction restriction) throws Exception {
		
		Set<String> enumerations = restriction.getEnumerations();
		String enumFallback = null;
		for(String enumValue : enumerations) {
			if(!m_ignoredTags.contains(enumValue)) {
				return enumValue;
			}
			
			m_removedTags.add(enumValue);
			enumFallback = "ignored target : "+enumValue;
		}
		if(enumFallback != null) {
			return SKIP_PARENT;
		}
		Set<String> patterns = restriction.getPatterns();
		for(String pattern : patterns) {
			// The first candidate that fully matches a pattern and that the whole restriction
			// accepts (all patterns, maxLength) wins. If none does, the exception below asks for a
			// new candidate.
			Pattern regex = Pattern.compile(pattern);
			// candidate values, the first one matching the pattern is used
			for(String testValue : new String[] {
					"0A:0A:0A:0A:0A:FF",
					"%5.5d",
					"0abc:0abc:0abc:0abc:0abc:0abc:0abc:0abc",
					"STRING",
					"4.2.0",
					"2014-09-02T10:10:20Z",
					"0",
					"0x",
					"+19",
					"255.255.255.255",
					"FO R1.1.1",
					}) 
			{
				if(regex.matcher(testValue).matches() && restriction.isValid(testValue)) {
					return testValue;
				}
			}
		}
		
		if(!patterns.isEmpty()) {
			// Patterns exist but none of the fixed candidates satisfies them, so generation stops
			// here instead of writing invalid content.
			throw new Exception("Please configure a valid value for pattern: "+patterns.iterator().next());
		}
		
		return null;
	}
	
	/**
	 * Builds lowercase letters from the seeded generator. It retries recursively until it finds a
	 * string not handed out before; five letters give 26^5 = 11,881,376 possibilities.
	 */
	private String getUniqueString(int length) {
		StringBuilder result = new StringBuilder();
		for(int i=0; i<length; i++) {
			result.append((char) ('a' + RANDOM.nextInt(26)));
		}
		String uniqueString = result.toString();
		if(m_uniqueStrings.add(uniqueString)) {
			return uniqueString;
		}
		return getUniqueString(length);
	}

	/**
	 * Walks the element's parent-type chain; each step also checks the element's enclosing parents
	 * through isIgnoredElement.
	 */
	private boolean isIgnored(RichElement element) {
		while(element != null) {
			if(isIgnoredElement(element)) {
				return true;
			}
			element = element.getParentType();
		}
		return false;
	}
	
	private boolean isIgnoredElement(RichElement element) {
		while(element != null) {
			String simpleName = element.getSimpleName();
			if(simpleName != null) {
				for(String ending : m_ignoredEndings) {
					if(simpleName.endsWith(ending)) {
						return true;
					}
				}
				// Matched names and XPaths are recorded so that run does not report them as
				// unused.
				if(m_ignoredTags.contains(simpleName) || m_ignoredTags.contains(element.getXPath())) {
					if(m_ignoredTags.contains(simpleName)) {
						m_removedTags.add(simpleName);
					}
					if(m_ignoredTags.contains(element.getXPath())) {
						m_removedTags.add(element.getXPath());
					}
					return true;
				}
			}
			element = element.getParent();
		}
		return false;
	}

	private List<RichElement> getChildren(RichElement element) {
		List<RichElement> children = new ArrayList<RichElement>();
		for(RichElement parent : getParentAndSubTypes(element)) {
			children.addAll(resolveGroups(parent.getChildren(), m_currentWriteStack.lastElement()));
		}
		return children;
	}

	/**
	 * Order is nearest base type first, then further base types outward, then the element itself,
	 * then its subtypes. For C extending B extending A this gives [B, A, C, subtypes of C].
	 */
	private List<RichElement> getParentAndSubTypes(RichElement element) {
		List<RichElement> childParents = new ArrayList<>();
		RichElement parentType = element.getParentType();
		while(parentType != null) {
			childParents.add(parentType);
			parentType = parentType.getParentType();
		}
		childParents.add(element);
		childParents.addAll(element.getSubTypes());
		
		return childParents;
	}

	/**
	 * Flattens groups recursively and picks choice members through chooseFromChoice. Attributes
	 * are dropped here because createXMLAttributes writes them. Optional elements already on the
	 * stack are dropped to cut recursion, while required ones are left to the pair check in
	 * createElementStructure.
	 */
	private List<RichElement> resolveGroups(List<RichElement> elements, RichElement parent) {
		List<RichElement> resolved = new ArrayList<>();
		for(RichElement child : elements) {
			if(isIgnored(child)) {
				continue;
			}
			if(child.isGroup()) {
				if(child.getType() == RichElement.TYPE.CHOICE) {
					resolved.addAll(resolveGroups(chooseFromChoice(child, parent), parent));
				}else {
					resolved.addAll(resolveGroups(child.getChildren(), parent));
				}
			}else {
				RichElement.TYPE childType = child.getType();
				if(childType == RichElement.TYPE.ATTRIBUTE) {
					continue;
				}
				int min = XSDDiffer.getMin(child);
				if(isInWriteStack(child)) {
					if(min == 0) {
						continue;
					}
				}
				resolved.add(child);
			}
		}
		return resolved;
	}

	/**
	 * Counts as in progress when the same object or the same XPath is on the stack, or when the
	 * element has already been written more than 100 times.
	 */
	private boolean isInWriteStack(RichElement child) {
		if(m_currentWriteStack.contains(child)) {
			return true;
		}
		String xPath = child.getXPath();
		for(RichElement stack : m_currentWriteStack) {
			if(stack.getXPath().equals(xPath)) {
				return true;
			}
		}
		Integer count = m_count.get(child);
		if(count != null && count > 100) {
			return true;
		}
		return false;
	}

	/**
	 * Picks children not yet chosen for this choice under an identical stack, stopping when max is
	 * reached and requesting a repeat of an ancestor. Example with min 1, max 1 and children A, B,
	 * C under the same stack: the first call returns [A] and triggers a repeat, the second returns
	 * [B], and the third returns [C]. Once every child is used, the second loop reuses children in
	 * order until min is met.
	 */
	private List<RichElement> chooseFromChoice(RichElement choice, RichElement parent) {

		int min = XSDDiffer.getMin(choice);
		int max = getMax(choice, parent);
		List<RichElement> children = choice.getChildren();
		List<RichElement> choosen = new ArrayList<>();
		
		boolean changed = true;
		while(changed) {
			changed = false;
			for(RichElement child : children) {
				if(isAlreadyWritten(choice, child)) {
					continue;
				}
				if(choosen.size() == max) {
					triggerWriteAgain(choice);
					return choosen;
				}
				setAlreadyWritten(choice, child);
				choosen.add(child);
				changed = true;
			}
			// With min 0 this always returns after the first pass, possibly with an empty list.
			if(choosen.size() >= min) {
				return choosen;
			}
		}
		changed = true;
		while(changed) {
			changed = false;
			for(RichElement child : children) {
				choosen.add(child);
				changed = true;
				if(choosen.size() >= min) {
					return choosen;
				}
			}
		}
		if(!choosen.isEmpty()) {
			return choosen;
		}
		choosen.add(children.get(0));
		return choosen;
		
	}


	/**
	 * A variation whose previous multiplicity was 1 is treated as max 1, whatever the schema now
	 * allows.
	 */
	private int getMax(RichElement element, RichElement parent) {
		if(isVariationWithPreviousMax1(element, parent)) {
			return 1;
		}
		return XSDDiffer.getMax(element);
	}

	private boolean isAlreadyWritten(RichElement choice, RichElement child) {
		if(m_currentWriteStack.contains(child)) {
			return true;
		}
		List<WriteStack> alreadyWritten = m_alreadyWritten.get(choice);
		if(alreadyWritten == null) {
			return false;
		}
		for(WriteStack stack : alreadyWritten) {
			// Compared element by element, so the stored copy matches the live Stack whenever both
			// hold the same entries in the same order.
			boolean sameStack = m_currentWriteStack.equals(stack.m_writeStack);
			if(sameStack && stack.m_element == child) {
				return true;
			}
		}
		return false;
	}
	
	private void setAlreadyWritten(RichElement choice, RichElement child) {
		List<WriteStack> alreadyWritten = m_alreadyWritten.get(choice);
		if(alreadyWritten == null) {
			alreadyWritten = new ArrayList<>();
			m_alreadyWritten.put(choice, alreadyWritten);
		}
		WriteStack stack = new WriteStack();
		stack.m_writeStack = new ArrayList<>(m_currentWriteStack);
		stack.m_element = child;
		alreadyWritten.add(stack);
	}
	
	private static class WriteStack {
		public List<RichElement> m_writeStack;
		public RichElement m_element;
	}

	/**
	 * Walks down the stack from the top. Each entry that cannot repeat (max 1) has its parent's
	 * choice history cleared, and the walk moves on. The first repeatable entry is marked for
	 * another pass. Reaching the bottom of the stack without one fails.
	 */
	private void triggerWriteAgain(RichElement element) {
		RichElement writeAgain = null;
		int i;
		for(i=m_currentWriteStack.size()-1; i > 0; i--) {
			writeAgain = m_currentWriteStack.get(i);
			
			if(!isMax1(writeAgain, m_currentWriteStack.get(i-1))){
				break;
			}
			m_alreadyWritten.remove(writeAgain.getParent());
			writeAgain = writeAgain.getParent();
		}
		if(i == 0) {
			throw new RuntimeException("Could not write again: "+element);
		}
		m_writeAgain.add(writeAgain);
	}
	
	
	/**
	 * An element counts as non-repeatable if it is a variation with previous max 1, if its owning
	 * choice has max 1, or if its own max is 1.
	 */
	private boolean isMax1(RichElement element, RichElement parent) {
		if(element == null) {
			return false;
		}
		if(isVariationWithPreviousMax1(element, parent)) {
			return true;
		}
		RichElement choice = element.getParent();
		if(choice != null && choice.getType() == RichElement.TYPE.CHOICE) {
			if(getMax(choice, parent) == 1) {
				return true;
			}
		}
		int max = XSDDiffer.getMax(element);
		return max == 1;
	}

	/**
	 * Attributes are gathered from every type in the hierarchy, keeping only those declared in the
	 * same namespace object as the type that holds them. An attribute whose value is SKIP_PARENT
	 * makes the whole element be dropped. Attributes configured as "a:"+name are left out but
	 * recorded as met.
	 */
	private boolean createXMLAttributes(RichElement rElement, Element element) throws Exception {
		for(RichElement parent : getParentAndSubTypes(rElement)) {
			Namespace pNamespace = parent.getElement().getNamespace();			
			for(RichElement child : parent.getChildren(true)) {
				if(child.getType() == RichElement.TYPE.ATTRIBUTE) {
					Namespace cNamespace = child.getElement().getNamespace();
					if(pNamespace != cNamespace) {
						continue;
					}
					String value = getValidValue(child, element);
					if(SKIP_PARENT.equals(value)) {
						return false;
					}
					String name = child.getSimpleName();
					if(m_ignoredTags.contains("a:"+name)) {
						m_removedTags.add("a:"+name);
					}else {
						element.setAttribute(name, value);
					}
				}
			}
		}
		return true;
	}

}
