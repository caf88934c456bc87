package lorlara.tresos.lib2.util.xsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.StringReader;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class RichElementTest {

    @Test
    void resolvesSharedAndRecursiveReferencesOnce() throws Exception {
        // the group NAMED (SHORT-NAME of type IDENT) is referenced by PKG and ITEM
        RichElement root = XSDDiffer.parseXSD(new File(RichElementTest.class.getResource("/util/old.xsd").toURI()));
        List<RichElement> identUsers = root.getChild("IDENT").getSubTypes();
        assertEquals(List.of(root.getChild("SHORT-NAME"), root.getChild("PKG").getChild("NOTE")), identUsers);

        String recursive = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:AR='http://x/ar'>"
                + "<xsd:element name='E'><xsd:complexType><xsd:sequence><xsd:element ref='AR:E' minOccurs='0'/>"
                + "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>";
        RichElement e = new RichElement(new SAXBuilder().build(new StringReader(recursive)).getRootElement()).getChild("E");
        assertSame(e, e.getChildren().get(0));
    }
}
