package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.StringUtils;
import lorlara.tresos.lib2.util.eclipse.BundleUtils;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * An ExtensionManager simplifies the handling of extensions. It is used as a
 * namespace only and contains static methods only.
 *
 */

public class ExtensionManager {

    private static final String NATURE_EXT_POINT_ID =
        "org.eclipse.core.resources.natures";

    private static final String ATTR_PLUGIN = "plugin";
    
    /**
     * Cache from generateMapKey(extension point, class name) to extension ID, shared by all
     * lookups and filled lazily. Entries are only added or overwritten, never removed, so an ID
     * stays cached after its extension is gone.
     */
    private static TreeMap<String, String> s_classToIdMap =
        new TreeMap<String, String>();


    /**
     * Gets the simple ID of the extension to which the configuration element
     * that was passed as the first parameter belongs. This may be any element
     * of the extension.
     *
     * @param elt IConfigurationElement that is part of an extension
     *
     * @return the extension ID
     */
    public static String getExtensionId(IConfigurationElement elt) {

        // The simple ID carries no namespace prefix, unlike the unique identifier that
        // getIdForExtPoint stores in the cache.
        return elt.getDeclaringExtension().getSimpleIdentifier();
    }


    /**
     * Gets the ID of the plug-in that contributed the given configuration
     * element.
     *
     * @param elt IConfigurationElement that is part of an extension
     *
     * @return the plug-in ID
     */
    public static String getPlugInId(IConfigurationElement elt) {

        return elt.getDeclaringExtension().getContributor().getName();
    }


    /**
     * Gets the ID associated with the view class that is passed as a
     * parameter.
     *
     * @param viewClass class that implements a view
     */
    public static String getIdForViewClass(Class viewClass) {

        // Views are matched by the "class" and "id" attributes of the point's top-level elements,
        // as read by updateClassIdMapForStandardExtPoints.
        return
            getIdForStandardExtPoints("org.eclipse.ui.views",
                                      viewClass.getName());
    }


    /**
     * Gets the ID associated with the editor class that is passed as a
     * parameter.
     *
     * @param editorClass class that implements an editor
     */
    public static String getIdForEditorClass(Class editorClass) {

        return
            getIdForStandardExtPoints("org.eclipse.ui.editors",
                                      editorClass.getName());
    }


    /**
     * Gets the ID associated with the nature class that is passed as a
     * parameter.
     *
     * @param natureClass class that implements a nature
     */
    public static String getIdForNatureClass(Class natureClass) {

        // In a nature declaration the class sits on the run element below runtime. Unlike the view
        // and editor lookups, the result is the extension's unique identifier rather than an
        // element's "id" attribute.
        return
            getIdForExtPoint(natureClass, NATURE_EXT_POINT_ID, "runtime/run",
                             "class");
    }


    /**
     * Gets the ID associated with the configuration manager class that is
     * passed as a parameter.
     *
     * @param configManagerClass class that implements a configuration manager
     */
    public static String getIdForConfigManagerClass(Class configManagerClass) {

        return getIdForExtPoint(configManagerClass,
                                "lorlara.tresos.launcher2.plugin.configManager",
                                "configManager", "class");
    }
    
    
    /**
     * This method returns the ID of the registered extension, which returns
     * the passed preference accessor class.
     *
     * @param PreferenceAccessorClass class that lets preferences be read
     */
    public static String getIdForPreferenceAccessor
        (Class PreferenceAccessorClass) {

        return getIdForExtPoint(PreferenceAccessorClass,
                                "lorlara.tresos.launcher2.plugin.preferences",
                                "preferences/preferenceAccessor",
                                "class");
    }


