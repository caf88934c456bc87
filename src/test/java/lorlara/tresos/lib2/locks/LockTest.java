package lorlara.tresos.lib2.locks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class LockTest {

    @Test
    void sharedReadersExclusiveWriterAcrossThreads() throws Exception {
        Object x = new Object();
        Object y = new Object();
        Lock write = Lock.createLock(x, true);
        write.add(y, false);
        assertTrue(write.accquire());
        // a thread holding read locks cannot gain new write locks
        Lock more = Lock.createLock(new Object(), true);
        assertFalse(more.accquire());

        CountDownLatch readerHolds = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            Lock read = Lock.createLock(x, false);
            read.add(y, false);
            read.accquire();
            readerHolds.countDown();
            try {
                done.await();
            } catch (InterruptedException e) {
                // ends the test thread
            }
            read.release();
        });
        reader.start();
        Thread.sleep(200);
        // x is written by this thread, so the reader waits; y is shared
        assertEquals(1, readerHolds.getCount());
        assertEquals(1, Lock.getAccquiredReadLocksSize(y));
        write.release();
        readerHolds.await();
        assertEquals(Set.of(x, y), Lock.getAccquiredReadLocksByThread(reader));
        assertEquals(0, Lock.getAccquiredWriteLocksSize(x));

        Lock second = Lock.createLock(y, false);
        assertTrue(second.accquire());
        assertEquals(2, Lock.getAccquiredReadLocksSize(y));
        second.release();
        done.countDown();
        reader.join();
        assertFalse(Lock.hasAccquiredLocksByThread(reader));
    }
}
