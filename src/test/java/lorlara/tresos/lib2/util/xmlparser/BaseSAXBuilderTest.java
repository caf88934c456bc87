/*
 * Parses a small document with a builder that records the file name and the start and end lines of
 * each element. It then checks those positions and a few child lookup helpers.
 */
package lorlara.tresos.lib2.util.xmlparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import lorlara.tresos.lib2.util.xml.JDomUtils;

import java.io.StringReader;
import java.util.List;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

class BaseSAXBuilderTest {

    @Test
    void recordsFileAndLinesOfEachElement() throws Exception {
        BaseSAXBuilder builder = new BaseSAXBuilder(null, new BaseJDOMFactory(), false);
        builder.setFileName("a.xml");
        Element root = builder.build(new StringReader("<r>\n <c>t</c>\n <c>\n  <d/>\n </c>\n</r>\n")).getRootElement();
        List<Element> children = JDomUtils.getChildren(root, "c");
        BaseXMLElement second = (BaseXMLElement) children.get(1);
        assertEquals("c (a.xml, line 3)", second.toString());
        assertEquals(5, second.getEndLine());
        assertEquals(6, ((BaseXMLElement) root).getEndLine());
        // The text comes from the first c only. d is not a direct child of the root, so looking it
        // up there gives null.
        assertEquals("t", JDomUtils.getChildText(root, "c"));
        assertNull(JDomUtils.getChild(root, "d"));
        assertEquals(1, JDomUtils.getChildren(second).size());
    }
}