    /**
     * Gets the value of an attribute of an element of an extension.
     *
     * <P>The element to be queried is identified relative to a configuration
     * element that has been passed as a parameter. Its path relative to this
     * configuration element is separated by slashes, so for example
     * <I>"Mag.Defect/Error"</I> identifies the element named "Error" below
     * the element named "Mag.Defect", which is a child of the configuration
     * element passed as the first parameter.</P>
     *
     * <P>It is possible to pass the empty string ("", not <I>null</I>) as
     * element path, in which case the configuration element passed as the
     * first parameter is directly used.</P>
     *
     * <P>The retrieval of the attribute is not case-sensitive. It returns
     * <I>null</I> if either the element or the attribute could not be found,
     * or more than one element matches the element path.</P>
     *
     * @param element configuration element to introspect
     * @param path string that locates an element
     * @param attName name of an attribute in the element
     */
    public static String getAttribute(IConfigurationElement element,
                                      String path, String attName) {

        // The path may reach several elements through repeated names. Only a single match gives a
        // value, so zero matches and two matches both yield null.
        LinkedList<IConfigurationElement> l =
            getConfigurationElements(element, path);

        if (l.size() == 1) {
            IConfigurationElement goalElement = l.getFirst();
            String correctCaseName = getCaseSensitiveAttribName(goalElement,
                                                                attName);
            return goalElement.getAttribute(correctCaseName);
        }else{
            return null;
        }
    }


    /**
     * Gets the value of an attribute of the given configuration element, or
     * the given default value if the attribute is not present. No child
     * elements are searched. The attribute name is not case-sensitive.
     *
     * @param elem configuration element to introspect
     * @param attribName name of an attribute in the element
     * @param defaultValue value returned if the attribute could not be found
     */
    public static String getAttributeWithDef(IConfigurationElement elem, String attribName, String defaultValue) {
    	// The empty path resolves to elem itself, so only elem's own attributes are searched and
    	// its children are never consulted.
    	String s = getAttribute(elem, "", attribName);
    	if (s != null)
    		return s;
		return defaultValue;
	}


    /**
     * Gets the value of an attribute of an element of an extension.
     * 
     * <P>The element to be queried is identified relative to an extension
     * that has been passed as a parameter. Its path relative to this
     * extension is separated by slashes, so for example
     * <I>"Mag.Defect/Error"</I> identifies the element named "Error" below
     * the element named "Mag.Defect" of the extension passed as the first
     * parameter.</P>
     * 
     * <P>The retrieval of the attribute is not case-sensitive. It returns
     * <I>null</I> if either the element or the attribute could not be found,
     * or more than one element matches the element path.</P>
     *
     * @param element extension to introspect
     * @param path string that locates an element
     * @param attName name of an attribute in the element
     */
    public static String getAttribute(IExtension element, String path,
                                      String attName) {

        // The first segment names a top-level element and is matched case-sensitively; later
        // segments are not. The path must not be empty, because getConfigurationElements returns
        // null for an extension with an empty path.
        LinkedList<IConfigurationElement> l =
            getConfigurationElements(element, path);

        if (l.size() == 1) {
            IConfigurationElement goalElement = l.getFirst();
            String correctCaseName = getCaseSensitiveAttribName(goalElement,
                                                                attName);
            return goalElement.getAttribute(correctCaseName);
        }else{
            return null;
        }
    }


    /**
     * Gets the value of an attribute of a configuration element. Since some
     * configuration elements may have different cases for attributes, this
     * function matches the attribute name case-insensitively.
     * 
     * @param elem configuration element
     * @param attribName name of an attribute belonging to the element
     */
    public static String getAttribute(IConfigurationElement elem,
                                      String attribName) {

        String rightName = getCaseSensitiveAttribName(elem, attribName);
        return elem.getAttribute(rightName);
    }


    /**
     * Gets the name of an attribute with the exact case that is used by the
     * element, matching the passed name case-insensitively.
     * 
     * @param elem the configuration element
     * @param attribName name of an attribute of the element
     *
     * @return null if specified attribute could not be found
     */
    public static String getCaseSensitiveAttribName
    (IConfigurationElement elem, String attribName) {

        // The first case-insensitive match wins. If both "ID" and "id" are present, the one listed
        // first by getAttributeNames is returned.
        String[] names = elem.getAttributeNames();
        for (int i = 0; i < names.length; i++)
            if (attribName.equalsIgnoreCase(names[i]))
                return names[i];
        // if attribName not found, return null
        return null;
    }


