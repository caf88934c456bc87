/*
 * Checks that a path whose file-name part is the pattern *.xml expands to the matching regular
 * files of its folder. The path can be absolute or relative to a given base folder.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WildcardResolverTest {

    @Test
    void expandsFileNamePatternToFilesOfFolder(@TempDir Path dir) throws Exception {
        Path cfg = Files.createDirectory(dir.resolve("cfg"));
        for (String name : new String[] { "a.xml", "b.xml", "c.txt" }) {
            Files.createFile(cfg.resolve(name));
        }
        // d.xml is a folder, so it must not show up among the results even though its name matches
        // the pattern.
        Files.createDirectory(cfg.resolve("d.xml"));
        OperationStatus status = OperationStatus.getOkStatus();
        // The part after @ is kept on each expanded path, as the expected set shows. An absolute
        // pattern is given a null base folder.
        WildcardResolver absolute = new WildcardResolver(cfg + "/*.xml@ct", null);
        assertTrue(absolute.isWildcardPath());
        assertEquals(Set.of(cfg.resolve("a.xml") + "@ct", cfg.resolve("b.xml") + "@ct"),
                new HashSet<>(absolute.resolveWildCardPath(status)));
        assertEquals(Set.of("cfg/a.xml", "cfg/b.xml"),
                new HashSet<>(new WildcardResolver("cfg/*.xml", dir).resolveWildCardPath(status)));
        assertEquals(Set.of("a.xml", "b.xml"), new HashSet<>(new WildcardResolver("*.xml", cfg).resolveWildCardPath(status)));
    }
}
