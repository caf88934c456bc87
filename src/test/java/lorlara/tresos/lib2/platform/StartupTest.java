package lorlara.tresos.lib2.platform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Command-line preprocessing: leading -Dkey=value arguments become system properties, the rest, from the
 * first argument without a dash (an empty one too), is passed on.
 */
class StartupTest {

    @Test
    void preprocessCommandlineSetsLeadingPropertiesAndKeepsTheRest() {
        assertArrayEquals(new String[] { "-x", "", "-Dlater=1" },
                Startup.preprocessCommandline(new String[] { "-Dlib2.startupTest=on", "-x", "", "-Dlater=1" }));
        assertEquals("on", System.getProperty("lib2.startupTest"));
        assertEquals(null, System.getProperty("later"));
    }
}