    /**
     * Gets the value of an attribute of an element of an extension and
     * returns its value as a boolean value, which it will parse.
     * 
     * <P>This method expects that an attribute to be read exists within the
     * given element and that the attribute should contain a boolean value
     * (<I>"true"</I> or <I>"false"</I>). If this is not the case, an
     * exception is thrown.</P>
     *
     * @param element extension to introspect
     * @param attName name of an attribute of the element
     *
     * @throws FrameworkException if the attribute value is something other
     *    than "true" or "false", or if the attribute was not found
     */
    public static boolean getBooleanAttribute(IConfigurationElement element,
                                              String attName)
    throws FrameworkException {

        // Unlike getAttribute, both the attribute name and the value are matched exactly, so
        // "True" or "TRUE" throws. The final else pairs with the null check, not with the inner
        // chain.
        String value = element.getAttribute(attName);
        if (value != null)
            if (value.equals("true")) {
                return true;
            }else if (value.equals("false")) {
                return false;
            }else{
                throw
                    new FrameworkException
                    ("Attribute " + attName +" of element " + element.getName()
                     + " has not a boolean value.");
            }
        else
            throw
                new FrameworkException("Attribute " + attName +
                                       " was not found in element " +
                                       element.getName() + ".");
    }


    /**
     * Gets the value of an attribute of an element of an extension and
     * returns its value as a BigDecimal value, which it will parse.
     * 
     * <P>This method expects that an attribute to be read exists within the
     * given element and that the attribute contains a legal numerical value.
     * If this is not the case, an exception is thrown.</P>
     *
     * @param element extension to introspect
     * @param attName name of an attribute of the element
     *
     * @return BigDecimal representing the attribute value
     * @throws NumberFormatException if attribute does not contain a number
     * @throws FrameworkException if the attribute was not found
     */
    public static BigDecimal getNumericAttribute(IConfigurationElement element,
                                                 String attName)
    throws NumberFormatException, FrameworkException {

        // Exact decimal parsing: "0.1" stays exactly 0.1 and "1E3" is accepted. Blanks around the
        // number or an empty value throw NumberFormatException.
        String value = element.getAttribute(attName);
        if (value != null)
            return new BigDecimal(value);
        else
            throw
                new FrameworkException("Attribute " + attName +
                                       " was not found in element " +
                                       element.getName() + ".");
    }


    /**
     * Gets the elements that are children of the passed element and that are
     * reachable via a certain path, which must be separated by slashes.
     * 
     * @param element parent element to search
     * @param path string forming a path to the elements
     *
     * @return list of matching configuration elements, or an empty list if
     *    no match was found
     */
    public static LinkedList<IConfigurationElement> getConfigurationElements
    (IConfigurationElement element, String path) {

        // Each call handles one path segment and recurses on the rest; an empty next field ends
        // the recursion with the current element. For "A/B", every child named A contributes all
        // of its children named B, and the results of all branches are concatenated.
        String subElementName = StringUtils.getNextField(path,"/");

        LinkedList<IConfigurationElement> l =
            new LinkedList<IConfigurationElement>();

        if ("".equals(subElementName)) {
            // We've got the goal element. Note that we get the element to be
            // returned even if its name is "".
            l.add(element);
            return l;
        }else{
            LinkedList<IConfigurationElement> matchingSubElems =
                getChildren(element, subElementName);

            for (IConfigurationElement subElem: matchingSubElems)
                l.addAll
                    (getConfigurationElements
                     (subElem, StringUtils.eatNextField(path, "/")));

            return l;
        }
    }


