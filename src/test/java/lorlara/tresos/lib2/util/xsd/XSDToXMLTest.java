/*
 * Generates a sample instance document from a schema and checks the result. The output must pass
 * validation against the same schema using the standard schema factory. Elements named in the skip
 * list are left out, and every alternative of a choice, nested choices included, gets written.
 */
package lorlara.tresos.lib2.util.xsd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XSDToXMLTest {

    @Test
    void writesAnInstanceTheSchemaAccepts(@TempDir Path dir) throws Exception {
        File xsd = new File(XSDToXMLTest.class.getResource("/util/new.xsd").toURI());
        File out = dir.resolve("sample.arxml").toFile();
        // PKG holds xsd:unsignedInt and xsd:dateTime elements, an NMTOKEN with maxLength and a -REF
        // whose DEST its type declares
        new XSDToXML(xsd, "http://x/ar new.xsd", List.of("ITEM")).run(out);
        // The validator throws on any violation, so getting past this call is the main check.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd).newValidator()
                .validate(new StreamSource(out));
        String xml = Files.readString(out.toPath());
        // KIND gets the value A from its enumeration, and LABEL is written.
        assertTrue(xml.contains("<KIND>A</KIND>") && xml.contains("<LABEL>"), xml);
        assertFalse(xml.contains("<ITEM"), xml);
    }

    @Test
    void writesEveryAlternativeOfANestedChoice(@TempDir Path dir) throws Exception {
        // Y is one alternative of PKG's choice and holds a choice of A and B itself
        String choice = "<xsd:choice><xsd:element name='%s' type='%s'/><xsd:element name='%s' type='xsd:string'/></xsd:choice>";
        Path xsd = Files.writeString(dir.resolve("choice.xsd"), "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
                + " xmlns:AR='http://x/ar' targetNamespace='http://x/ar' elementFormDefault='qualified'>"
                + "<xsd:element name='AUTOSAR' type='AR:AUTOSAR'/><xsd:complexType name='AUTOSAR'><xsd:sequence>"
                + "<xsd:element name='PKG' type='AR:PKG' maxOccurs='unbounded'/></xsd:sequence></xsd:complexType>"
                + "<xsd:complexType name='PKG'>" + String.format(choice, "Y", "AR:Y", "Y2") + "</xsd:complexType>"
                + "<xsd:complexType name='Y'>" + String.format(choice, "A", "xsd:string", "B") + "</xsd:complexType>"
                + "</xsd:schema>");
        File out = dir.resolve("choice.arxml").toFile();
        // An empty skip list keeps every element.
        new XSDToXML(xsd.toFile(), "http://x/ar choice.xsd", List.of()).run(out);
        String xml = Files.readString(out.toPath());
        // A, B and Y2 must all appear, so the writer goes past the first alternative of both the
        // outer and the inner choice.
        assertTrue(xml.contains("<A>") && xml.contains("<B>") && xml.contains("<Y2>"), xml);
    }
}
