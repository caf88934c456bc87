/*
 * Indexes schema elements by type and XPath so each pair maps to at most one element. It also
 * keeps two pending maps: elements whose extension and elements whose reference still have to be
 * resolved. Callers read those maps, resolve the entries, then clear them.
 */
package lorlara.tresos.lib2.util.xsd;

import lorlara.tresos.lib2.util.TwinMap;
import lorlara.tresos.lib2.util.xsd.RichElement.TYPE;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class ElementRegistry {

    /**
     * Two-key lookup, type first, then XPath.
     */
    public TwinMap<TYPE, String, RichElement> m_registry = new TwinMap<RichElement.TYPE, String, RichElement>();

    private Map<RichElement, Element> m_unresolvedExtensions = new HashMap<RichElement, Element>();

    private Map<RichElement, TYPE> m_unresolvedReferences = new HashMap<RichElement, TYPE>();

    public RichElement getRegisteredElement(final TYPE type, final String xPath) {
        return m_registry.get(type,xPath);
    }

    public void registerElement(final RichElement element) throws Exception {
        final String xPath = element.getXPath();
        if (xPath == null)
            throw new Exception("Cannot register an element without a name: "
                    + element.getElement());
        final TYPE type = element.getType();
        // Choice elements return without error but are not stored by this method.
        if (type == TYPE.CHOICE)
            return;

        // A second element with the same type and XPath is rejected, while the same XPath under
        // another type is allowed.
        if (getRegisteredElement(type, xPath) != null) {
            throw new Exception("tried to register an element a second time: "
                    + element);
        }
        m_registry.put(type, xPath, element);
    }

    public void addUnresolvedExtension(final RichElement parent, final Element root) {
        // Keyed by element, so adding the same element again replaces its earlier root.
        m_unresolvedExtensions.put(parent, root);
    }

    // Map<element,extensionElement>
    public Map<RichElement, Element> getUnresolvedExtension() {
        // Returns the map itself, so changes made through it show up here.
        return m_unresolvedExtensions;
    }

    public void clearUnresolvedExtension() {
        m_unresolvedExtensions.clear();
    }

    public void addUnresolvedReference(final RichElement root, final TYPE type) {
        // Keyed by element, so a later type replaces an earlier one for the same element.
        m_unresolvedReferences.put(root, type);
    }

    public Map<RichElement, TYPE> getUnresolvedReferences() {
        return m_unresolvedReferences;
    }

    public void clearUnresolvedReferences() {
        m_unresolvedReferences.clear();
    }

}
