/*
 * Runs worker jobs on the live workbench and checks how WorkerThread orders them: writers must not
 * overlap readers or one another, readers of different THREAD kinds must overlap, and a merge job
 * can take queued jobs of its kind off the queue. Other tests cover sync writers started on the
 * display thread or inside a writer's UI.run runnable, an interrupted writer, the job manager's
 * lock while scheduling, ProgressDialog waking every waiter, and ProgressMonitorWrapper's cancel
 * flag. Job threads report back through latches, atomics, arrays and OperationStatus objects,
 * which the test thread then asserts on, and every wait has a timeout.
 */
package lorlara.tresos.lib2.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.hosttest.Gui;
import lorlara.tresos.lib2.hosttest.HostTestRunner;
import lorlara.tresos.lib2.job.WorkerThread.THREAD;
import lorlara.tresos.lib2.job.internal.ProgressDialog;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.swt.UI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Worker jobs while the workbench runs: writers alone, readers of different threads side by side,
 * queued jobs of one kind merged, a sync writer started on the UI thread run under the progress dialog.
 */
@Tag(HostTestRunner.GUI)
class WorkerThreadHostTest {

    /** Takes the jobs queued behind it off the queue: they are done with it. */
    static class Merging extends AbstractMergeWorkerJob {
        /**
         * Gets one entry per handleQueuedJobs call, giving the number of jobs handed over; it is
         * static and never emptied, so it collects the calls of every Merging in the JVM.
         */
        static final List<Integer> s_taken = Collections.synchronizedList(new ArrayList<>());

        Merging() {
            super("merging", false);
        }

        @Override
        public OperationStatus doRun() {
            return OperationStatus.getOkStatus();
        }

        /**
         * Records how many jobs wait behind this one and clears the list; the test expects the
         * cleared jobs still to end FINISHED.
         */
        @Override
        public void handleQueuedJobs(List<IMergeWorkerJob> queued) {
            s_taken.add(queued.size());
            queued.clear();
        }
    }

    @Test
    void writersRunAloneReadersSideBySide() throws Exception {
        // running counts the readers and writers inside their runnables; mostBesideWriter keeps
        // the highest count a writer saw at its start or its end.
        AtomicInteger running = new AtomicInteger();
        AtomicInteger mostBesideWriter = new AtomicInteger();
        CountDownLatch readersMeet = new CountDownLatch(2);
        // met starts true and compareAndSet only ever moves it to false, so a single timed-out
        // await by either reader leaves it false.
        AtomicBoolean met = new AtomicBoolean(true);
        CountDownLatch done = new CountDownLatch(4);
        for (THREAD reader : new THREAD[] { THREAD.READER_GUI_UPDATER, THREAD.READER_LISTENER }) {
            WorkerThread.scheduleAsyncReader("reader", reader, monitor -> {
                running.incrementAndGet();
                readersMeet.countDown();
                // Each reader waits here until the other has counted down too, which can only
                // happen if both run at the same time.
                met.compareAndSet(true, readersMeet.await(5, TimeUnit.SECONDS));
                // Keeps both readers busy after they meet, so the writers scheduled next find them
                // still running.
                Thread.sleep(200);
                running.decrementAndGet();
                done.countDown();
            });
        }
        // the writers come once both readers run, which they must then wait for
        assertTrue(readersMeet.await(5, TimeUnit.SECONDS));
        // A writer running alone reads running as 1 after its increment and again in
        // getAndDecrement; if a reader or another writer overlapped it, one of the two reads would
        // give 2 or more and lift mostBesideWriter above 1.
        IRunnableWithProgress writer = monitor -> {
            mostBesideWriter.accumulateAndGet(running.incrementAndGet(), Math::max);
            Thread.sleep(100);
            mostBesideWriter.accumulateAndGet(running.getAndDecrement(), Math::max);
        };
        for (int i = 0; i < 2; i++) {
            WorkerThread.scheduleAsyncWriter("writer", monitor -> {
                writer.run(monitor);
                done.countDown();
            });
        }
        // The sync writer is not counted in done; its result is checked through this status.
        OperationStatus status = OperationStatus.getOkStatus();
        WorkerThread.scheduleSyncWriter("sync writer", writer, status);
        // done reaches zero once the two readers and the two async writers have finished, four in
        // all.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(met.get());
        assertEquals(1, mostBesideWriter.get());
        assertTrue(status.isAbsolutelyOk(), status.getDetailedMessage(false));
    }

