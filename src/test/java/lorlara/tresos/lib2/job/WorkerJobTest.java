/*
 * Exercises scheduling and cancelling of worker jobs: inline sync writers and the statuses they
 * fill, parallel callables that pass on exceptions, cancelling a running job, the log stream
 * reader thread, merge jobs that keep their own status, a sync writer canceled while queued, and
 * cancelling conflicting jobs. Several tests use CountDownLatch pairs so each assertion runs at a
 * known point in a job's life on another thread. ThreadUtils.s_debugThreadAndJobs is static state
 * shared by all tests, so the test that sets it clears it in a finally block.
 */
package lorlara.tresos.lib2.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.lib2.generated.operationstatus.JobOperationStatus;
import lorlara.tresos.lib2.job.WorkerThread.THREAD;
import lorlara.tresos.lib2.util.OperationStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * Worker jobs on a plain class path, where the platform counts as headless.
 */
class WorkerJobTest {

    @Test
    void headlessSyncWriterRunsInlineAndReportsFailures() {
        // A one-element array lets the lambda record the thread it ran on, since it cannot assign
        // a local variable.
        Thread[] ranIn = new Thread[1];
        OperationStatus ok = OperationStatus.getOkStatus();
        WorkerThread.scheduleSyncWriter("fine", monitor -> ranIn[0] = Thread.currentThread(), ok);
        // Getting the test's own thread back shows the headless sync writer ran the job inline.
        assertSame(Thread.currentThread(), ranIn[0]);
        assertTrue(ok.isAbsolutelyOk());

        OperationStatus failed = OperationStatus.getOkStatus();
        // The thrown exception does not reach the caller, because execution goes on to the next
        // line. Instead the status passed in becomes an error with CODE_ERROR_IN_JOB, and its text
        // contains the exception message.
        WorkerThread.scheduleSyncWriter("failing", monitor -> {
            throw new IllegalStateException("boom");
        }, failed);
        assertTrue(failed.isError());
        assertEquals(JobOperationStatus.CODE_ERROR_IN_JOB, failed.getErrors().get(0).getCode());
        assertTrue(failed.getErrors().get(0).getMessage(false).contains("boom"));
    }

