/*
 * Checks that a plug-in's per-module state survives a save and is read back by a fresh
 * StateManager. Also checks that DefaultPreferencesProperties reads typed defaults from a
 * properties file, either in the configuration area or in installFiles/configuration beside the
 * install location. Each defaults test writes its file, then calls reset() so the next get reads
 * it. In finally it deletes the file and resets again, so later tests see no leftover values. The
 * last test holds the defaults' monitor so that a reader thread has to wait while put() loads the
 * values.
 */
package lorlara.tresos.lib2.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.plugin.PlugInLib2;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/**
 * A plug-in's state kept across a save and a new start; the defaults of the configuration read.
 */
class StateManagerHostTest {

    /** A new start of the state manager: a fresh instance that reads the saved files. */
    static StateManager restarted() throws Exception {
        // The constructor is not public, so reflection with setAccessible builds a second instance
        // next to INSTANCE. Its getPlugInState has to read what save() wrote.
        Constructor<StateManager> constructor = StateManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    void keepsAPlugInsStateAcrossASaveAndANewStart() throws Exception {
        PlugInLib2 plugin = PlugInLib2.getDefault();
        // Module names must match the pattern quoted in the message below. "hostTest" passes, but
        // the one-letter "a" fails, because the pattern needs at least two characters.
        StateManager.INSTANCE.getPlugInState(plugin, "hostTest").putString("key", "kept");
        StateManager.INSTANCE.save();

        StateManager restarted = restarted();
        assertEquals("kept", restarted.getPlugInState(plugin, "hostTest").getString("key"));
        // State is kept per module: another module name for the same plug-in finds nothing under
        // "key".
        assertNull(restarted.getPlugInState(plugin, "otherModule").getString("key"));
        assertEquals("Parameter module must match \"^[a-zA-Z][a-zA-Z0-9_.]+$\".",
                assertThrows(IllegalArgumentException.class, () -> StateManager.INSTANCE.getPlugInState(plugin, "a")).getMessage());
    }

    @Test
    void readsTheDefaultsOfTheConfiguration() throws Exception {
        File file = new File(Platform.getConfigurationLocation().getURL().getFile(), DefaultPreferencesProperties.DEFAULT_PREFERENCES_FILE);
        Files.writeString(file.toPath(), "name=value\ncount=42\nflag=true\nbad=x\n");
        DefaultPreferencesProperties defaults = DefaultPreferencesProperties.INSTANCE;
        // reset() drops any values already loaded, so the get calls below read the file just
        // written.
        defaults.reset();
        try {
            assertEquals("value", defaults.get("name", "none"));
            assertEquals(42, defaults.get("count", 0));
            assertTrue(defaults.get("flag", false));
            // The value "x" cannot be read as an int, so get returns the default 7 that is passed
            // in instead of failing.
            assertEquals(7, defaults.get("bad", 7));
            assertEquals("none", defaults.get("missing", "none"));
            assertTrue(defaults.containsKey("count"));
            assertFalse(defaults.containsKey("missing"));
        } finally {
            Files.delete(file.toPath());
            defaults.reset();
        }
    }

    @Test
    void readsTheDefaultsBesideTheInstallation() throws Exception {
        // installFiles is a sibling of the install directory: it is the install location's parent
        // plus "installFiles", and the file goes in its configuration subfolder.
        File root = new File(new File(Platform.getInstallLocation().getURL().getFile()).getParentFile(), "installFiles");
        File file = new File(root, "configuration/" + DefaultPreferencesProperties.DEFAULT_PREFERENCES_FILE);
        Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), "name=installed\n");
        DefaultPreferencesProperties.INSTANCE.reset();
        try {
            assertEquals("installed", DefaultPreferencesProperties.INSTANCE.get("name", "none"));
        } finally {
            Files.delete(file.toPath());
            // The deletes go from the innermost entry outwards, because Files.delete refuses a
            // directory that is not empty.
            Files.delete(file.getParentFile().toPath());
            Files.delete(root.toPath());
            DefaultPreferencesProperties.INSTANCE.reset();
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    void aThreadThatWaitedForTheLoadKeepsTheValuesPut() throws Exception {
        DefaultPreferencesProperties defaults = DefaultPreferencesProperties.INSTANCE;
        defaults.reset();
        String[] seen = new String[1];
        Thread reader = new Thread(() -> seen[0] = defaults.get("put", "none"));
        synchronized (defaults) {
            // the reader waits for the load this thread makes with put()
            reader.start();
            // Waits at most 500 × 10 ms = 5 s for the reader to show BLOCKED, which means it is
            // waiting for the monitor held here. The put below then runs before the reader's get.
            for (int i = 0; i < 500 && reader.getState() != Thread.State.BLOCKED; i++) {
                Thread.sleep(10);
            }
            defaults.put("put", "value");
        }
        reader.join();
        defaults.reset();
        // seen[0] is read after join(), which makes the reader's write visible. The test passes
        // only if the reader saw the value put by this thread rather than "none".
        assertEquals("value", seen[0]);
    }
}
