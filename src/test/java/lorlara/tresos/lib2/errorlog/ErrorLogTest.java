/*
 * Exercises ErrorLog on real files: logging several kinds of input, rotating the live ".tresoslog"
 * file into numbered ".old" backups, reading entries back across files, exporting them and echoing
 * entries through ErrorLogPrinter. newLog writes into the temporary folder with a size check
 * interval of zero, and messages turns entries into "SEVERITY:message" strings for compact
 * assertions. Two tests write into the working directory and delete those files in finally blocks,
 * so a failed assertion leaves nothing behind for the next run.
 */
package lorlara.tresos.lib2.errorlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;
import lorlara.tresos.lib2.errorlog.internal.ErrorLogFileHandler;
import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The error log on a plain class path, writing into a temporary folder.
 */
@SuppressWarnings("deprecation")
class ErrorLogTest {

    @TempDir
    Path m_dir;

    private ErrorLog newLog() {
        // size checks on every append, so rotation happens at once
        return new ErrorLog(new ErrorLogFileHandler(m_dir.toString()) {
            @Override
            protected long getMaxSizeCheckTime() {
                return 0;
            }
        }) {
        };
    }

    private static List<String> messages(Iterable<ErrorLogEntry> entries) {
        List<String> result = new ArrayList<>();
        for (ErrorLogEntry entry : entries) {
            result.add(entry.getSeverity() + ":" + entry.getLongMessageNonLocalized());
        }
        return result;
    }

    @Test
    void logsRotatesReadsBackAndExports() throws IOException {
        ErrorLog log = newLog();
        // An OK status with an OK child and an error child; the logged entry carries ERROR and the
        // error's text, as the first assertion shows.
        OperationStatus tree = OperationStatus.getOkStatus();
        tree.addStatus(OperationStatus.getOkStatus());
        tree.addStatus(JobOperationStatus.ERROR_IN_JOB("job1", "X", "broke"));
        log.log(tree);
        log.log(new IOException("disk"));
        MultiStatus multi = new MultiStatus("p", 0, "multi", null);
        multi.add(new Status(IStatus.WARNING, "p", "child1"));
        multi.add(new Status(IStatus.INFO, "p", "child2"));
        log.log((IStatus) multi);
        // A plain string is logged with ERROR severity, as the fourth message shows.
        log.log("plain");
        assertTrue(new File(m_dir.toFile(), ".tresoslog").isFile());

        // Asking for up to 10 entries returns all four, oldest first.
        Deque<ErrorLogEntry> all = log.loadLogEntries(10);
        List<String> msgs = messages(all);
        assertEquals(4, msgs.size(), msgs.toString());
        assertTrue(msgs.get(0).startsWith("ERROR:") && msgs.get(0).contains("broke"), msgs.get(0));
        assertEquals("ERROR:java.io.IOException: disk", msgs.get(1));
        // The MultiStatus takes WARNING from its worse child, and the entry keeps that severity
        // and both children.
        assertEquals("WARNING", ((ErrorLogEntry) all.toArray()[2]).getSeverity(true));
        assertEquals(2, ((ErrorLogEntry) all.toArray()[2]).getChildren().size());
        assertEquals("ERROR:plain", msgs.get(3));

        // past the size limit the live file moves into numbered backups
        log.setMaxLogfileSize(1);
        log.log("fifth");
        assertFalse(new File(m_dir.toFile(), ".tresoslog").exists());
        assertTrue(new File(m_dir.toFile(), ".tresoslog_0.old").isFile());
        Deque<ErrorLogEntry> newest = log.loadLogEntries(3);
        // Since no live file is left, these entries come from the backup; the three newest are
        // returned oldest first.
        assertEquals(List.of(msgs.get(2), "ERROR:plain", "ERROR:fifth"), messages(newest));

        File export = m_dir.resolve("export.log").toFile();
        ErrorLog.exportLogEntries(export, newest);
        try (BufferedReader reader = new BufferedReader(new FileReader(export))) {
            // The exported file parsed back with createErrorLogEntries must give entries equal to
            // the exported ones.
            assertEquals(new ArrayList<>(newest), new ArrayList<>(ErrorLogEntry.createErrorLogEntries(reader)));
        }
        // a target that cannot be written is reported, not taken for a complete export
        assertThrows(UncheckedIOException.class, () -> ErrorLog.exportLogEntries(m_dir.toFile(), newest));
    }