    @Test
    void runsCallablesInParallel() throws Exception {
        List<Callable<String>> calls = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String value = "v" + i;
            // The delays are 50, 40, 30, 20 and 10 ms, so later callables finish first. The
            // ordered result shows that values come back in list order, not completion order.
            int delay = (5 - i) * 10;
            calls.add(() -> {
                Thread.sleep(delay);
                return value;
            });
        }
        assertEquals(List.of("v0", "v1", "v2", "v3", "v4"), ThreadUtils.runCallablesParallel(calls));
        // With a sixth callable that throws, the checked IOException reaches the caller with its
        // own message.
        calls.add(() -> {
            throw new IOException("first");
        });
        assertEquals("first", assertThrows(IOException.class, () -> ThreadUtils.runCallablesParallel(calls)).getMessage());
        Runnable failing = () -> {
            throw new IllegalStateException("second");
        };
        // When both runnables throw, one IllegalStateException carrying their message is rethrown.
        assertEquals("second", assertThrows(IllegalStateException.class,
                () -> ThreadUtils.runSynchronJobsParallel(List.of(failing, failing))).getMessage());
    }

    @Test
    void cancelJobStopsAndAwaitsARunningInlineJob() throws Exception {
        CountDownLatch running = new CountDownLatch(1);
        // The step counter sits in an array so the job can change it and the test can read it.
        int[] steps = new int[1];
        AbstractWorkerJob job = new AbstractWorkerJob("steps", false) {
            @Override
            public OperationStatus doRun() {
                running.countDown();
                // isCanceled is tested before each 20 ms step, so a cancel stops the loop within
                // one step. Without a cancel, the loop ends after 20 steps.
                for (; steps[0] < 20 && !isCanceled(); steps[0]++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // next step
                    }
                }
                return OperationStatus.getOkStatus();
            }
        };
        // The job runs inline in the thread that schedules it, so that thread is a separate one,
        // leaving the test free to cancel the job.
        Thread runner = new Thread(() -> WorkerThread.scheduleAsyncWriter(job));
        runner.start();
        // Waits until doRun has begun, so the cancel hits a job that is already running.
        running.await();
        ThreadUtils.cancelJob(job);
        // The count read right after cancelJob returns must equal the final count after join. This
        // shows cancelJob waits for the job to stop.
        int stepsAtReturn = steps[0];
        runner.join();
        assertEquals(IWorkerJob.STATE.CANCELED, job.getState());
        assertEquals(stepsAtReturn, steps[0]);
        // Fewer than 20 steps shows the loop ended through the cancel and not by running out.
        assertTrue(steps[0] < 20);
        // run to its end, a later cancel leaves it FINISHED
        WorkerThread.scheduleAsyncWriter(job);
        ThreadUtils.cancelJob(job);
        assertEquals(IWorkerJob.STATE.FINISHED, job.getState());
    }

    @Test
    void logStreamHandlerPassesNonEmptyLinesAndKeepsReadFailure() throws Exception {
        List<String> lines = new ArrayList<>();
        LogStreamHandler handler = new LogStreamHandler(
                new ByteArrayInputStream("one\n\ntwo\n".getBytes(StandardCharsets.UTF_8)), lines::add);
        handler.start();
        handler.join();
        // Returns without throwing because the stream was read to its end. The empty middle line
        // is not passed to the consumer.
        handler.failedWithIOException();
        assertEquals(List.of("one", "two"), lines);

        // This stream throws on every read. The handler thread keeps the IOException, and
        // failedWithIOException rethrows it to the caller after join.
        LogStreamHandler failing = new LogStreamHandler(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        }, lines::add);
        failing.start();
        failing.join();
        assertEquals("gone", assertThrows(IOException.class, failing::failedWithIOException).getMessage());
    }

    @Test
    void mergeableSyncWriterKeepsItsOwnStatus() {
        AbstractMergeWorkerJob job = new AbstractMergeWorkerJob("merging", false) {
            @Override
            public OperationStatus doRun() {
                // An error status built with the job's name. joinJob must hand back this status,
                // not an ok one.
                return JobOperationStatus.ERROR_IN_JOB("merging", "X", "lost?");
            }
        };
        job.getJobWrapper().setWorkerThread(WorkerThread.getWorkerThread(THREAD.WRITER_SYNC));
        // as WorkerThread.execSync: queue, then join for the status
        JobManager.queue(job.getJobWrapper());
        // isError shows that the merge job's own error status survived being queued and joined.
        assertTrue(ThreadUtils.joinJob(job).isError());
    }

    @Test
    void syncWriterCanceledWhileWaitingForItsTurnReturns() throws Exception {
        // holding signals that the first job occupies the sync writer, and release lets that job
        // finish.
        CountDownLatch holding = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AbstractWorkerJob first = new AbstractWorkerJob("first", false) {
            @Override
            public OperationStatus doRun() {
                holding.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // ends the job
                }
                return OperationStatus.getOkStatus();
            }
        };
        boolean[] ran = new boolean[1];
        AbstractWorkerJob second = new AbstractWorkerJob("second", false) {
            @Override
            public OperationStatus doRun() {
                ran[0] = true;
                return OperationStatus.getOkStatus();
            }
        };
        // Each caller blocks in runEclipseThreadAsSyncWriter while its job is pending, so both
        // calls run on their own threads.
        Thread firstCaller = new Thread(() -> JobManager.runEclipseThreadAsSyncWriter(first, OperationStatus.getOkStatus()));
        Thread secondCaller = new Thread(() -> JobManager.runEclipseThreadAsSyncWriter(second, OperationStatus.getOkStatus()));
        firstCaller.start();
        holding.await();
        secondCaller.start();
        // Polls every 10 ms until the second job is PREQUEUED. This makes the cancel land while
        // the job is queued, not before it was submitted.
        while (second.getState() != IWorkerJob.STATE.PREQUEUED) {
            Thread.sleep(10);
        }
        // the second caller waits behind the first for its turn
        second.cancel();
        // A two-second join, read before the first job is released, tells whether the cancel alone
        // let the second caller return. The release comes afterwards, so a failing run still ends.
        secondCaller.join(2000);
        boolean stillWaiting = secondCaller.isAlive();
        release.countDown();
        firstCaller.join();
        secondCaller.join();
        assertFalse(stillWaiting);
        // The canceled job never reached doRun and ends in CANCELED.
        assertFalse(ran[0]);
        assertEquals(IWorkerJob.STATE.CANCELED, second.getState());
    }

    @Test
    void conflictingJobCancelMarksThatJob() throws Exception {
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch finish = new CountDownLatch(1);
        // The test thread is captured so the getName override acts only when called on this
        // thread.
        Thread test = Thread.currentThread();
        AbstractWorkerJob verifier = new AbstractWorkerJob("verifier", false) {
            @Override
            public OperationStatus doRun() {
                running.countDown();
                try {
                    finish.await();
                } catch (InterruptedException e) {
                    // ends the job
                }
                return OperationStatus.getOkStatus();
            }

            @Override
            public String getName() {
                // the debug line between the state check and cancel() lets the job end first
                if (Thread.currentThread() == test && running.getCount() == 0 && finish.getCount() == 1) {
                    finish.countDown();
                    try {
                        // join holds the test thread until the verifier's wrapper has finished, so
                        // the job has surely ended before cancel() is reached.
                        getJobWrapper().join();
                    } catch (InterruptedException e) {
                        // proceeds
                    }
                }
                return super.getName();
            }
        };
        // The verifier is bound to the reader-verifier thread and scheduled. This makes it the
        // running job that cancelConflictingJobs is expected to find for the writer.
        verifier.getJobWrapper().setWorkerThread(WorkerThread.getWorkerThread(THREAD.READER_VERIFIER));
        verifier.getJobWrapper().schedule();
        running.await();
        AbstractWorkerJob writer = new AbstractWorkerJob("writer", false) {
            @Override
            public OperationStatus doRun() {
                return OperationStatus.getOkStatus();
            }
        };
        // Clearing the flag in finally keeps a throwing call from leaving debugging on for other
        // tests.
        ThreadUtils.s_debugThreadAndJobs = true;
        try {
            ThreadUtils.cancelConflictingJobs(writer);
        } finally {
            ThreadUtils.s_debugThreadAndJobs = false;
        }
        // A zero count shows getName ran inside the window, so the race was actually exercised.
        assertFalse(finish.getCount() > 0, "verifier was not seen running");
        // The writer passed in stays CREATED: the cancel is aimed at the conflicting verifier, not
        // at the caller's job.
        assertEquals(IWorkerJob.STATE.CREATED, writer.getState());
    }
}
