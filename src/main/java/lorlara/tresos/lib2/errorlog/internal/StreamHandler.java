/*
 * Holds one lazily opened append writer for a file and closes it once nobody has asked for it for
 * timeToClose milliseconds. Each getWriter call pushes a close deadline forward. When getWriter
 * opens the writer, it also starts a thread that runs run() until the deadline passes. All state
 * is guarded by the caller's semaphore object, which ErrorLogFileHandler also locks.
 */
package lorlara.tresos.lib2.errorlog.internal;

import lorlara.tresos.lib2.util.Files;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.runtime.Assert;

class StreamHandler implements Runnable {
    private final File m_file;
    private final Object m_semaphore;
    private Writer m_writer = null;
    private long m_closeTimer = 0;
    private long m_timeToClose;

    StreamHandler(File file, Object semaphore, long timeToClose) {
        Assert.isNotNull(semaphore, "You always have to define a semaphore object");
        Assert.isNotNull(file, "No file given");
        if (timeToClose <= 0) {
            timeToClose = 1000;
        }
        this.m_file = file;
        this.m_semaphore = semaphore;
        this.m_timeToClose = timeToClose;
        // The shutdown hook closes, and so flushes, the writer when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                close();
            }
        });
    }

    @Deprecated
    @Override
    public void run() {
        try {
            // Sleeps until the current deadline, then re-reads it, because getWriter may have
            // moved it. Example: with timeToClose 1000, a writer opened at t=0 and requested again
            // at t=600 leaves 600 ms at t=1000, so the thread sleeps again and closes at t=1600.
            do {
                long timeToClose;
                synchronized (this.m_semaphore) {
                    timeToClose = this.m_closeTimer - System.currentTimeMillis();
                    if ((timeToClose <= 0) || (this.m_writer == null)) {
                        return;
                    }
                }
                Thread.sleep(timeToClose);
            } while (true);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            return;
        } finally {
            close();
        }
    }

    Writer getWriter() {
        synchronized (this.m_semaphore) {
            // A close thread starts only when a null writer is opened, so there is at most one per
            // opened writer; on an IOException null is returned and no thread starts.
            boolean startThread = (this.m_writer == null);
            this.m_closeTimer = System.currentTimeMillis() + this.m_timeToClose;
            if (this.m_writer != null) {
                return this.m_writer;
            }
            try {
                this.m_writer = new BufferedWriter(new FileWriter(this.m_file, true));
                if (startThread) {
                    Thread thread = new Thread(this, "LogfileCloseThread");
                    thread.start();
                }
                return this.m_writer;
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    void close() {
        synchronized (this.m_semaphore) {
            // Setting the deadline to now makes a sleeping close thread exit at its next check.
            this.m_closeTimer = System.currentTimeMillis();
            if (this.m_writer != null) {
                Files.close(this.m_writer);
                this.m_writer = null;
            }
        }
    }
}
