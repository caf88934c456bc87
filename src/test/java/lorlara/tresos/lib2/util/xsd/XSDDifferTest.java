/*
 * Compares two schemas through the differ's entry point. It checks the report on standard output
 * against the expected changes, and the generated transformer code on standard error. A third
 * argument names an element whose removal is left out of the report. An unreadable second schema
 * makes main throw.
 */
package lorlara.tresos.lib2.util.xsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class XSDDifferTest {

    /**
     * Turns a resource name under /util into a file path to pass to main.
     */
    private static String schema(String name) throws Exception {
        return new File(XSDDifferTest.class.getResource("/util/" + name).toURI()).getPath();
    }

    /** Runs main and returns its standard output and standard error. */
    private static String[] run(String... args) throws Exception {
        // Both streams are swapped before main runs and restored in finally, so a throwing main
        // still leaves System.out and System.err as they were.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(), errBuffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBuffer, true));
        System.setErr(new PrintStream(errBuffer, true));
        try {
            XSDDiffer.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] { outBuffer.toString(), errBuffer.toString() };
    }

    @Test
    void reportsDifferencesAndPrintsTransformer() throws Exception {
        String[] result = run(schema("old.xsd"), schema("new.xsd"));
        for (String line : new String[] { "enums added: PKG/KIND: [C]", "enums removed: PKG/KIND: [B]",
                "added mandatory: PKG#LABEL", "removed: NOTE (all elements with that name)",
                "added mandatory: ITEM#DESC", "removed: ITEM#ITEM/UUID(ELEMENT", // UUID became an attribute
                "restriction changed: NAMED/SHORT-NAME" }) {
            assertTrue(result[0].contains(line), line);
        }
        // NAMED is used by PKG and ITEM; the optional attribute S became prohibited
        assertEquals(result[0].indexOf("restriction changed: NAMED/SHORT-NAME"), result[0].lastIndexOf("restriction changed"));
        assertFalse(result[0].contains("min/max occurs changed"), result[0]);
        // The transformer text lists added and removed element paths and enum changes as old and
        // new pairs, with null on the missing side. It also holds rename lookups in both
        // directions.
        for (String line : new String[] { "addElementPath( \"PKG/LABEL\", ADDED_TAGS );",
                "addElementPath( \"PKG/NOTE\", REMOVED_TAGS );", "addEnum( new JDomEnum( \"PKG/KIND\", null, \"C\", true ) );",
                "addEnum( new JDomEnum( \"PKG/KIND\", \"B\", null, true ) );",
                "String newTag = getTagName( RENAMED_TAGS.getValue( oldTag ) );",
                "String oldTag = getTagName( RENAMED_TAGS.getKey( newTag ) );" }) {
            assertTrue(result[1].contains(line), line);
        }
        // Naming NOTE as a third argument keeps its removal out of the report.
        assertFalse(run(schema("old.xsd"), schema("new.xsd"), "NOTE")[0].contains("removed: NOTE"));
        // The missing second file comes out of main as a RuntimeException, not as a line on
        // standard error.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> run(schema("old.xsd"), "missing.xsd"));
        assertTrue(ex.getMessage().startsWith("Cannot read file "));
    }
}
