/*
 * Keeps the error log as an append-only text file named .tresoslog in a log directory, and reads
 * entries back from it and from numbered backups named .tresoslog_N.old. Appends go through a
 * StreamHandler whose writer is opened on demand. The absolute log path string is the lock shared
 * by both classes, so writing, backing up and reading the live file never overlap. After an
 * append, at most every five seconds, the file size is compared with the limit, and an oversized
 * log is split into backup files of about that size and then deleted. Loading takes the newest
 * entries from the live file first, then walks the backups from the highest number down.
 */
package lorlara.tresos.lib2.errorlog.internal;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;
import lorlara.tresos.lib2.platform.FrameworkException;
import lorlara.tresos.lib2.platform.ResourceUtils;
import lorlara.tresos.lib2.util.Files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ErrorLogFileHandler implements IErrorLogFileHandler {

    /**
     * Mark limit for hasNextEntry; if more characters than this were read before reset(),
     * BufferedReader would reject the reset.
     */
    private static final int READAHEAD_LIMIT = 8192; // 8KB, same size as used in BufferedReader
    private static final String LOGFILE_NAME = ".tresoslog";
    private static final String BACKUP_LOGFILE_SUFFIX = ".old";
    /**
     * Accepts any name of the form .tresoslog_<text>.old; names whose middle is not a number pass
     * here and are dropped later, when parsing yields -1.
     */
    private static final FilenameFilter BACKUP_LOGFILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            if (!name.startsWith(LOGFILE_NAME + "_")) {
                return false;
            } else if (!name.endsWith(BACKUP_LOGFILE_SUFFIX)) {
                return false;
            }
            return true;
        }
    };
    /**
     * Minimum number of milliseconds between two size checks, so appending does not query the file
     * length on every entry.
     */
    private static final long MAX_SIZE_CHECK_TIME = 5000;

    private String m_logFileLocation = null;
    private StreamHandler m_streamHandler;
    private File m_logFile = null;
    /**
     * Limit in bytes, 50 MiB (52,428,800) by default; zero or a negative value disables both the
     * size check and the splitting, see exceedsMaxLogFileSize.
     */
    private long m_maxLogfileSize = 50 * 1024 * 1024;
    private long m_lastSizeCheck = 0;
    /**
     * Stays false until the first append after construction or after a backup, which is when the
     * header may need to be written.
     */
    private boolean m_logFileChecked = false;

    @Deprecated
    public ErrorLogFileHandler() {
        initLogFileLocation(getDefaultLogDir());
    }

    @Deprecated
    protected ErrorLogFileHandler(String logDir) {
        initLogFileLocation(logDir);
    }

    private void initLogFileLocation(String logDir) {
        // getDefaultLogDir can return null, in which case File resolves the name relative to the
        // working directory. The absolute path string is both this class's lock and the
        // StreamHandler's semaphore, so both must keep using the same object; 1000 ms is the
        // writer's idle time.
        this.m_logFile = new File(logDir, LOGFILE_NAME);
        this.m_logFileLocation = m_logFile.getAbsolutePath();
        this.m_streamHandler = new StreamHandler(this.m_logFile, this.m_logFileLocation, 1000);
    }

    private File getLogDir() {
        return this.m_logFile.getAbsoluteFile().getParentFile();
    }

    @Override
    public void appendEntry(ErrorLogEntry entry) {
        synchronized (this.m_logFileLocation) {
            boolean firstEntry = false;
            if (this.m_logFileChecked == false) {
                // The header is written only if the file is missing or empty at the first append,
                // so starting on an existing log does not repeat it.
                firstEntry = !m_logFile.exists() || m_logFile.length() == 0;
                this.m_logFileChecked = true;
            }

            try {
                Writer writer = this.m_streamHandler.getWriter();

                if (firstEntry) {
                    writer.write(ErrorLogEntry.getErrorLogHeader("\n"));
                }

                entry.writeData(writer, "\n");
                // Flushing after every entry puts the text on disk for the size check and for
                // readers, even while the writer stays open.
                writer.flush();
            } catch (IOException e) {
                System.err.println(e.getMessage());
            }
        }

        backupLogfileIfNeeded();
    }

    private void backupLogfileIfNeeded() {
        // Example: with the 5000 ms interval, a check at t=0 skips an append at t=3000 and checks
        // again at the first append at or after t=5000.
        if (System.currentTimeMillis() - this.m_lastSizeCheck >= getMaxSizeCheckTime()) {
            this.m_lastSizeCheck = System.currentTimeMillis();
            if (exceedsMaxLogFileSize(this.m_logFile.length())) {
                backupLogfile();
            }
        }
    }

    protected long getMaxSizeCheckTime() {
        return MAX_SIZE_CHECK_TIME;
    }

    private void backupLogfile() {
        BufferedReader reader = null;
        try {
            // Closing the writer first flushes pending text, so the whole file can be read before
            // it is deleted.
            synchronized (this.m_logFileLocation) {
                // when logfile is locked we can be sure that it will not move or be deleted/recreated by anybody else
                // (even other threads in this class)
                this.m_streamHandler.close();

                // copy all log entries to the backup area ('.tresoslog_x.old')
                reader = new BufferedReader(new FileReader(this.m_logFile));
                // Each pass fills one backup file. transferLogEntries returns true only when it
                // stopped at the limit with another entry still to come, and the next
                // getLatestBackupLogfile call then sees that full file and moves on to the next
                // number.
                boolean entriesLeft = true;
                while (entriesLeft) {
                    File backupFile = getLatestBackupLogfile();
                    entriesLeft = transferLogEntries(reader, backupFile);
                }
                reader.close();

                // delete logfile
                this.m_logFile.delete();

                // reset log-file checked flag
                this.m_logFileChecked = false;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            Files.close(new Closeable[] { reader }, this.m_logFileLocation);
        }
    }

    /**
     * Reuses the highest-numbered backup while it is under the limit; otherwise picks the next
     * number. Example: with no backups the highest number is -1, .tresoslog_-1.old is not a file,
     * so .tresoslog_0.old is returned.
     */
    private File getLatestBackupLogfile() {
        File logDir = getLogDir();
        int lastFileNumber = getLatestBackupLogfileNumber(logDir);
        File lastFile = new File(logDir, getBackupFileName(lastFileNumber));
        if (lastFile.isFile() && !exceedsMaxLogFileSize(lastFile.length())) {
            return lastFile;
        }
        return new File(logDir, getBackupFileName(lastFileNumber + 1));
    }

    private boolean transferLogEntries(BufferedReader from, File targetFile) throws IOException {
        BufferedWriter to = new BufferedWriter(new FileWriter(targetFile, true));
        // size starts at the target's current length and grows by each entry's character count.
        // The entry that crosses the limit is still written, so a backup can exceed the limit by
        // at most that one entry.
        long size = targetFile.length();
        try {
            String readLogEntry;
            while ((readLogEntry = readNextLogEntry(from)) != null) {
                to.append(readLogEntry);
                size += readLogEntry.length();
                if (exceedsMaxLogFileSize(size)) {
                    return hasNextEntry(from); // limit reached so stop writing
                }
            }

            return false; // no more entries
        } finally {
            Files.close(new Closeable[] { to }, this.m_logFileLocation);
        }
    }

    private boolean exceedsMaxLogFileSize(long size) {
        return this.m_maxLogfileSize > 0 && size > this.m_maxLogfileSize;
    }

    private boolean hasNextEntry(BufferedReader reader) throws IOException {
        // Looks at most ten lines ahead for an [ENTRY] line. reset() returns the reader to the
        // mark, so the next readNextLogEntry starts exactly where the transfer stopped.
        reader.mark(READAHEAD_LIMIT);
        try {
            int i = 0;
            while (i < 10) {
                String line = reader.readLine();
                if (line == null) {
                    return false;
                }
                if ("[ENTRY]".equals(line)) {
                    return true;
                }
                i++;
            }
        } finally {
            reader.reset();
        }
        return false;
    }

    /**
     * Collects lines up to and including the next [ENDENTRY], together with any text before the
     * entry such as the header, each line ending in a newline. At end of file it returns the
     * partial text, or null when nothing was left.
     */
    private String readNextLogEntry(BufferedReader reader) throws IOException {
        StringBuilder entry = new StringBuilder();
        boolean entryComplete = false;
        while (!entryComplete) {
            String line = reader.readLine();
            if (line != null) {
                entry.append(line).append('\n');
                entryComplete = "[ENDENTRY]".equals(line);
            } else {
                entryComplete = true;
            }
        }
        if (entry.length() == 0) {
            return null;
        }
        return entry.toString();
    }

    @Override
    public void setMaxLogfileSize(long maxLogfileSize) {
        this.m_maxLogfileSize = maxLogfileSize;
    }

    @Override
    public Deque<ErrorLogEntry> loadLogEntries(int requestedEntries) {
        Deque<ErrorLogEntry> result = new ArrayDeque<ErrorLogEntry>(requestedEntries + 1);
        int remainingEntries;

        // load log entries from log file
        remainingEntries = loadLogEntries(this.m_logFileLocation, result, requestedEntries);

        // if requested number of entries could not be read from log file, get them from the backup files (starting with
        // the latest)
        if (remainingEntries > 0) {
            // Backups are visited from the highest number down, skipping missing numbers, so each
            // older file adds entries older than those already collected.
            File logDir = getLogDir();
            int currentFileNr;
            int lastFileNr = getLatestBackupLogfileNumber(logDir);
            for (currentFileNr = lastFileNr; currentFileNr >= 0; currentFileNr--) {
                File backupFile = new File(logDir, getBackupFileName(currentFileNr));
                if (backupFile.exists()) {
                    remainingEntries = loadLogEntries(backupFile.getAbsolutePath(), result, remainingEntries);
                    if (remainingEntries == 0) {
                        break;
                    }
                }
            }
        }

        // set sequence number
        for (ErrorLogEntry entry : result) {
            // Sequence numbers are set in the deque's order, oldest first.
            entry.setSequenceNumber();
        }

        return result;
    }

    /**
     *
     * @param filePath
     * @param result
     * @param requestedEntries
     * @return The number of remaining entries
     */
    private int loadLogEntries(String filePath, Deque<ErrorLogEntry> result, int requestedEntries) {
        Deque<ErrorLogEntry> entries = loadLogEntries(filePath);
        int transferredEntries = transferElements(entries, result, requestedEntries);
        return requestedEntries - transferredEntries;
    }

    protected Deque<ErrorLogEntry> loadLogEntries(String logFileName) {
        // Only the live log needs the lock and a closed writer: closing flushes buffered text so
        // the reader sees it, and holding the lock keeps appends and backups out while reading.
        if ((logFileName != null) && logFileName.equals(this.m_logFileLocation)) {
            synchronized (this.m_logFileLocation) {
                // when logfile is locked we can be sure that it will not be
                // deleted/recreated by anybody else (even other threads in this class)
                this.m_streamHandler.close();
                return doLoadLogEntries(logFileName);
            }
        } else {
            return doLoadLogEntries(logFileName);
        }
    }

    private Deque<ErrorLogEntry> doLoadLogEntries(String logFileName) {
        BufferedReader reader = null;
        File file = new File(logFileName);
        // A missing file yields an empty deque, and so does a failed parse once
        // handleExceptionDuringLoad has run.
        if (!file.exists()) {
            return new ArrayDeque<ErrorLogEntry>();
        }
        try {
            reader = new BufferedReader(new FileReader(file));
            return ErrorLogEntry.createErrorLogEntries(reader);
        } catch (IOException e) {
            handleExceptionDuringLoad(reader, logFileName, e);
        } catch (RuntimeException e) {
            handleExceptionDuringLoad(reader, logFileName, e);
        } finally {
            Files.close(reader, logFileName);
        }
        return new ArrayDeque<ErrorLogEntry>();
    }

    /**
     * When loading the live log fails, it is moved into the backups and deleted before the
     * exception and the notice are logged. For a backup file only the exception is logged.
     * backupLogfile re-takes the lock, which Java allows for a thread that already holds it.
     */
    private void handleExceptionDuringLoad(BufferedReader reader,
            String logFileName, Exception e) {
        Files.close(reader, logFileName);
        boolean liveLog = this.m_logFileLocation.equals(logFileName);
        if (liveLog) {
            backupLogfile();
        }
        synchronized (this.m_logFileLocation) {
            final String SUBJECT_SHORT = "A new logfile has been created because "
                + "the parsing of the old logfile failed. The old log has "
                + "been backed up. Information about what went wrong might "
                + "be at the beginning of the current logfile.";
            // Plain INFO status without an exception; it is logged after the exception only when
            // the live log was replaced.
            IStatus status = new Status(IStatus.INFO, "lorlara.tresos.launcher2.plugin", 0, SUBJECT_SHORT, null);
            ErrorLog.INSTANCE.log(e);
            if (liveLog) {
                ErrorLog.INSTANCE.log(status);
            }
        }
    }

    @Deprecated
    protected void closeLogFile() {
        synchronized (this.m_logFileLocation) {
            this.m_streamHandler.close();
        }
    }

    /**
     *
     * @param from
     * @param to
     * @param count
     * @return The number of transferred elements.
     */
    private static int transferElements(Deque<ErrorLogEntry> from, Deque<ErrorLogEntry> to, int count) {
        // Moves up to count elements from the tail of from to the front of to, keeping their
        // order. This takes the newest entries of each source and places older files in front.
        // Example: requesting 3 with a live log [a,b] gives [a,b]; a backup [x,y,z] then adds only
        // z, giving [z,a,b]. A count of zero or less never equals transferred, so every element is
        // moved.
        int transferred = 0;
        Iterator<ErrorLogEntry> entryIterator = from.descendingIterator();
        while (entryIterator.hasNext()) {
            to.addFirst(entryIterator.next());
            transferred++;
            if (transferred == count) {
                break;
            }
        }
        return transferred;
    }

    private static int getLatestBackupLogfileNumber(File directory) {
        // Returns -1 when there are no backups or the directory cannot be listed, so callers start
        // numbering at 0.
        int lastFileNr = -1;
        File[] files = directory.listFiles(BACKUP_LOGFILE_FILTER);
        if (files == null) {
            // directory does not exist or cannot be read
            return lastFileNr;
        }
        for (File file : files) {
            int currentFileNr = getBackupLogfileNumber(file.getName());
            if (currentFileNr > lastFileNr) {
                lastFileNr = currentFileNr;
            }
        }
        return lastFileNr;
    }

    protected static String getBackupFileName(int fileNr) {
        return LOGFILE_NAME + '_' + fileNr + BACKUP_LOGFILE_SUFFIX;
    }

    /**
     * Parses the text between .tresoslog_ and .old, for example .tresoslog_12.old gives 12;
     * anything that cannot be parsed gives -1 and so never wins the maximum.
     */
    private static int getBackupLogfileNumber(String fileName) {
        try {
            return Integer.parseInt(fileName.substring(LOGFILE_NAME.length()
                    + 1, fileName.length() - BACKUP_LOGFILE_SUFFIX.length()));
        } catch (NumberFormatException ex) {
            return -1;
        } catch (IndexOutOfBoundsException ex) {
            return -1;
        }
    }

    /**
     * Uses the .metadata folder under the root resource's file system location; returns null when
     * that location cannot be obtained.
     */
    public static String getDefaultLogDir() {
        try {
            return ResourceUtils.getRootResource().getLocation().toOSString()
                    + File.separatorChar + ".metadata";
        } catch (FrameworkException | IllegalStateException e) {
            e.printStackTrace(System.err);
            return null;
        }
    }
}