    /**
     * Gets the children of an element whose element name is equal to the one
     * that is passed as a parameter. The match is not case-sensitive.
     *
     * @param elem element to search in
     * @param childName element name to search
     *
     * @return list of children
     */
    public static LinkedList<IConfigurationElement> getChildren
    (IConfigurationElement elem, String childName) {

        LinkedList<IConfigurationElement> l =
            new LinkedList<IConfigurationElement>();

        IConfigurationElement[] subElems = elem.getChildren();

        for (int i = 0; i < subElems.length; i++)
            // Note that the subelements may have name in any case
            if (childName.toLowerCase().equals
                (subElems[i].getName().toLowerCase()))
                l.add(subElems[i]);

        return l;
    }


    /**
     * Gets the configuration elements of the given extension that are
     * reachable via the slash separated path passed. The first path segment
     * names a top-level element of the extension.
     * 
     * @param element extension below which you want to search
     * @param path slash separated names of configuration elements
     *
     * @return list of all elements accessible via the path that was passed,
     *    or <I>null</I> if the path is empty
     */
    public static LinkedList<IConfigurationElement> getConfigurationElements
    (IExtension element, String path) {

        String subElementName = StringUtils.getNextField(path,"/");

        LinkedList<IConfigurationElement> l =
            new LinkedList<IConfigurationElement>();

        // Callers iterate the result directly, so they must pass a non-empty path.
        if (subElementName.equals("")) {
            // An extension itself is not a configuration element
            return null;
        }else{
            // The top-level lookup through getConfigElemsNamed is case-sensitive, whereas deeper
            // segments go through getChildren and ignore case.
            LinkedList<IConfigurationElement> subElements =
                getConfigElemsNamed(element, subElementName);
            for (IConfigurationElement subElem: subElements)
                l.addAll
                (getConfigurationElements(subElem,
                                          StringUtils.eatNextField(path,
                                                                   "/")));

            return l;
        }
    }


    /**
     * Gets all of the configuration elements prescribed by the given extension
     * point.
     *
     * @param point the ID of the extension point
     *
     * @return the elements defined by the extension point
     */
    public static IConfigurationElement[] getConfigurationElementsForPoint
    (String point) {

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // An unknown point ID yields an empty array rather than null or an exception.
        return registry.getConfigurationElementsFor(point);
    }


    /**
     * Gets the configuration element for the extension point with the given ID
     * whose "id" attribute equals the given ID.
     *
     * @param point the ID of the extension point
     * @param id the ID of the element
     *
     * @return the configuration element, or <I>null</I> if none or more than
     *    one element matches
     */
    public static IConfigurationElement getConfigElem(String point, String id) {

        IConfigurationElement[] elems =
            getConfigurationElementsForPoint(point);
        
        // There should be at most one element
        IConfigurationElement candidate = null;
        
        // The scan stops at the second match, so an ambiguous ID gives null just like a missing
        // one and callers cannot tell the two apart. Elements without an "id" attribute are
        // skipped.
        for (int i = 0;  i < elems.length;  ++i) {
            String elemId = elems[i].getAttribute("id");

            if (elemId != null && elemId.equals(id)) {
                if (candidate != null) {
                    // Ambiguous ID
                    return null;
                }
                candidate = elems[i];
            }
        }
        return candidate;
    }


    /**
     * Gets the first leaf of a configuration element found by a depth-first
     * search that takes the first child element into account only.
     *
     * @param ce a configuration element
     *
     * @return first leaf
     */
    public static IConfigurationElement getSmallestLeafElement
    (IConfigurationElement ce) {

        // Recursion depth equals the nesting depth along the first-child chain; siblings are never
        // visited.
        IConfigurationElement[] children = ce.getChildren();
        if (children.length > 0)
            return getSmallestLeafElement(children[0]);
        else
            return ce;
    }


    /**
     * Gets the first leaf of an extension element found by a depth-first
     * search that takes the first child element into account only.
     *
     * @param ext an extension
     *
     * @return first leaf, or <I>null</I> if the extension has no elements
     */
    public static IConfigurationElement getSmallestLeafElement(IExtension ext)
    {

        IConfigurationElement[] children = ext.getConfigurationElements();
        if (children.length > 0)
            return getSmallestLeafElement(children[0]);
        else
            return null;
    }


