/*
 * A JDOM factory whose four element-creating methods each return a BaseXMLElement, so a builder
 * using it yields elements that can carry a file name and line numbers. Non-element nodes come
 * from the default factory.
 */
package lorlara.tresos.lib2.util.xmlparser;

import org.jdom.DefaultJDOMFactory;
import org.jdom.Element;
import org.jdom.Namespace;

public class BaseJDOMFactory extends DefaultJDOMFactory {

	/**
	 * @see org.jdom.DefaultJDOMFactory#element(java.lang.String)
	 */
	@Override
	public Element element(final String name) {
		return new BaseXMLElement(name);
	}

	/**
	 * @see org.jdom.DefaultJDOMFactory#element(java.lang.String, org.jdom.Namespace)
	 */
	@Override
	public Element element(final String name, final Namespace namespace) {
		return new BaseXMLElement(name, namespace);
	}

	/**
	 * @see org.jdom.DefaultJDOMFactory#element(java.lang.String, java.lang.String)
	 */
	@Override
	public Element element(final String name, final String uri) {
		return new BaseXMLElement(name, uri);
	}

	/**
	 * @see org.jdom.DefaultJDOMFactory#element(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Element element(final String name, final String prefix, final String uri) {
		return new BaseXMLElement(name, prefix, uri);
	}

}
