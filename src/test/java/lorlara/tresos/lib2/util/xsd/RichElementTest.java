/*
 * Checks schema elements built from XSD. A named type used from several places records each user
 * once, and a self-referencing element resolves to the same object instead of looping. An
 * attribute with an inline simple type keeps its enumeration values.
 */
package lorlara.tresos.lib2.util.xsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.StringReader;
import java.util.List;
import java.util.Set;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class RichElementTest {

    @Test
    void resolvesSharedAndRecursiveReferencesOnce() throws Exception {
        // the group NAMED (SHORT-NAME of type IDENT) is referenced by PKG and ITEM
        RichElement root = XSDDiffer.parseXSD(new File(RichElementTest.class.getResource("/util/old.xsd").toURI()));
        // IDENT lists its users in order: SHORT-NAME, reached through the group that PKG and ITEM
        // share, and NOTE under PKG. SHORT-NAME appears once, not once per referencing type.
        List<RichElement> identUsers = root.getChild("IDENT").getSubTypes();
        assertEquals(List.of(root.getChild("SHORT-NAME"), root.getChild("PKG").getChild("NOTE")), identUsers);

        String recursive = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:AR='http://x/ar'>"
                + "<xsd:element name='E'><xsd:complexType><xsd:sequence><xsd:element ref='AR:E' minOccurs='0'/>"
                + "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>";
        // E refers to itself through the ref, so its only child must be the very same object.
        RichElement e = new RichElement(new SAXBuilder().build(new StringReader(recursive)).getRootElement()).getChild("E");
        assertSame(e, e.getChildren().get(0));
        e.setErrorCode("E1");
        assertEquals("E1", e.getErrorCode());
    }

    @Test
    void keepsRestrictionsOfAnonymousSimpleTypes() throws Exception {
        // ID's built-in NCName type needs no declaration
        String schema = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
                + "<xsd:complexType name='T'><xsd:sequence><xsd:element name='ID' type='xsd:NCName'/></xsd:sequence>"
                + "<xsd:attribute name='MODE'><xsd:simpleType><xsd:restriction base='xsd:string'>"
                + "<xsd:enumeration value='ON'/><xsd:enumeration value='OFF'/></xsd:restriction></xsd:simpleType>"
                + "</xsd:attribute></xsd:complexType></xsd:schema>";
        // MODE's allowed values come from the simpleType written inside the attribute itself, not
        // from a named type.
        RichElement t = new RichElement(new SAXBuilder().build(new StringReader(schema)).getRootElement()).getChild("T");
        assertEquals(Set.of("ON", "OFF"), t.getChild("MODE").getRestriction().getEnumerations());
    }
}