    /**
     * Gets the elements of the given extension whose name is equal to the one
     * that is passed as a second parameter. The match is case-sensitive.
     *
     * @param ext extension to search in
     * @param name element name to search
     *
     * @return list of configuration elements
     */
    public static LinkedList<IConfigurationElement> getConfigElemsNamed
    (IExtension ext, String name) {

        LinkedList<IConfigurationElement> l =
            new LinkedList<IConfigurationElement>();

        // A null name gives an empty list instead of failing.
        if (name == null)
            return l;
        
        IConfigurationElement[] elems = ext.getConfigurationElements();

        for (int i = 0; i < elems.length; i++) {
            String elemName = elems[i].getName();
            if (name.equals(elemName))
                l.add(elems[i]);
        }

        return l;
    }


    /**
     * Gets the extensions for the given extension point. For each extension,
     * a handle is returned which can be used to query for certain information
     * about the extension (in particular its subelements).
     *
     * @param point the name of the extension point
     *
     * @return the list of extension handles
     */
    public static LinkedList<IExtension> getExtensionsForPoint(String point) {

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        LinkedList<IExtension> l = new LinkedList<IExtension>();

        IConfigurationElement[] elems =
            registry.getConfigurationElementsFor(point);
        // We have to make sure that we don't add a handle twice
        // (if several subelements belong to the same extension)
        for (int i = 0; i < elems.length; i++) {
            // Elements returned for a point are top-level, so their parent is the declaring
            // IExtension. The contains check drops repeats while keeping first-seen order; it
            // costs one list scan per element.
            IExtension parent = (IExtension) elems[i].getParent();
            if (!l.contains(parent))
                l.add(parent);
        }
        return l;
    }


    /**
     * Gets the extension with the given ID for the given extension point.
     *
     * @param point extension point ID
     * @param extensionId ID of the extension
     *
     * @return the extension, or <I>null</I> if the extension point does not
     *    exist
     */
    public static IExtension getExtension(String point, String extensionId) {

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint ePoint = registry.getExtensionPoint(point);
        if (ePoint != null) {
            // Also null when the point exists but has no extension with this ID.
            return ePoint.getExtension(extensionId);
        }else{
            return null;
        }
    }


    /**
     * Gets a set of strings containing IDs of natures which are required by
     * the given nature, as listed in its <I>requires-nature</I> tags. Only
     * the direct requirements are returned.
     *
     * @param natureId the ID of the "root" nature
     *
     * @return the set of required natures
     */
    public static TreeSet<String> getRequiredNatures(String natureId) {

        TreeSet<String> set = new TreeSet<String>();
        
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // natureId must be the full ID of a declared nature, because both lookup results are
        // dereferenced directly. Only top-level requires-nature elements are read, and the TreeSet
        // returns them sorted and without duplicates.
        IExtensionPoint ePoint =
            registry.getExtensionPoint(NATURE_EXT_POINT_ID);

        IExtension natureExtension = ePoint.getExtension(natureId);
        IConfigurationElement[] extensionTags =
            natureExtension.getConfigurationElements();
        
        for (int i = 0; i < extensionTags.length; i++) {
            if (extensionTags[i].getName().equals("requires-nature")) {
                set.add(extensionTags[i].getAttribute("id"));
            }
        }
        
        return set;
    }


    /**
     * Gets the natures which are required by the nature 'natureId' recursively,
     * i.e. it gives not only all required natures listed in the 
     * <I>requires-nature</I> tags of the nature with the ID 'natureId', 
     * but also all natures required by these natures etc.
     *
     * @param natureId the ID of the "root" nature
     *
     * @return the set of required natures
     */
    public static TreeSet<String> getRequiredNaturesRecursive(String natureId) {

        TreeSet<String> reqNatures = new TreeSet<String>();
        return getRequiredNaturesDoRecursion(natureId, reqNatures);
    }


