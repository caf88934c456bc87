package lorlara.tresos.lib2.errorlog.internal;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;

import java.util.Deque;

public interface IErrorLogFileHandler {

    /**
     * Appends the given entry to the error log file.
     *
     * @param entry
     *            the {@link ErrorLogEntry} to add
     */
    public void appendEntry(ErrorLogEntry entry);

    public void setMaxLogfileSize(long maxLogfileSize);

    /**
     * Returns up to requestedEntries of the newest entries, oldest first.
     */
    public Deque<ErrorLogEntry> loadLogEntries(int requestedEntries);

}
