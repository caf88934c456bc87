/*
 * Builds an in-memory Manifest whose entry map lists the files of a CryptoContainer, each with
 * empty attributes, and whose main attributes are empty. The container's jar is used when present,
 * otherwise its base directory. Entry names are slash-separated paths relative to the container
 * root, and META-INF content found while scanning is skipped. An optional list of file or
 * directory names limits the entries.
 */
package lorlara.tresos.lib2.cryptocontainer;

import lorlara.tresos.lib2.util.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

class ProxyManifest extends Manifest {

    /**
     * Both maps are returned by the overridden getters, so callers see these instead of the maps
     * held by the Manifest superclass.
     */
    private Attributes m_attr = new Attributes();

    private Map<String, Attributes> m_entries = new HashMap<String, Attributes>();

    public ProxyManifest(CryptoContainer container, String[] files)
            throws FileNotFoundException {
        File basePath = container.getBasePath();
        JarFile jarFile = container.getJar();
        if (jarFile != null) {
            initByJarFile(files, jarFile);
        } else if (basePath != null) {
            initByDirectory(files, basePath);
        } else {
            throw new FileNotFoundException("File not found: "); //$NON-NLS-1$
        }
    }

    /**
     * A null or empty files array selects every file. Otherwise an entry matches when its name
     * equals a listed name or starts with a listed name plus "/"; e.g. listing "keys" selects
     * "keys/a.pem" but not "keysets/b.pem". Names starting with META-INF are always skipped,
     * including e.g. "META-INFO.txt".
     */
    private void initByJarFile(String[] files, JarFile jarFile) {
        Set<String> fileNames = null;
        Set<String> dirPrefixes = null;
        if (files != null && files.length > 0) {
            fileNames = new HashSet<String>(Arrays.asList(files));
            dirPrefixes = new HashSet<String>();
            for (String name : fileNames) {
                dirPrefixes.add(name + "/");
            }
        }
        for (Enumeration<JarEntry> entries = jarFile.entries(); entries
                .hasMoreElements();) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            if (!entry.isDirectory() && !name.startsWith("META-INF")
                    && (fileNames == null || fileNames.contains(name) || isPrefixed(
                            dirPrefixes, name))) {
                m_entries.put(name, new Attributes());
            }
        }
    }

    private boolean isPrefixed(Set<String> dirPrefixes, String name) {
        for (String dirPrefix : dirPrefixes) {
            if (name.startsWith(dirPrefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In this mode a null files array selects the whole tree, while an empty array selects
     * nothing. Listed names have backslashes turned into slashes. Names that do not exist are
     * skipped, directories are walked, and plain files keep the listed name as their entry key.
     */
    private void initByDirectory(String[] files, File basePath) {
        if (files == null) {
            recursiveAddFiles(basePath, basePath);
        } else {
            for (String oneFile : files) {
                oneFile = oneFile.replaceAll("\\\\", "/");
                File fileOrDir = new File(basePath, oneFile);
                if (fileOrDir.exists()) {
                    if (fileOrDir.isDirectory()) {
                        recursiveAddFiles(basePath, fileOrDir);
                    } else {
                        m_entries.put(oneFile, new Attributes());
                    }
                }
            }
        }
    }

    /**
     * Adds each file below dir that passes Files.VERSION_CONTROL_FILTER, keyed by its path
     * relative to root; e.g. root /base and file /base/a/b.txt give "a/b.txt". A rejected
     * directory is not descended into, and META-INF is skipped only directly under root.
     */
    private void recursiveAddFiles(File root, File dir) {
        for (String child : dir.list()) {
            if (dir.equals(root) && "META-INF".equals(child)) {
                continue;
            }
            if (Files.VERSION_CONTROL_FILTER.accept(dir, child)) {
                File childFile = new File(dir, child);
                if (childFile.isDirectory()) {
                    recursiveAddFiles(root, childFile);
                } else {
                    String relativePath = childFile.getAbsolutePath()
                            .substring(root.getAbsolutePath().length() + 1);
                    relativePath = relativePath.replaceAll("\\\\", "/");
                    m_entries.put(relativePath, new Attributes());
                }
            }
        }
    }

    @Override
    public Attributes getMainAttributes() {
        return m_attr;
    }

    @Override
    public Map<String, Attributes> getEntries() {
        return m_entries;
    }

}
