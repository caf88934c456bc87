/*
 * Builds containers from temporary folders and hand-made jar files and checks what CryptoContainer
 * lists, reads and extracts, what it refuses and with which status code. write and jar create the
 * inputs, paths reduces a file set to sorted relative paths, and read returns a file's content as
 * UTF-8 text. Each opened container is closed at the end of its test, and the signature test also
 * checks that a failing constructor releases its jar.
 */
package lorlara.tresos.lib2.cryptocontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.CryptoOperationStatus;
import lorlara.tresos.lib2.util.InvalidOperationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Containers without a crypto manifest (files listed from the folder or jar) and the refusal of a
 * manifest whose signature does not check against the built-in key.
 */
class CryptoContainerTest {

    @TempDir
    Path m_dir;

    private static void write(Path file, String text) throws IOException {
        // Creating the parent folders lets callers pass nested paths such as "sub/deep/c.txt"
        // directly.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static File jar(Path file, String... namesAndTexts) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
            // namesAndTexts alternates entry name and content, so it is read in steps of two; an
            // odd count fails with ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file.toFile();
    }

    private static Set<String> paths(Set<CryptoFile> files) {
        // A TreeSet sorts the paths, which makes the failure message readable when the sets
        // differ.
        Set<String> result = new TreeSet<>();
        for (CryptoFile file : files) {
            result.add(file.getRelativePath());
        }
        return result;
    }

    private static String read(CryptoFile file) throws Exception {
        try (InputStream in = file.openInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void opensListsReadsSelectsAndExtracts() throws Exception {
        Path src = m_dir.resolve("src");
        write(src.resolve("a.txt"), "A");
        write(src.resolve("sub/b.txt"), "B");
        write(src.resolve("sub/deep/c.txt"), "C");
        write(src.resolve("META-INF/x.txt"), "X");

        CryptoContainer folder = new CryptoContainer(src.toFile());
        // Files under META-INF are left out of the list although they exist in the folder.
        assertEquals(Set.of("a.txt", "sub/b.txt", "sub/deep/c.txt"), paths(folder.getFileList()));
        // Only the direct file of "sub" is listed; "sub/deep/c.txt" lies one level lower and is
        // not returned.
        assertEquals(Set.of("sub/b.txt"), paths(folder.getFileList("sub", null)));
        assertEquals("A", read(folder.getFile("a.txt")));
        folder.extractAllFiles(m_dir.resolve("out").toFile());
        // Extraction keeps each relative path below the target folder, so c.txt lands in
        // out/sub/deep.
        assertEquals("C", Files.readString(m_dir.resolve("out/sub/deep/c.txt")));
        folder.close();

        CryptoContainer selected = new CryptoContainer(src.toFile(), new String[] { "sub" });
        assertEquals(Set.of("sub/b.txt", "sub/deep/c.txt"), paths(selected.getFileList()));
        // the selected folder is left out of the extracted paths
        selected.extractAllFiles(m_dir.resolve("sel").toFile());
        assertEquals("C", Files.readString(m_dir.resolve("sel/deep/c.txt")));
        selected.close();

        CryptoContainer jar = new CryptoContainer(jar(m_dir.resolve("c.jar"), "a.txt", "A", "sub/b.txt", "B",
                "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n"));
        // The jar's META-INF/MANIFEST.MF entry is kept out of the list as well.
        assertEquals(Set.of("a.txt", "sub/b.txt"), paths(jar.getFileList()));
        assertEquals("B", read(jar.getFile("sub/b.txt")));
        jar.close();
    }

    @Test
    void refusesPathsLeavingTheTargetFolder() throws Exception {
        // The entry name "../escaped.txt" points one level above any folder it is extracted into.
        CryptoContainer jar = new CryptoContainer(jar(m_dir.resolve("evil.jar"), "../escaped.txt", "E"));
        File target = m_dir.resolve("target").toFile();
        InvalidOperationException ex = assertThrows(InvalidOperationException.class, () -> jar.extractAllFiles(target));
        assertEquals(CryptoOperationStatus.CODE_ERROR_WHILE_WRITING_FILE, ex.getCode());
        // m_dir is the parent of target, so a missing file there shows the entry was refused
        // before anything was written.
        assertFalse(m_dir.resolve("escaped.txt").toFile().exists());
        jar.close();
    }

    @Test
    void refusesManifestWithBadSignature() throws Exception {
        File jar = jar(m_dir.resolve("signed.jar"), "a.txt", "A",
                "META-INF/CRYPTOMANIFEST.MF", "Manifest-Version: 1.0\n\nName: a.txt\n\n",
                "META-INF/CRYPTOMANIFESTSIG.MF", "123456789");
        // The signature content does not verify against the manifest, so construction fails and no
        // container is returned.
        InvalidOperationException ex = assertThrows(InvalidOperationException.class, () -> new CryptoContainer(jar));
        assertEquals(CryptoOperationStatus.CODE_ILLEGAL_SIGNATURE_KEY2, ex.getCode());
        // the refused container has released its jar
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalFile().equals(jar.getCanonicalFile()), "jar still open");
        }

        File empty = jar(m_dir.resolve("empty.jar"), "a.txt", "A",
                "META-INF/CRYPTOMANIFEST.MF", "Manifest-Version: 1.0\n\nName: a.txt\n\n",
                "META-INF/CRYPTOMANIFESTSIG.MF", "");
        ex = assertThrows(InvalidOperationException.class, () -> new CryptoContainer(empty));
        assertEquals(CryptoOperationStatus.CODE_ILLEGAL_SIGNATURE_KEY2, ex.getCode());
    }

    @Test
    void unreadableContainerIsNamedInTheMessage() throws Exception {
        Path notAJar = m_dir.resolve("notajar.bin");
        write(notAJar, "plain text");
        InvalidOperationException ex = assertThrows(InvalidOperationException.class,
                () -> new CryptoContainer(notAJar.toFile()));
        assertEquals(CryptoOperationStatus.CODE_ERROR_WHILE_READING_FILE, ex.getCode());
        // The message must name the file so a user can tell which container could not be read.
        assertTrue(ex.getMessage().contains("notajar.bin"), ex.getMessage());
    }

    @Test
    void leadingSlashInManifestNames() throws Exception {
        Path src = m_dir.resolve("src");
        write(src.resolve("a.txt"), "A");
        // the selection becomes the manifest name "/a.txt", the container strips the slash
        CryptoContainer folder = new CryptoContainer(src.toFile(), new String[] { "/a.txt" });
        // isFile and getFile take the name without the leading slash.
        assertTrue(folder.isFile("a.txt"));
        assertEquals("A", read(folder.getFile("a.txt")));
        folder.close();
    }
}
