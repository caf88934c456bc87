/*
 * Checks the log4j setup helpers. They enable packages at debug level into a writer, append a
 * package's output to a file, and turn every package off again after init.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerSetupTest {

    @Test
    void enablesPackagesAndLogsToFiles(@TempDir Path dir) throws Exception {
        StringWriter writer = new StringWriter();
        // Enabling util.test also covers its sub-logger util.test.Some, whose debug line reaches
        // the writer.
        LoggerSetup.enablePackages(new String[] { "util.test" }, writer);
        Logger logger = Logger.getLogger("util.test.Some");
        logger.debug("hello");
        assertTrue(writer.toString().contains(" DEBUG ") && writer.toString().contains("hello"), writer.toString());

        File nested = dir.resolve("sub/x.log").toFile();
        // The nested path's folder sub does not exist beforehand, so logToFile must create it. The
        // bare file has no parent at all, and that must not fail either.
        File bare = new File("LoggerSetupTest.log"); // no parent folder
        try {
            for (File file : new File[] { nested, bare }) {
                // The pattern %m%n writes only the message and a line end, so after trimming the
                // file holds just the file name.
                LoggerSetup.logToFile("util.test", file, "%m%n", false);
                logger.debug(file.getName());
                assertEquals(file.getName(), Files.readString(file.toPath()).trim());
            }
        } finally {
            // Detaches the file appenders so later logging does not write to these files.
            Logger.getLogger("util.test").removeAllAppenders();
            bare.delete();
        }
    }

    @Test
    void disablingAllResetsAfterInit() {
        LoggerSetup.init();
        StringWriter writer = new StringWriter();
        LoggerSetup.enablePackages(new String[] { "util.off" }, writer);
        // null disables all packages, so the debug line reaches no writer and the buffer stays
        // empty.
        LoggerSetup.disablePackages(null);
        Logger.getLogger("util.off.Some").debug("hello");
        assertEquals("", writer.toString());
    }
}
