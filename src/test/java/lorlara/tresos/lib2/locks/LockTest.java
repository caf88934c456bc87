/*
 * Tests the thread-aware read/write locks on arbitrary objects. A Lock gathers objects, each
 * marked as write or read; accquire takes them all for the current thread, and release hands them
 * back. Static queries report readers and writers per object and per thread. The tests cover
 * shared reads against an exclusive write across threads, the wake-up race between a release and a
 * waiter, and rollback when accquire fails part way.
 */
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
        // This lock holds a write on x and a read on y, taken together by one accquire.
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
        // After 200 ms the reader must still be short of its countDown, since x is not yet free.
        Thread.sleep(200);
        // x is written by this thread, so the reader waits; y is shared
        assertEquals(1, readerHolds.getCount());
        // The single reader of y is this thread; the other thread has recorded nothing on y while
        // it waits.
        assertEquals(1, Lock.getAccquiredReadLocksSize(y));
        write.release();
        readerHolds.await();
        // After the release the reader holds read locks on both x and y, and x has no writer left.
        assertEquals(Set.of(x, y), Lock.getAccquiredReadLocksByThread(reader));
        assertEquals(0, Lock.getAccquiredWriteLocksSize(x));

        Lock second = Lock.createLock(y, false);
        // A second read on y is granted while the other thread reads it, which raises the count to
        // 2.
        assertTrue(second.accquire());
        assertEquals(2, Lock.getAccquiredReadLocksSize(y));
        second.release();
        done.countDown();
        reader.join();
        // Once the reader releases, that thread has no recorded locks.
        assertFalse(Lock.hasAccquiredLocksByThread(reader));
    }

    @Test
    void waiterIsWokenByAReleaseBetweenItsTestAndItsWait() throws Exception {
        Object x = new Object();
        Lock held = Lock.createLock(x, true);
        assertTrue(held.accquire());
        Thread waiter = new Thread(() -> {
            // Blocks on x until held is released by the other thread.
            Lock.createLock(x, true).accquire();
        });
        Thread releaser = new Thread(() -> {
            held.release();
        });
        // holding x's monitor keeps the waiter between its test of x and its wait on x
        synchronized (x) {
            waiter.start();
            // awaitBlocked returns once the waiter is stuck on x's monitor. The same is then done
            // for the releaser.
            awaitBlocked(waiter);
            releaser.start();
            awaitBlocked(releaser);
        }
        // If the release's wake-up were lost, the waiter would still be alive after two seconds.
        // hung records that before the extra notifyAll frees the waiter so the join below can end.
        waiter.join(2000);
        boolean hung = waiter.isAlive();
        synchronized (x) {
            x.notifyAll();
        }
        waiter.join();
        assertFalse(hung);
    }

    /**
     * Polls every 10 ms until the thread is BLOCKED on a monitor or WAITING. It loops forever if
     * the thread never gets there.
     */
    private static void awaitBlocked(Thread t) throws InterruptedException {
        while (t.getState() != Thread.State.BLOCKED && t.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
    }

    @Test
    void failedAccquireRollsBackTheLocksItRecorded() {
        // Boxed 2 hashes to 2, the same hash the anonymous b returns, so the two meet in the same
        // buckets.
        Integer c = 2;
        Lock other = Lock.createLock(c, false);
        assertTrue(other.accquire());
        // b collides with c in the lock maps; its first comparison fails while b is recorded
        Object b = new Object() {
            boolean failed;
            public int hashCode() {
                return 2;
            }
            public boolean equals(Object o) {
                // Only the first equals call throws; later calls compare by identity.
                if (!failed) {
                    failed = true;
                    throw new IllegalStateException();
                }
                return o == this;
            }
        };
        Lock lock = Lock.createLock(1, false);
        lock.add(b, false);
        // accquire reports false instead of throwing, and what it had recorded for 1 and b is
        // removed again, leaving only c's read lock.
        assertFalse(lock.accquire());
        assertEquals(Set.of(c), Lock.getAccquiredReadLocksByThread());
        other.release();
    }
}
