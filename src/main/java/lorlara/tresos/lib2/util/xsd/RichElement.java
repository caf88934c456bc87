/*
 * Turns a JDOM-parsed XSD schema, together with every schema it imports, into a tree of
 * RichElement nodes. The public constructor walks the document through processChild, which makes a
 * node for each element, attribute, group, choice and named type. Wrapper tags are flattened
 * through skipChild, and every node is registered in, or queued on, one ElementRegistry that all
 * nodes share. Once the whole tree exists, queued extensions, then ref attributes, then type
 * attributes are resolved against that registry. Each link is stored on both sides (m_reference or
 * m_parentType on the user, m_referencing on the target), and queries such as getAttributes,
 * getSubTypes, isReferenced and isMixed walk these links.
 */
package lorlara.tresos.lib2.util.xsd;

import lorlara.tresos.lib2.util.Restriction;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class RichElement {
   /**
    * Used by handleRestriction as the starting pattern when a restriction's base is NCName, since
    * that base type has no facet of its own here.
    */
   private static final String PATTERN_NCNAME = "[_A-Za-z][-._A-Za-z0-9]*";
   private static final String PATTERN_NMTOKEN = "[-._:A-Za-z0-9]+";
   /**
    * Matches one or more NMTOKENs separated by whitespace, for example "a.b c-d".
    */
   private static final String PATTERN_NMTOKENS = PATTERN_NMTOKEN + "(?:\\s+" + PATTERN_NMTOKEN + ")*";
   private static final String XSD_STRING = "string";
   private static final String XSD_DATETIME = "dateTime";
   private static final String XSD_DOUBLE = "double";
   private static final String XSD_INTEGER = "integer";
   private static final String XSD_UNSIGNEDINT = "unsignedInt";
   private static final String XSD_BOOLEAN = "boolean";
   private static final String XSD_NMTOKEN = "NMTOKEN";
   private static final String XSD_NMTOKENS = "NMTOKENS";
   private static final String XSD_ANYURI = "anyURI";
   private static final String XSD_LANGUAGE = "language";
   private static final String XSD_NCNAME = "NCName";
   /**
    * processChild drops an element declaration with this name, together with its subtree;
    * isReferenced treats a top-level node with this name as reachable.
    */
   public static final String ROOT_TAG = "AUTOSAR";

   // used xsd tags
   public static final String TAG_COMPLEX_TYPE = "complexType";
   public static final String TAG_GROUP = "group";
   public static final String TAG_ATTRIBUTE_GROUP = "attributeGroup";
   public static final String TAG_SIMPLE_TYPE = "simpleType";
   public static final String TAG_ELEMENT = "element";
   public static final String TAG_ANNOTATION = "annotation";
   public static final String TAG_SEQUENCE = "sequence";
   public static final String TAG_CHOICE = "choice";
   public static final String TAG_DOCUMENTATION = "documentation";
   public static final String TAG_APPINFO = "appinfo";
   public static final String TAG_RESTRICTION = "restriction";
   public static final String TAG_ENUMERATION = "enumeration";
   public static final String TAG_PATTERN = "pattern";
   public static final String TAG_MAX_LENGTH = "maxLength";
   public static final String TAG_WHITESPACE = "whiteSpace";
   public static final String TAG_ATTRIBUTE = "attribute";
   public static final String TAG_SIMPLECONTENT = "simpleContent";
   public static final String TAG_EXTENSION = "extension";
   public static final String TAG_SCHEMA = "schema";
   public static final String TAG_IMPORT = "import";
   // used xsd attributes
   public static final String ATTR_NAME = "name";
   public static final String ATTR_REF = "ref";
   public static final String ATTR_TYPE = "type";
   public static final String ATTR_MIN = "minOccurs";
   public static final String ATTR_MAX = "maxOccurs";
   public static final String ATTR_BASE = "base";
   public static final String ATTR_VALUE = "value";
   public static final String ATTR_MIXED = "mixed";
   public static final String ATTR_DEFAULT = "default";

   public static final String UNBOUNDED = "unbounded";

   /**
    * REFERENCE replaces the recognised kind for any tag that carries a ref attribute. TYPE marks
    * named simpleType and complexType declarations, and ROOT is used only by the public
    * constructor.
    */
   public static enum TYPE {
      ROOT, GROUP, ATTRIBUTE_GROUP, CHOICE, TYPE, ELEMENT, ATTRIBUTE, REFERENCE
   }

   /**
    * Orders nodes by getXPath. Two distinct nodes with the same path throw instead of comparing
    * equal, so a sorted set built with this comparator never silently drops one of them.
    */
   public static final Comparator<? super RichElement> COMPARATOR = new Comparator<RichElement>() {
      @Override
      public int compare(RichElement o1, RichElement o2) {
         if (o1 == o2)
            return 0;
         String o1Name = o1.getXPath();
         String o2Name = o2.getXPath();
         if ((o1Name == null) || (o2Name == null) || o1Name.equals(o2Name))
            throw new IllegalArgumentException("Invalid element name(s): "
                  + o1 + " or " + o2);
         return o1Name.compareTo(o2Name);
      }
   };
   private final TYPE m_type;
   private Element m_element;
   /**
    * Set only on REFERENCE nodes, by setReference. getChildren and getAttributes follow it to
    * reach the declaration that is referred to.
    */
   private RichElement m_reference = null;
   /**
    * Back-links filled by setReference and setParentType, so a declaration knows both the ref
    * nodes pointing at it and the nodes that use it as type or extension base.
    */
   private List<RichElement> m_referencing = new ArrayList<RichElement>();
   private Restriction m_restriction;
   private ElementRegistry m_registry;
   private RichElement m_parent = null;
   private List<RichElement> m_children = new ArrayList<RichElement>();
   /**
    * Named type taken from a type attribute or an extension base; getRestriction, isMixed,
    * isRemoved and getAttributes inherit through it.
    */
   private RichElement m_parentType;
   private boolean m_implemented = false;
   /**
    * False only for CHOICE nodes; hasFixedPosition reads this flag on the parent.
    */
   private boolean m_hasFixedChildOrder = true;
   private String m_errorCode = null;
   /**
    * Counts createElement calls on this node.
    */
   private int m_writeCounter;

   /**
    * Builds the whole tree first and only then resolves names, so types, groups and refs declared
    * later in the file or in imported schemas can be found. The parent-type walk visits each
    * declaration once, where it is declared, and does not follow references.
    */
   public RichElement(Element element) throws Exception {
      // The root gets a fresh registry, and every node created beneath it is handed that same
      // registry.
      this(TYPE.ROOT, element, new ElementRegistry());
      // The schema tag of the root element is flattened by skipChild, so top-level declarations
      // become direct children of the root.
      processChild(element);
      handleUnresolvedExtensions();
      handleUnresolvedReferences();
      handleUnresolvedParentTypes(this);
   }

   private RichElement(TYPE type, Element element, ElementRegistry registry) {
      this.m_type = type;
      this.m_element = element;
      this.m_registry = registry;
      // Children of a choice may appear in any order, so only CHOICE clears the flag.
      this.m_hasFixedChildOrder = (this.m_type != TYPE.CHOICE);
   }

   /**
    * Recurses through m_children and links each node whose type attribute names a registered
    * declaration. ELEMENT and ATTRIBUTE nodes look the name up among TYPE nodes; other kinds look
    * it up under their own kind. For example, type="ar:FOO" on an element becomes a lookup of
    * (TYPE, "FOO"). An unknown name throws.
    */
   private static void handleUnresolvedParentTypes(RichElement element)
         throws Exception {
      String type = element.getElement().getAttributeValue(ATTR_TYPE);
      if ((type != null) && (!"".equals(type))) {
         type = removeNameSpace(type);
         // A built-in XSD type returns at once, so the children of that node are not visited.
         if (XSD_STRING.equals(type)) {
            return;
         }
         if (XSD_DATETIME.equals(type)) {
            return;
         }
         if (XSD_DOUBLE.equals(type)) {
            return;
         }
         if (XSD_INTEGER.equals(type)) {
            return;
         }
         if (XSD_UNSIGNEDINT.equals(type)) {
            return;
         }
         if (XSD_BOOLEAN.equals(type)) {
            return;
         }
         if (XSD_NMTOKEN.equals(type)) {
            return;
         }
         if (XSD_NMTOKENS.equals(type)) {
            return;
         }
         if (XSD_LANGUAGE.equals(type)) {
            return;
         }
         if (XSD_ANYURI.equals(type)) {
            return;
         }
         if (XSD_NCNAME.equals(type)) {
            return;
         }
         TYPE targetType = getTargetType(element);
         RichElement parentType = element.m_registry.getRegisteredElement(
               targetType, type);
         if (parentType == null)
            throw new Exception("Unknown parent type: " + type);
         element.setParentType(parentType);
      }
      for (RichElement child : element.m_children)
         handleUnresolvedParentTypes(child);
   }

   private void setParentType(RichElement parentType) {
      this.m_parentType = parentType;
      // The back-link lets getSubTypes and isReferenced find this node from the type.
      parentType.m_referencing.add(this);
   }

   private static TYPE getTargetType(RichElement element) {
      // Only a REFERENCE node maps to REFERENCE, so processChild can use this test to tell
      // reference nodes apart.
      if (element.getType() == TYPE.ELEMENT)
         return TYPE.TYPE;
      if (element.getType() == TYPE.ATTRIBUTE)
         return TYPE.TYPE;
      return element.getType();
   }

   private static String removeNameSpace(String path) {
      // Strips everything up to and including the first colon, so "xsd:string" becomes "string"; a
      // name with no colon is returned unchanged.
      int index = path.indexOf(':');
      if ((index >= 0))
         path = path.substring(index + 1);
      return path;
   }

   public RichElement.TYPE getType() {
      return this.m_type;
   }

   public boolean hasFixedPosition() {
      // A node without a parent, such as the root, counts as fixed.
      if (this.m_parent == null)
         return true;
      return this.m_parent.m_hasFixedChildOrder;
   }

   public RichElement getParentType() {
      return this.m_parentType;
   }

   public Element getElement() {
      return this.m_element;
   }

   /**
    * Dispatches on the XSD tag name. Recognised declarations become child nodes of this node;
    * wrapper tags pass their children up to this node; documentation tags are ignored. Any other
    * tag throws.
    */
   private void processChild(Element element) throws Exception {
      String xsdName = element.getName();
      String name = element.getAttributeValue(ATTR_NAME);
      // The AUTOSAR element declaration is left out of the tree together with its whole subtree.
      if ((TAG_ELEMENT.equals(xsdName)) && (ROOT_TAG.equals(name)))
         return;
      TYPE type;
      if (TAG_GROUP.equals(xsdName)) {
         type = TYPE.GROUP;
      } else if (TAG_ATTRIBUTE_GROUP.equals(xsdName)) {
         type = TYPE.ATTRIBUTE_GROUP;
      } else if (TAG_ELEMENT.equals(xsdName)) {
         type = TYPE.ELEMENT;
      } else if (TAG_ATTRIBUTE.equals(xsdName)) {
         type = TYPE.ATTRIBUTE;
      } else if (TAG_SIMPLE_TYPE.equals(xsdName)) {
         // An anonymous simpleType is merged into the element declaring it, so its restriction
         // belongs to that element.
         if (name == null) {
            skipChild(this, element);
            return;
         }
         type = TYPE.TYPE;
      } else if (TAG_COMPLEX_TYPE.equals(xsdName)) {
         // An anonymous complexType is flattened into its declaring element, so its sequence and
         // attributes become that element's children.
         if (name == null) {
            skipChild(this, element);
            return;
         }
         type = TYPE.TYPE;
      } else if (TAG_EXTENSION.equals(xsdName)) {
         // The extension's children join this node. A non-string base is queued, and this node
         // gets it as parent type after the tree is built; a string base adds nothing.
         skipChild(this, element);
         String base = removeNameSpace(element.getAttributeValue(ATTR_BASE));
         if (!(XSD_STRING.equals(base))) {
            this.m_registry.addUnresolvedExtension(this, element);
         }
         return;
      } else if (TAG_SEQUENCE.equals(xsdName)) {
         // A sequence adds no node of its own. Its order is kept because the enclosing node keeps
         // its fixed-child-order flag.
         skipChild(this, element);
         return;
      } else if (TAG_CHOICE.equals(xsdName)) {
         type = TYPE.CHOICE;
      } else if (TAG_SIMPLECONTENT.equals(xsdName)) {
         skipChild(this, element);
         return;
      } else if (TAG_RESTRICTION.equals(xsdName)) {
         // The restriction is set on the current node, for example a named simpleType, or an
         // element whose anonymous simpleType was flattened into it.
         handleRestriction(element);
         return;
      } else if (TAG_ANNOTATION.equals(xsdName)) {
         // Annotations are not turned into nodes; isRemoved reads them straight from the JDOM
         // element.
         return;
      } else if (TAG_DOCUMENTATION.equals(xsdName)) {
         return;
      } else if (TAG_APPINFO.equals(xsdName)) {
         return;
      } else if (TAG_SCHEMA.equals(xsdName)) {
         skipChild(this, element);
         return;
      } else if ((xsdName == null) || "".equals(xsdName)) {
         return;
      } else if (TAG_IMPORT.equals(xsdName)) {
         // The root of the imported schema is flattened into this node, so its declarations join
         // this tree and the shared registry.
         skipChild(this, getImportedRoot(element));
         return;
      } else {
         throw new Exception("Unknown element: " + element);
      }
      // create a child for the recognised tag; references may be resolved later
      TYPE referenceType = type;
      if (element.getAttribute(ATTR_REF) != null) {
         type = TYPE.REFERENCE;
         // A ref may carry only annotation children; any other child throws.
         for (Element ann : getChildElements(element)) {
            if (TAG_ANNOTATION.equals(ann.getName())) {
               continue;
            }
            throw new Exception("Found reference with children: " + element);
         }
      }
      RichElement child = new RichElement(type, element, m_registry);
      addChild(child);
      // A reference is resolved right away if its target is already registered; otherwise it is
      // queued and retried after the whole tree exists. Reference nodes are never registered, and
      // their children are not processed.
      if (getTargetType(child) == TYPE.REFERENCE) {
         if (!resolveReference(child, referenceType))
            m_registry.addUnresolvedReference(child, referenceType);
      } else {
         // The node is registered before its children are processed, so refs and types met later
         // in the walk can find it.
         m_registry.registerElement(child);
         for (Element childElement : getChildElements(element))
            child.processChild(childElement);
      }
   }

   private Element getImportedRoot(Element element)
         throws URISyntaxException, JDOMException, IOException {
      // A relative location is resolved against the directory of the importing document's base
      // URI. For example, base file:/a/b/main.xsd with "sub.xsd" gives /a/b/sub.xsd.
      String schemaName = element.getAttributeValue("schemaLocation");
      if (schemaName == null) {
         // it is not allowed to have "xsd:import" without an attribute
         // "schemaLocation"
         throw new RuntimeException(
               "xsd:import without schemaLocation encountered");
      }
      File schemaFile = new File(schemaName);
      if (!schemaFile.isAbsolute()) {
         File schemaBase = new File(new URI(
               element.getDocument().getBaseURI())).getParentFile();
         schemaFile = new File(schemaBase, schemaName);
      }
      if (!schemaFile.isFile()) {
         // all files referenced by "xsd:import" must exist
         throw new RuntimeException(
               "File referenced by xsd:import does not exist");
      }
      SAXBuilder builder = new SAXBuilder();
      // do not resolve external entities of imported schemas
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // A new builder parses the file each time an import tag names it.
      Document doc = builder.build(schemaFile);
      return doc.getRootElement();
   }

   /**
    * Builds the restriction of this element from the facets of an xsd
    * restriction.
    * 
    * @throws Exception
    */
   private void handleRestriction(Element element) throws Exception {
      Restriction restriction = new Restriction();
      String base = removeNameSpace(element.getAttributeValue(ATTR_BASE));
      // The base type decides the starting pattern. unsignedInt sets only its flag and ignores the
      // facets. double returns with no restriction at all, so the node keeps none of its own.
      // string starts empty, and any other base throws.
      if (XSD_NMTOKENS.equals(base)) {
         restriction.addPattern(PATTERN_NMTOKENS);
      } else if (XSD_NMTOKEN.equals(base)) {
         restriction.addPattern(PATTERN_NMTOKEN);
      } else if (XSD_UNSIGNEDINT.equals(base)) {
         restriction.setUnsignedInt(true);
         setRestriction(restriction);
         return;
      } else if (XSD_DOUBLE.equals(base)) {
         return;
      } else if (XSD_NCNAME.equals(base)) {
         restriction.addPattern(PATTERN_NCNAME);
      } else if (!(XSD_STRING.equals(base))) {
         throw new Exception("Unknown restriction " + base + " in element "
               + element);
      }
      // Each facet must have a value attribute; enumeration, pattern, maxLength and whiteSpace are
      // added to the restriction, and any other facet throws.
      for (Element child : getChildElements(element)) {
         String value = child.getAttributeValue(ATTR_VALUE);
         if (value == null)
            throw new Exception("Restriction without a value: " + child);
         if (TAG_ENUMERATION.equals(child.getName()))
            restriction.addEnumeration(value);
         else if (TAG_PATTERN.equals(child.getName()))
            restriction.addXSDPattern(value);
         else if (TAG_MAX_LENGTH.equals(child.getName()))
            restriction.addMaxLength(value);
         else if (TAG_WHITESPACE.equals(child.getName()))
            restriction.addWhiteSpace(value);
         else
            throw new Exception("Unknown restriction: " + child);
      }
      // setRestriction throws if this node already has one, so each node holds at most one
      // restriction.
      setRestriction(restriction);
   }

   private void handleUnresolvedReferences() throws Exception {
      // Works on a copy of the pending map, throws on the first reference that still has no
      // target, and clears the registry's pending references only after all of them have resolved.
      Map<RichElement, TYPE> unresolved = new HashMap<RichElement, TYPE>(
            this.m_registry.getUnresolvedReferences());
      for (RichElement reference : unresolved.keySet()) {
         TYPE type = unresolved.get(reference);
         if (!resolveReference(reference, type))
            throw new Exception("Could not resolve reference: "
                  + reference.getElement());
      }
      m_registry.clearUnresolvedReferences();
   }

   /**
    * Returns false when the node has no ref attribute or when nothing is registered under
    * referenceType with that name. For example, ref="ar:X" with GROUP looks up (GROUP, "X").
    */
   private boolean resolveReference(RichElement child, TYPE referenceType)
         throws Exception {
      Element element = child.getElement();
      if (element.getAttribute(ATTR_REF) == null)
         return false;
      String targetPath = element.getAttributeValue(ATTR_REF);
      targetPath = RichElement.removeNameSpace(targetPath);
      RichElement reference = m_registry.getRegisteredElement(referenceType,
            targetPath);
      if (reference == null)
         return false;
      child.setReference(reference);
      return true;
   }

   /**
    * Extension bases are looked up only among TYPE nodes. A missing base, or a node that already
    * has a parent type, throws.
    */
   private void handleUnresolvedExtensions() throws Exception {
      Map<RichElement, Element> extensions = new HashMap<RichElement, Element>(
            m_registry.getUnresolvedExtension());
      for (RichElement parent : extensions.keySet()) {
         Element extension = extensions.get(parent);
         String targetPath = extension.getAttributeValue(ATTR_BASE);
         targetPath = removeNameSpace(targetPath);
         RichElement base = m_registry.getRegisteredElement(TYPE.TYPE,
               targetPath);
         if (base == null)
            throw new Exception("Unknown extension base: " + targetPath);
         if (parent.getParentType() != null)
            throw new Exception("Got class with two base types: "
                  + parent.getXPath());
         parent.setParentType(base);
      }
      m_registry.clearUnresolvedExtension();
   }

   /**
    * Flattens a wrapper (sequence, anonymous complexType or simpleType, extension, simpleContent,
    * schema, imported root): its children are attached to parent, and the wrapper's occurrence
    * bounds are written into each child's JDOM attributes.
    */
   private void skipChild(RichElement parent, Element element) throws Exception {
      // The wrapper's bounds are written into each child before that child is processed, so nested
      // wrappers combine. For example, a sequence with minOccurs="0" around an element with
      // minOccurs="1" leaves the element with minOccurs="0".
      String elementMin = element.getAttributeValue(ATTR_MIN);
      String elementMax = element.getAttributeValue(ATTR_MAX);
      for (Element childsChild : getChildElements(element)) {
         propagateMinOccurs(elementMin, childsChild);
         propagateMaxOccurs(elementMax, childsChild);
         parent.processChild(childsChild);
      }
   }

   /**
    * Propagates the minOccurs of a skipped element to its child. A child
    * without minOccurs takes the element's value, otherwise both values are
    * multiplied. A minOccurs of 1 is not propagated.
    */
   private void propagateMinOccurs(String elementMin, Element childsChild) {
      // Example: a wrapper minOccurs of "2" with a child minOccurs of "3" writes "6"; a child with
      // no minOccurs gets "2". A non-numeric value raises a RuntimeException.
      if ((elementMin == null) || elementMin.equals("1"))
         return;
      String childMin = childsChild.getAttributeValue(ATTR_MIN);
      if (childMin == null)
         childMin = elementMin;
      else {
         try {
            int childMinInt = Integer.parseInt(childMin);
            int elementMinInt = Integer.parseInt(elementMin);
            childMinInt *= elementMinInt;
            childMin = String.valueOf(childMinInt);
         } catch (NumberFormatException ex) {
            throw new RuntimeException("Invalid value for minOccurs", ex);
         }
      }
      childsChild.setAttribute(ATTR_MIN, childMin);
   }

   /**
    * Same scheme for maxOccurs. An unbounded wrapper makes every child unbounded, an unbounded
    * child stays unbounded, and numbers are multiplied: wrapper "2" with child "3" gives "6", and
    * a child with no maxOccurs gets "2". A wrapper of "1" or none leaves the child untouched.
    */
   private void propagateMaxOccurs(String elementMax, Element childsChild) {
      if ((elementMax == null) || elementMax.equals("1"))
         return;
      String childMax;
      if (elementMax.equals(UNBOUNDED))
         childMax = UNBOUNDED;
      else {
         childMax = childsChild.getAttributeValue(ATTR_MAX);
         if (childMax == null)
            childMax = elementMax;
         else if (!childMax.equals(UNBOUNDED)) {
            try {
               int childMaxInt = Integer.parseInt(childMax);
               int elementMaxInt = Integer.parseInt(elementMax);
               childMaxInt *= elementMaxInt;
               childMax = String.valueOf(childMaxInt);
            } catch (NumberFormatException ex) {
               throw new RuntimeException("Invalid value for maxOccurs", ex);
            }
         }
      }
      childsChild.setAttribute(ATTR_MAX, childMax);
   }

   /**
    * Copies the JDOM children into a typed list and throws on any child that is not an Element.
    */
   public static List<Element> getChildElements(Element element)
         throws Exception {
      List<Element> children = new ArrayList<Element>();
      for (Object child : element.getChildren()) {
         if (!(child instanceof Element))
            throw new Exception("Unknown element: " + child);
         children.add((Element) child);
      }
      return children;
   }

   public ElementRegistry getRegistry() {
      return m_registry;
   }

   public String getSimpleName() {
      return this.m_element.getAttributeValue(ATTR_NAME);
   }

   /**
    * Joins the non-empty names of this node and its ancestors with "/". An unnamed node, such as a
    * choice or a ref, takes its parent's path. For example, complexType A, then choice, then
    * element B gives "A/B". A root with no name gives "".
    */
   public String getXPath() {
      String simpleName = getSimpleName();
      String path = (simpleName != null) ? simpleName : "";
      RichElement parent = getParent();
      if (parent != null) {
         String parentPath = parent.getXPath();
         if (path.isEmpty()) {
            path = parentPath;
         } else if (!parentPath.isEmpty()) {
            path = parentPath + "/" + path;
         }
      }
      return path;
   }

   public boolean isImplemented() {
      return this.m_implemented;
   }

   public void setImplemented(boolean implemented) {
      this.m_implemented = implemented;
   }

   public boolean isReference() {
      return (this.m_reference != null);
   }

   public RichElement getReference() {
      return this.m_reference;
   }

   private void setReference(RichElement reference) throws Exception {
      if (getType() != TYPE.REFERENCE)
         throw new Exception("Cannot set reference for non-reference");
      this.m_reference = reference;
      reference.m_referencing.add(this);
   }

   public final void setRestriction(Restriction restriction) throws Exception {
      if (this.m_restriction != null)
         throw new Exception("Tried to set a second restriction for " + this);
      this.m_restriction = restriction;
   }

   public Restriction getRestriction() {
      // Inherits along the parent-type chain. For example, an element with type="T" and no
      // restriction of its own returns T's restriction.
      if ((this.m_restriction == null) && (getParentType() != null))
         return getParentType().getRestriction();
      return this.m_restriction;
   }

   public RichElement getParent() {
      return this.m_parent;
   }

   public final void addChild(RichElement child) throws Exception {
      child.m_parent = this;
      this.m_children.add(child);
   }

   public List<RichElement> getChildren() {
      return getChildren(false);
   }

   /**
    * Builds a new list on each call. Reference nodes are replaced by their targets, and targets
    * whose JDOM tag is simpleType are left out. With resolveGroups, group, choice and
    * attributeGroup children are replaced, recursively, by their own children.
    */
   public List<RichElement> getChildren(boolean resolveGroups) {
      List<RichElement> children = new ArrayList<RichElement>();
      for (RichElement child : this.m_children) {
         if (child.isReference())
            child = child.getReference();
         if (TAG_SIMPLE_TYPE.equals(child.getElement().getName()))
            continue;
         if (resolveGroups && child.isGroup()) {
            children.addAll(child.getChildren(resolveGroups));
         } else {
            children.add(child);
         }
      }
      return children;
   }

   /**
    * Collects ATTRIBUTE children and the attributes inside groups, then those of the parent-type
    * chain after them. With implementedOnly, a group that is not implemented is skipped together
    * with everything in it.
    */
   public List<RichElement> getAttributes(boolean implementedOnly) {
      List<RichElement> attributes = new ArrayList<RichElement>();
      for (RichElement child : getChildren(false)) {
         if (child.isReference())
            child = child.getReference();
         if (implementedOnly && !child.isImplemented())
            continue;
         TYPE type = child.getType();
         if (type == TYPE.ATTRIBUTE) {
            attributes.add(child);
         } else if (child.isGroup()) {
            attributes.addAll(child.getAttributes(implementedOnly));
         }
      }
      if (getParentType() != null)
         attributes.addAll(getParentType().getAttributes(implementedOnly));
      return attributes;
   }

   @Override
   public String toString() {
      if (isReference()) {
         return "REF-->" + getReference().toString();
      }
      String name;
      try {
         name = getXPath();
      } catch (Exception ex) {
         name = getSimpleName() + "*";
      }

      // This comparator never returns 0, so the set keeps every attribute even if two names
      // compare equal.
      TreeSet<Attribute> sortedAttribs = new TreeSet<Attribute>(
            new Comparator<Attribute>() {
               @Override
               public int compare(Attribute o1, Attribute o2) {
                  int ret = o1.getName().compareTo(o2.getName());
                  return ((ret != 0) ? ret : -1);
               }
            });
      for (Object attrObj : this.m_element.getAttributes()) {
         Attribute attr = (Attribute) attrObj;
         sortedAttribs.add(attr);
      }
      String attribs = "";
      for (Attribute attr : sortedAttribs) {
         String attrName = attr.getName();
         // The name attribute is left out because it already appears in the XPath.
         if (attrName.equals(ATTR_NAME))
            continue;
         attribs += " " + attrName + "="
               + m_element.getAttributeValue(attrName) + " ";
      }
      String restriction = "";
      if (getRestriction() != null)
         restriction = " " + getRestriction().toString() + " ";
      String description = name + "(" + this.m_type.toString() + attribs
            + restriction + ")";
      return description;
   }

   /**
    * Prints this node, then its own children sorted by XPath and indented two more spaces per
    * level. References are printed, not followed. The comparator never returns 0, so children with
    * equal paths are all printed.
    */
   public void printTree(PrintStream out, String spaces) throws Exception {
      out.println(spaces + toString());
      spaces += "  ";
      TreeSet<RichElement> sortedChildren = new TreeSet<RichElement>(
            new Comparator<RichElement>() {
               @Override
               public int compare(RichElement o1, RichElement o2) {
                  int ret = o1.getXPath().compareTo(o2.getXPath());
                  return ((ret != 0) ? ret : -1);
               }
            });
      sortedChildren.addAll(this.m_children);
      for (RichElement child : sortedChildren)
         child.printTree(out, spaces);
   }

   /**
    * Returns the live list, so changes made by callers affect the back-links.
    */
   public Collection<RichElement> getReferencingElements() {
      return m_referencing;
   }

   /**
    * True for a simpleType tag, for a type attribute with the literal prefix "xsd:", or for
    * mixed="true". Otherwise the result is inherited through the parent type or the reference
    * target.
    */
   public boolean isMixed() {
      String type = this.m_element.getAttributeValue(ATTR_TYPE);
      if (TAG_SIMPLE_TYPE.equals(this.m_element.getName()))
         return true;
      if ((type != null) && (type.startsWith("xsd:")))
         return true;
      String mixed = this.m_element.getAttributeValue(ATTR_MIXED);
      if ("true".equals(mixed))
         return true;
      if ((getParentType() != null) && (getParentType().isMixed()))
         return true;
      if ((getReference() != null) && (getReference().isMixed()))
         return true;
      return false;
   }

   public void setErrorCode(String errorCode) {
      setErrorCode(errorCode, new HashSet<RichElement>());
   }

   /**
    * The code is copied to every node reachable through getChildren, which follows references. The
    * visited set stops cycles and repeat visits. A null code changes nothing, so it never clears
    * an existing code.
    */
   private void setErrorCode(String errorCode, Set<RichElement> visited) {
      if ((errorCode == null) || !visited.add(this))
         return;
      this.m_errorCode = errorCode;
      for (RichElement child : getChildren())
         child.setErrorCode(errorCode, visited);
   }

   public boolean isOnError() {
      return (this.m_errorCode != null);
   }

   public String getErrorCode() {
      return this.m_errorCode;
   }

   /**
    * A node counts only if its parent is the root or is implemented. The private overload then
    * climbs to its top-level declaration and follows the elements that reference it, each of which
    * must be implemented, until it reaches a top-level node named AUTOSAR.
    */
   public boolean isReferenced() {
      RichElement parent = getParent();
      if (parent == null)
         return false;
      if ((parent.getType() != TYPE.ROOT) && (!parent.isImplemented()))
         return false;
      return isReferenced(new HashSet<RichElement>());
   }

   private boolean isReferenced(Set<RichElement> scannedElements) {
      RichElement topLevelParent = getTopLevelParent();
      // stop if this top level element was already scanned, so that cyclic
      // references do not recurse endlessly
      if (!scannedElements.add(topLevelParent))
         return false;
      if ((this != topLevelParent) && (!topLevelParent.isImplemented()))
         return false;
      if (ROOT_TAG.equals(topLevelParent.getSimpleName()))
         return true;
      for (RichElement reference : topLevelParent.getReferencingElements()) {
         // When the referencing node sits directly under the root, the node itself is the
         // declaration to check, not the root.
         RichElement referencingElement = reference.getParent();
         if (referencingElement.getType() == TYPE.ROOT)
            referencingElement = reference;
         if (!referencingElement.isImplemented())
            continue;
         if (referencingElement.isReferenced(scannedElements))
            return true;
      }
      return false;
   }

   /**
    * Returns the ancestor that sits directly under the root, or this node if it is already there;
    * the root itself gets null.
    */
   public RichElement getTopLevelParent() {
      RichElement parent = getParent();
      if (parent == null)
         return null;
      if (parent.getType() != TYPE.ROOT)
         return parent.getTopLevelParent();
      return this;
   }

   /**
    * Filters the back-links down to nodes whose parent type is this one. This includes elements
    * declared with type set to this node as well as extensions of it.
    */
   public List<RichElement> getSubTypes() {
      List<RichElement> subTypes = new ArrayList<RichElement>();
      for (RichElement referencing : getReferencingElements()) {
         if (referencing.getParentType() == this)
            subTypes.add(referencing);
      }
      return subTypes;
   }

   /**
    * Searches the children with groups flattened and returns the first one whose name attribute
    * matches, or null.
    */
   public RichElement getChild(String name) {
      for (RichElement child : getChildren(true)) {
         if (name.equals(child.getSimpleName()))
            return child;
      }
      return null;
   }

   /**
    * For example, attribute groups.
    */
   public boolean isGroup() {
      return (m_type == TYPE.GROUP) || (m_type == TYPE.CHOICE)
            || (m_type == TYPE.ATTRIBUTE_GROUP);
   }

   /**
    * Checks this node's own annotation first, then each type up the parent-type chain.
    */
   public boolean isRemoved() {
      if (isRemoved(getElement()))
         return true;
      if (getParentType() != null)
         return getParentType().isRemoved();
      return false;
   }

   /**
    * Reads the appinfo text as entries separated by ";" in the form key=value, and the first
    * atp.Status entry decides. Its value must be exactly "removed" including the double quotes, so
    * atp.Status="removed";x=1 gives true. Keys and values are not trimmed, and an entry containing
    * two "=" signs is skipped.
    */
   public static boolean isRemoved(Element element) {
      Element annotations = element.getChild(TAG_ANNOTATION, null);
      if (annotations == null)
         return false;
      Element appinfos = annotations.getChild(TAG_APPINFO, null);
      if (appinfos == null)
         return false;
      for (String appinfo : appinfos.getText().split(";")) {
         String[] keyValue = appinfo.split("=");
         if ((keyValue != null) && (keyValue.length == 2)
               && "atp.Status".equals(keyValue[0]))
            return keyValue[1].equals("\"removed\"");
      }
      return false;
   }
   
   public int getWriteCounter() {
      return this.m_writeCounter;
   }
   
   /**
    * Each call counts one more JDOM element written for this node, named after the node's name
    * attribute in the given namespace.
    */
   public Element createElement(Namespace m_namespace) {
      m_writeCounter += 1;
      return new Element(getSimpleName(), m_namespace);
   }
}