    @Test
    void mergesQueuedJobsOfOneKind() throws Exception {
        // Three jobs of one kind on one reader thread: the first to run gets the other two in
        // handleQueuedJobs and clears them, so handleQueuedJobs is called only once and s_taken
        // ends as [2].
        List<Merging> jobs = List.of(new Merging(), new Merging(), new Merging());
        for (Merging job : jobs) {
            WorkerThread.scheduleAsyncReader(THREAD.READER_GUI_UPDATER, job);
        }
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to ten seconds until all three report FINISHED, including the
        // two taken off the queue.
        while (!jobs.stream().allMatch(job -> job.getState() == IWorkerJob.STATE.FINISHED) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(jobs.stream().allMatch(job -> job.getState() == IWorkerJob.STATE.FINISHED));
        assertEquals(List.of(2), Merging.s_taken);
    }

    @Test
    void syncWriterFromTheUIThreadRunsUnderTheProgressDialog() {
        Display display = Gui.display();
        // Filled by the writer, since the lambda cannot assign locals: its thread, its monitor,
        // and whether a visible progress dialog shell showed up within five seconds.
        Object[] seen = new Object[3];
        OperationStatus ok = OperationStatus.getOkStatus();
        OperationStatus failed = OperationStatus.getOkStatus();
        Gui.run(() -> {
            // Scheduled from the display thread through Gui.run, yet the runnable must run on
            // another thread, with a ProgressMonitorWrapper, while the progress dialog is open.
            WorkerThread.scheduleSyncWriter("long writer", monitor -> {
                seen[0] = Thread.currentThread();
                seen[1] = monitor;
                seen[2] = Gui.waitFor(() -> Arrays.stream(display.getShells())
                        .anyMatch(shell -> shell.isVisible() && shell.getData() instanceof ProgressMonitorDialog), 5000);
            }, ok);
            // An exception from this runnable must end up as the first error of failed, coded
            // CODE_ERROR_IN_JOB.
            WorkerThread.scheduleSyncWriter("failing writer", monitor -> {
                throw new IllegalStateException("failing writer");
            }, failed);
        });
        assertNotSame(display.getThread(), seen[0]);
        assertTrue(seen[1] instanceof ProgressMonitorWrapper, String.valueOf(seen[1]));
        assertEquals(Boolean.TRUE, seen[2]);
        assertTrue(ok.isAbsolutelyOk(), ok.getDetailedMessage(false));
        assertEquals(JobOperationStatus.CODE_ERROR_IN_JOB, failed.getErrors().get(0).getCode());
    }

    @Test
    void childJobsOfAUIRunnableReportOnlyTheirOwnStatus() throws Exception {
        // Each child gets its own status, so failed must turn into an error while ok stays
        // absolutely ok: one child's failure must not reach its sibling's status.
        OperationStatus failed = OperationStatus.getOkStatus();
        OperationStatus ok = OperationStatus.getOkStatus();
        CountDownLatch done = new CountDownLatch(1);
        // a writer's UI runnable runs the sync writers it starts as child jobs on the writer's thread
        WorkerThread.scheduleAsyncWriter("writer with a UI runnable", monitor -> {
            UI.run(() -> {
                WorkerThread.scheduleSyncWriter("failing child", m -> {
                    throw new IllegalStateException("failing child");
                }, failed);
                WorkerThread.scheduleSyncWriter("fine child", m -> { }, ok);
            });
            // Counted down only after UI.run has returned in the writer, so the statuses are read
            // after that point.
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(failed.isError());
        assertTrue(ok.isAbsolutelyOk(), ok.getDetailedMessage(false));
    }

    @Test
    void interruptedWriterStopsWaitingForItsUIRunnableWhoseLaterChildJobStillRuns() throws Exception {
        // The writer counts writerReturned down after UI.run returns and the runnable waits on it,
        // so returnedWhileRunning is true only if the interrupt made UI.run give up while the
        // runnable was still going.
        CountDownLatch writerReturned = new CountDownLatch(1);
        AtomicBoolean returnedWhileRunning = new AtomicBoolean();
        CountDownLatch runnableDone = new CountDownLatch(1);
        CountDownLatch childRan = new CountDownLatch(1);
        WorkerThread.scheduleAsyncWriter("interrupted writer", monitor -> {
            Thread writer = Thread.currentThread();
            UI.run(() -> {
                // Interrupts the writer thread, which is waiting in UI.run for this runnable.
                writer.interrupt();
                returnedWhileRunning.set(writerReturned.await(5, TimeUnit.SECONDS));
                // Started after the writer stopped waiting; childRan checks that it still runs
                // rather than being dropped.
                WorkerThread.scheduleSyncWriter("later child", m -> childRan.countDown(), OperationStatus.getOkStatus());
                runnableDone.countDown();
            });
            // Clears the interrupt flag so it does not carry into what the writer does next.
            Thread.interrupted();
            writerReturned.countDown();
        });
        assertTrue(runnableDone.await(10, TimeUnit.SECONDS));
        assertTrue(returnedWhileRunning.get());
        assertTrue(childRan.await(10, TimeUnit.SECONDS));
    }

    @Test
    void schedulesJobsWithoutHoldingTheQueueLock() throws Exception {
        // Set by the listener once a probe thread has finished JobManager.find within two seconds.
        AtomicBoolean lockFree = new AtomicBoolean();
        CountDownLatch probed = new CountDownLatch(1);
        IJobChangeListener probe = new JobChangeAdapter() {
            @Override
            public void scheduled(IJobChangeEvent event) {
                if ("probed writer".equals(event.getJob().getName())) {
                    // JobManager's lock, which done() takes on a worker thread, must be free meanwhile
                    Thread other = new Thread(JobManager::find);
                    // find runs on a separate thread: if the thread firing scheduled held the lock
                    // find needs, other would still be alive after join and lockFree would be
                    // false.
                    other.start();
                    try {
                        other.join(2000);
                    } catch (InterruptedException e) {
                        // fails below
                    }
                    lockFree.set(!other.isAlive());
                    probed.countDown();
                }
            }
        };
        // Removed in finally, so the listener stays off the job manager for later tests even if
        // the await fails.
        Job.getJobManager().addJobChangeListener(probe);
        try {
            WorkerThread.scheduleAsyncWriter("probed writer", monitor -> { });
            assertTrue(probed.await(10, TimeUnit.SECONDS));
        } finally {
            Job.getJobManager().removeJobChangeListener(probe);
        }
        assertTrue(lockFree.get());
    }

    @Test
    void progressDialogWakesAllThreadsWaitingForIt() throws Exception {
        CountDownLatch returned = new CountDownLatch(2);
        AtomicBoolean bothReturned = new AtomicBoolean();
        // The dialog's runnable waits up to five seconds for both execute calls to return; if
        // execute woke only one waiter, returned would stop at 1 and bothReturned would be false.
        ProgressDialog dialog = new ProgressDialog(() -> {
            try {
                bothReturned.set(returned.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                // fails below
            }
        });
        List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            threads.add(new Thread(() -> {
                try {
                    // An exception thrown here skips the countDown and so fails the test.
                    dialog.execute();
                    returned.countDown();
                } catch (Exception e) {
                    // fails below
                }
            }));
        }
        // both wait before the display thread opens the dialog
        Gui.run(() -> {
            // Started from the display thread, which then waits up to five seconds for both
            // threads to be WAITING before it returns and is free to open the dialog.
            threads.forEach(Thread::start);
            long end = System.currentTimeMillis() + 5000;
            while (!threads.stream().allMatch(t -> t.getState() == Thread.State.WAITING) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        });
        // once finished, its runnable has noted whether both returned while it ran
        assertTrue(Gui.waitFor(dialog::isFinished, 15000));
        assertTrue(bothReturned.get());
    }

    @Test
    void progressMonitorWrapperClearsTheCancelFlag() {
        ProgressMonitorWrapper monitor = new ProgressMonitorWrapper(new NullProgressMonitor());
        monitor.setCanceled(true);
        Gui.run(() -> { }); // after the updates queued for the display thread
        assertTrue(monitor.isCanceled());
        // Setting false must clear the flag again, not only raise it.
        monitor.setCanceled(false);
        Gui.run(() -> { });
        assertFalse(monitor.isCanceled());
    }
}
