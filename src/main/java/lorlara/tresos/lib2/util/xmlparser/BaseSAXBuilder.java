package lorlara.tresos.lib2.util.xmlparser;

import org.jdom.JDOMFactory;
import org.jdom.input.SAXBuilder;
import org.jdom.input.SAXHandler;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This custom {@link SAXBuilder} records the file name and the start and end line numbers provided by the
 * {@link Locator} on each created {@link BaseXMLElement}.
 */
public class BaseSAXBuilder extends SAXBuilder {

	private class MySAXHandler extends SAXHandler {
		public MySAXHandler(final JDOMFactory factory) {
			super(factory);
		}

		/**
		 * @see org.jdom.input.SAXHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {
			// Must be done before super.endElement, which finishes the current element. After that
			// call getCurrentElement no longer refers to the element being closed.
			final Locator locator = getDocLocator();
			if (locator != null) {
				((BaseXMLElement)this.getCurrentElement()).setEndLine(locator.getLineNumber());
			}
			super.endElement(uri, localName, qName);
		}

		/**
		 * @see org.jdom.input.SAXHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
		 *      org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes atts)
				throws SAXException {
			// super.startElement creates the element, so the start line can only be set
			// afterwards.
			super.startElement(uri, localName, qName, atts);
			final Locator locator = getDocLocator();
			if (locator != null) {
				((BaseXMLElement)this.getCurrentElement()).setStartLine(locator.getLineNumber());
				((BaseXMLElement)this.getCurrentElement()).setFileName(m_fileName);
			}
		}
		
		private Locator m_docLocator = null;

		/**
		 * The locator is cached after the first non-null lookup and looked up again while it is
		 * still null.
		 */
		private Locator getDocLocator() {
			if (m_docLocator == null) {
				m_docLocator = this.getDocumentLocator();
			}
			return m_docLocator;
		}
	}

	public BaseSAXBuilder(final String adapterClass, final JDOMFactory autosarFactory, final boolean validate) {
		super(adapterClass, validate);
		// The factory must create BaseXMLElement instances, otherwise the casts in the handler
		// throw ClassCastException.
		m_factory = autosarFactory;
	}
	
	/**
	 * Sets the file name for the JDOM element. This must be called before calling <code>BaseSAXBuilder.build</code>.
	 * 
	 * @param fileName The file name to use
	 */
	public void setFileName(String fileName) {
		// Applies to every element built afterwards until it is set again.
		m_fileName = fileName;
	}
	
	private String m_fileName = null;
	private JDOMFactory m_factory = null;
	
	/**
	 * @see org.jdom.input.SAXBuilder#createContentHandler()
	 */
	@Override
	protected SAXHandler createContentHandler() {
		return new MySAXHandler(m_factory);
	}

}