    @Test
    void unreadableBackupLeavesTheLiveLogInPlace() throws IOException {
        ErrorLog log = newLog();
        log.log("kept");
        // A backup whose only entry has no readable content makes parsing that file fail.
        Files.writeString(m_dir.resolve(".tresoslog_0.old"), "[ENTRY]\nbroken\n");
        File workingDirLog = new File(".tresoslog").getAbsoluteFile();
        try {
            // the parse failure is logged through ErrorLog.INSTANCE, in the working directory here
            assertEquals(List.of("ERROR:kept"), messages(log.loadLogEntries(10)));
            // The second call gives the same result, so the failed parse neither moved nor removed
            // the live log.
            assertEquals(List.of("ERROR:kept"), messages(log.loadLogEntries(10)));
        } finally {
            workingDirLog.delete();
        }
    }

    @Test
    void withoutWorkspaceLogsRotatesAndReadsBackInWorkingDirectory() {
        // getDefaultLogDir() is null here, so the log and its backups go to the working directory
        File live = new File(".tresoslog").getAbsoluteFile();
        File backup = new File(".tresoslog_0.old").getAbsoluteFile();
        File second = new File(".tresoslog_1.old").getAbsoluteFile();
        try {
            ErrorLog log = new ErrorLog(new ErrorLogFileHandler() {
                @Override
                protected long getMaxSizeCheckTime() {
                    return 0;
                }
            }) {
            };
            log.log("first");
            assertTrue(live.isFile());
            log.setMaxLogfileSize(1);
            log.log("second");
            // With the one-byte limit both backups exist after the second append, and loading
            // still returns both entries in logging order.
            assertTrue(backup.isFile() && second.isFile());
            assertEquals(List.of("ERROR:first", "ERROR:second"), messages(log.loadLogEntries(5)));
        } finally {
            live.delete();
            backup.delete();
            second.delete();
        }
    }

    @Test
    void entryStackTraceIsCapped() throws IOException {
        StackTraceElement[] frames = new StackTraceElement[60];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new StackTraceElement("C", "m", "C.java", i);
        }
        File export = m_dir.resolve("deep.log").toFile();
        ErrorLog.exportLogEntries(export, List.of(new ErrorLogEntry("deep", frames)));
        // 60 frames go in but only 50 "C.m(" occurrences come out; split yields one more piece
        // than there are occurrences, hence the minus one.
        assertEquals(50, Files.readString(export.toPath()).split("C\\.m\\(").length - 1);
    }

    @Test
    void printerEchoesErrorsToErrAndOthersToOut() {
        ErrorLogPrinter printer = ErrorLogPrinter.getInstance();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The printer is a shared instance, so its streams are saved here and put back in finally
        // for other users.
        PrintStream oldOut = printer.getOutStream();
        PrintStream oldErr = printer.getErrorStream();
        printer.setOutStream(new PrintStream(out, true));
        printer.setErrorStream(new PrintStream(err, true));
        ErrorLog log = newLog();
        log.addErrorLogListener(printer);
        try {
            log.log("bad thing");
            MultiStatus multi = new MultiStatus("p", 0, "multi", null);
            multi.add(new Status(IStatus.WARNING, "p", "first\nsecond"));
            log.log((IStatus) multi);
        } finally {
            printer.setOutStream(oldOut);
            printer.setErrorStream(oldErr);
        }
        // The ERROR entry goes to the error stream and not to out, whose first line is the
        // warning.
        assertTrue(err.toString().startsWith("ERROR ") && err.toString().contains("bad thing"), err.toString());
        // headline takes the first child's message, children follow indented line by line
        String[] lines = out.toString().split("\\R");
        assertTrue(lines[0].startsWith("WARNING ") && lines[0].endsWith("first"), out.toString());
        assertEquals(List.of("second", "  first", "  second"), List.of(lines).subList(1, 4));
    }
}
