/*
 * Runs the analyzer's entry point on one missing path and one real schema while capturing standard
 * error. It then checks the error line for the missing file, and the dump written next to the
 * schema with the suffix .analyzed.
 */
package lorlara.tresos.lib2.util.xsd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XSDAnalyzerTest {

    @Test
    void dumpsEachReadableSchemaAndReportsTheOthers(@TempDir Path dir) throws Exception {
        Path xsd = Files.copy(Paths.get(XSDAnalyzerTest.class.getResource("/util/old.xsd").toURI()), dir.resolve("old.xsd"));
        Path missing = dir.resolve("missing.xsd");
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.err is swapped for a buffer and restored in finally, so later tests print to the
        // real stream even if main throws.
        System.setErr(new PrintStream(buffer, true));
        try {
            XSDAnalyzer.main(new String[] { missing.toString(), xsd.toString() });
        } finally {
            System.setErr(err);
        }
        assertTrue(buffer.toString().contains("Cannot read file " + missing));
        String dump = Files.readString(dir.resolve("old.xsd.analyzed"));
        // The dump indents children by nesting depth and marks references with REF-->. KIND's
        // restriction is printed as constructor text holding its enumeration values.
        assertTrue(dump.contains("\n  PKG(TYPE)\n    REF-->NAMED(GROUP)\n    PKG/ITEM(ELEMENT"), dump);
        assertTrue(dump.contains("PKG/KIND(ELEMENT minOccurs=0  type=AR:KIND  new Restriction(\"[A   B   ]\", \"\", -1 ) )"), dump);
    }
}
