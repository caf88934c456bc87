/*
 * Checks the generated operation statuses: nesting in a tree, severity and ok tests, codes, and
 * plain, detailed and shortened messages. It also covers the exception that wraps a status and the
 * registry that creates statuses by name or class.
 */
package lorlara.tresos.lib2.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.Test;

import lorlara.tresos.lib2.generated.operationstatus.CryptoOperationStatus;
import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;
import lorlara.tresos.lib2.generated.operationstatus.TestOperationStatus;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

class OperationStatusTest {

    /** A tree of generated statuses reports its statuses, ok-tests, codes and messages. */
    @Test
    void statusTreeReportsItsStatusesAndMessages() {
        // Errors, warnings and infos are gathered from the whole tree in insertion order, so the
        // warning nested under tag is found from root.
        OperationStatus root = OperationStatus.getOkStatus();
        OperationStatus tag = PlatformOperationStatus.TAG_NOT_FOUND("module", "config.xml");
        OperationStatus warning = TestOperationStatus.TEST_WARNING("w1", "w2");
        OperationStatus info = TestOperationStatus.TEST_INFO("i1", "i2");
        File file = new File("x".repeat(70) + ".txt"); // relative: the file formatter shows it absolute
        OperationStatus fileError = CryptoOperationStatus.FILE_NOT_FOUND(file);
        root.addStatus(tag);
        // Adding with an exception gives the warning a stack trace and makes tag its parent.
        tag.addStatus(warning, new IllegalStateException());
        root.addStatus(info);
        root.addStatus(fileError);

        assertEquals(List.of(tag, fileError), root.getErrors());
        assertEquals(List.of(warning), root.getWarnings());
        assertEquals(List.of(info), root.getInfos());
        assertSame(tag, warning.getParent());
        assertNotNull(warning.getStackTrace());

        assertTrue(root.isError() && !root.isOk() && tag.isError());
        // A warning still counts as ok, but not as absolutely ok.
        assertTrue(warning.isWarning() && warning.isOk() && !warning.isAbsolutelyOk());
        // isOk with WARNING and true accepts this warning; with false it does not.
        assertTrue(warning.isOk(IStatus.WARNING, true) && !warning.isOk(IStatus.WARNING, false));
        assertTrue(info.isInfo() && !info.isWarning() && OperationStatus.getOkStatus().isAbsolutelyOk());

        assertEquals(PlatformOperationStatus.CODE_TAG_NOT_FOUND, tag.getCode());
        // The code is a string; for tag-not-found it is 18005.
        assertEquals("18005", tag.getCode());
        // The ok root itself has an empty message.
        assertEquals("", root.getMessage(true));
        assertEquals("The tag module was not found in config.xml.", tag.getMessage(true));
        // The second argument set to true puts the code in brackets before the text.
        assertEquals("[18005] The tag module was not found in config.xml.", tag.getMessage(false, true));
        String path = file.getAbsolutePath();
        // The detailed message puts each status on its own line, with a child of tag indented by
        // two spaces. With false the file shows as created; with true, as in the next line, it
        // gets its code and absolute path.
        assertEquals("The tag module was not found in config.xml.\n  Test warning: w1, w2\nTest info: i1, i2\n"
                + "The file " + file + " was not found.", root.getDetailedMessage(false));
        assertTrue(root.getDetailedMessage(true, true, true).endsWith("[19011] The file " + path + " was not found."));
        String brief = fileError.getEnrichedMessage(true, false);
        // The long path is shortened: its first 10 characters and the xxx.txt end remain, with ...
        // in between, so the full path never appears.
        assertTrue(brief.startsWith("The file " + path.substring(0, 10)) && brief.contains("...")
                && brief.endsWith("xxx.txt was not found.") && !brief.contains(path), brief);

        // The contributor is shown in the text by its name, my.plugin.
        RegistryContributor plugin = new RegistryContributor("7", "my.plugin", null, null);
        OperationStatus duplicate = PlatformOperationStatus.DUPLICATE_ATTRIBUTE(plugin, "id", "ext");
        assertEquals("The plug-in my.plugin defines the attribute id more than once (ext).",
                duplicate.getEnrichedMessage(false, false));

        // The exception takes its code from the first error, tag. Its getMessage is tag's detailed
        // message with false, and getLocalizedMessage is the same with true.
        InvalidOperationException exception = new InvalidOperationException(root);
        assertEquals("18005", exception.getCode());
        assertEquals(tag.getDetailedMessage(false), exception.getMessage());
        assertEquals(tag.getDetailedMessage(true), exception.getLocalizedMessage());
    }

    /** The exception keeps an error's code and shows a warning's text once. */
    @Test
    void exceptionKeepsErrorCodesAndShowsWarningsOnce() {
        // NO_DECRYPTION_KEY is registered with ERROR severity, and the exception keeps its code.
        InvalidOperationException noKey = new InvalidOperationException(CryptoOperationStatus.NO_DECRYPTION_KEY("a"));
        assertEquals(CryptoOperationStatus.CODE_NO_DECRYPTION_KEY, noKey.getCode());
        assertEquals(IStatus.ERROR, OperationStatusRegistry.getSeverity(CryptoOperationStatus.class,
                CryptoOperationStatus.CODE_NO_DECRYPTION_KEY));

        InvalidOperationException lowDisk = new InvalidOperationException(TestOperationStatus.TEST_WARNING("low disk", "3 MB"));
        // Both message methods give the same single line for a warning-only status.
        assertEquals("Test warning: low disk, 3 MB", lowDisk.getMessage());
        assertEquals("Test warning: low disk, 3 MB", lowDisk.getLocalizedMessage());
    }

    /** The registry creates statuses by type name and class with the registered severity and the given date. */
    @Test
    void registryCreatesStatusesWithRegisteredSeverityAndDate() {
        String code = PlatformOperationStatus.CODE_MSG_WORKSPACE_LOCKED; // registers the class's ids
        OperationStatusRegistry.registerStatusFactory(PlatformOperationStatus.class,
                new PlatformOperationStatus.PlatformOperationStatusFactory());

        // Looking up by simple type name and status name yields an instance of that class,
        // carrying the code and the WARNING severity registered for it.
        OperationStatus byName = OperationStatusRegistry.newStatus("PlatformOperationStatus", "MSG_WORKSPACE_LOCKED",
                new Object[] { "ws" });
        assertInstanceOf(PlatformOperationStatus.class, byName);
        assertEquals(code, byName.getCode());
        assertEquals(IStatus.WARNING, byName.getSeverity());
        assertEquals("The workspace ws is locked by another instance.", byName.getMessage(false));

        Date date = new Date(1000);
        // The Date of 1000 ms after the epoch is passed through unchanged as the status timestamp.
        PlatformOperationStatus byClass = OperationStatusRegistry.newStatus(PlatformOperationStatus.class, "TAG_NOT_FOUND",
                new Object[] { "a", "b" }, date);
        assertEquals(IStatus.ERROR, byClass.getSeverity());
        assertEquals(date, byClass.getTimestamp());
        // An unknown type name fails with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> OperationStatusRegistry.newStatus("NoSuchStatus", "X", null));
    }
}
