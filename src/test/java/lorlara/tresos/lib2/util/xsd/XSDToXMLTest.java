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
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd).newValidator()
                .validate(new StreamSource(out));
        String xml = Files.readString(out.toPath());
        assertTrue(xml.contains("<KIND>A</KIND>") && xml.contains("<LABEL>"), xml);
        assertFalse(xml.contains("<ITEM"), xml);
    }
}