    /**
     * Gets the namespaces of all extensions known to the extension registry.
     *
     * @return array of namespaces 
     */
    public static String[] getNamespaces() {

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        return registry.getNamespaces();
    }


    /**
     * Prints the unique ID for each extension available to given output stream.
     * 
     * @param s output stream
     */
    public static void printKnownExtensions(PrintStream s){

        // Extensions are printed grouped by namespace, one unique identifier per line.
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        String[] namespaces = getNamespaces();
        
        for (int i = 0; i < namespaces.length; i++){
            IExtension[] ext = registry.getExtensions(namespaces[i]);

            for (int j = 0; j < ext.length; j++)
                s.println(ext[j].getUniqueIdentifier());
        }
    }


    /**
     * Does recursion for the getRequiredNaturesRecursive method.
     *
     * @param natureId the ID of the "root" nature
     * @param reqNatures set storing the result (usually empty)
     *
     * @return the required natures
     */
    private static TreeSet<String> getRequiredNaturesDoRecursion
    (String natureId, TreeSet<String> reqNatures) {

        // Build list of natures which have not been included yet
        LinkedList<String> reallyNewNatures = new LinkedList<String>();
        TreeSet<String> newNatures = getRequiredNatures(natureId);
        // reqNatures is the single set shared by every recursion level, so the later addAll merges
        // it into itself. Each new ID is added before any recursive call, which makes cycles end:
        // if A requires B and B requires A, the result for A is {A, B}, which contains the root
        // itself.
        for (String newId: newNatures) {
            if (!reqNatures.contains(newId)) {
                reallyNewNatures.add(newId);
                reqNatures.add(newId);
            }
        }
        
        // Recursion stop: all new natures have been looked up
        // Otherwise, search for all new natures
        for (String reallyNewId: reallyNewNatures)
            reqNatures.addAll
                (getRequiredNaturesDoRecursion(reallyNewId, reqNatures));
        
        return reqNatures;
    }


    // MAP STUFF
    // =========

    /**
     * Returns the registered extension ID for the given class that implements
     * an extension of the given type. Assumption is: Only one instance of an
     * extension of the given type exists for any kind of class.
     *
     * @param extPointName extension point name
     * @param className class implementing the extension of the given type
     *
     * @return ID of the given extension, or <I>null</I> if the extension does
     *         not exist
     */
    public static String getIdForStandardExtPoints(String extPointName,
                                                   String className) {

        // A miss rescans the whole point. Misses are not cached, so an unknown class triggers a
        // rescan on every call.
        String key = generateMapKey(extPointName, className);
        String id = s_classToIdMap.get(key);

        if (id == null) {
            // Maybe an additional extension has been added in between;
            // otherwise, it's not a valid extension
            updateClassIdMapForStandardExtPoints(extPointName);
            id = s_classToIdMap.get(key);
        }
        return id;
    }


    /**
     * Returns the registered extension ID for the given class that implements
     * an extension of the given type. Assumption is: Only one instance of an
     * extension of the given type exists for any kind of class.
     *
     * @param clazz class that implements the extension of the given type
     * @param extPointId extension point ID
     * @param attribElem path to element that contains the required attribute
     * @param attribName the name of the attribute that will specify a class to
     *    be compared with <I>clazz</I>
     *
     * @return ID of the given extension, or <I>null</I> if the extension does
     *         not exist
     */
    private static String getIdForExtPoint(Class clazz, String extPointId,
                                           String attribElem,
                                           String attribName) {

        // Same cache and key scheme as getIdForStandardExtPoints, but the values stored here are
        // unique extension identifiers.
        String key = generateMapKey(extPointId, clazz.getName());
        String id = s_classToIdMap.get(key);

        if (id != null)
            return id;

        // On a miss every extension of the point is cached, not just the requested one. An
        // extension whose path matches zero or several elements, or that lacks the attribute, is
        // stored under "<point>/null". When two extensions name the same class, the later one
        // overwrites the earlier.
        LinkedList<IExtension> l = getExtensionsForPoint(extPointId);

        for (IExtension extension: l) {
            String extId = extension.getUniqueIdentifier();

            String className = getAttribute(extension, attribElem, attribName);
            s_classToIdMap.put(generateMapKey(extPointId, className), extId);
        }

        return s_classToIdMap.get(key);
    }


    private static void updateClassIdMapForStandardExtPoints
    (String extPointName) {

        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IConfigurationElement[] extensions =
            registry.getConfigurationElementsFor(extPointName);

        for (int i = 0; i < extensions.length; i++) {
            // Elements without a class attribute all share the key "<point>/null". For repeated
            // class names the last element read wins.
            String className = extensions[i].getAttribute("class");
            String id = extensions[i].getAttribute("id");
            String key = generateMapKey(extPointName, className);
            s_classToIdMap.put(key, id);
        }
    }

    
    private static String generateMapKey(String extPointId, String className) {
        // Example: ("org.eclipse.ui.views", "a.b.MyView") gives "org.eclipse.ui.views/a.b.MyView".
        // A null class name becomes the text "null".
        return extPointId + "/" + className;
    }
    
    
    /**
     * This method is used to assert that values of attributes are unique between extensions,
     * and return a default of OK if no duplicates detected, an error otherwise.<br>
     * It checks all elements that are reachable at a specific path for an extension point.
     * @param element extension point id
     * @param path path to elements
     * @param attrib name of attribute to check for uniqueness
     * @return status
     */    
    public static OperationStatus checkUniqueExtensionAttribute(String element,String path,String attrib) {
    	// The status starts as OK and gains one entry per duplicate. Elements without the
    	// attribute are ignored, values compare case-sensitively, and path must not be empty.
    	OperationStatus status = OperationStatus.getOkStatus();
    	Map<String, IContributor> attrToContributor = new HashMap<String, IContributor>();
    	for (IExtension extension : ExtensionManager.getExtensionsForPoint(element)) {
    		for (IConfigurationElement elem : ExtensionManager.getConfigurationElements(extension, path)) {
    			String attribute = ExtensionManager.getAttributeWithDef(elem, attrib, null);
    			if (attribute == null)
    				continue;
   				// The first contributor seen for a value is kept. Three extensions with the value
   				// "x" therefore produce two entries, each pairing the first contributor with a
   				// later one. Repeats inside one extension are reported as well.
   				if (attrToContributor.containsKey(attribute))
    				status.addStatus(
    						PlatformOperationStatus.DUPLICATE_ID(
    								attrToContributor.get(attribute),
    								elem.getContributor(),
    								"Extension",
    								attribute,
    								element+"/"+path+"@"+attrib)
    							);
   				else
   					attrToContributor.put(attribute, elem.getContributor());
    		}
    	}
    	return status;
    }


    /**
     * Can be used to determine whether the given element is an executable 
     * extension that requires an optional plugin that is not available,
     * i.e. does not exist.
     */
    public static boolean executableExtensionRequiresMissingOptionalPlugin
            (IConfigurationElement element, String propertyName)
    {
        // Only the first child named propertyName is checked. The result is true only if the
        // bundle named by its "plugin" attribute cannot be found and the contributing bundle
        // declares that bundle as an optional requirement. Every other case, including a missing
        // attribute, gives false.
        IConfigurationElement[] children = element.getChildren(propertyName);
        if (children != null && children.length > 0) {
                //only check first occurence, not all
            String plugIn = getAttributeWithDef(children[0], ATTR_PLUGIN, null);
            if (plugIn != null) {
                Bundle bundle = Platform.getBundle(plugIn);
                if (bundle==null) {
                    // check whether the contributing plug-in requires the
                    // missing plug-in optionally
                    String contributorName = element.getContributor().getName();
                    Bundle contributingBundle = Platform.getBundle(contributorName);
                    if (BundleUtils.isRequiredOptional(contributingBundle, plugIn)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }    
}
