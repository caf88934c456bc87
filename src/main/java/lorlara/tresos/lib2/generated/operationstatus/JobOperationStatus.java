/*
 * Creates status objects for job and worker-thread problems. Class initialization registers the
 * "JobOperationStatus" bundle key and eight codes: seven at severity 4, and
 * SYNC_UI_EXEC_FROM_READER_DETECTED at severity 2. Each static method builds a status for one code
 * and passes the same severity literal that code was registered with. JobOperationStatusFactory
 * instead rebuilds a status from a code and a parameter array and asks the registry for the
 * severity. Some parameters are job and thread objects rather than strings, and two codes take no
 * parameters at all.
 */
package lorlara.tresos.lib2.generated.operationstatus;

import lorlara.tresos.lib2.job.IWorkerJob;
import lorlara.tresos.lib2.job.WorkerThread;
import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.util.Date;

public class JobOperationStatus extends OperationStatus {

    public final static String CODEPREFIX = "4000";
    public final static String CODE_ERROR_IN_JOB;
    public final static String CODE_CANCEL_NO_SUCH_JOB;
    public final static String CODE_DEADLOCK_DETECTED;
    public final static String CODE_CANNOT_START_WRITE_FROM_READER;
    public final static String CODE_FATAL_ERROR;
    public final static String CODE_SYNC_UI_EXEC_FROM_READER_DETECTED;
    public final static String CODE_CODE_NOT_PERFORMED_IN_HEADLESS_MODE;
    public final static String CODE_JOB_INTERRUPTED;

    static {
        // This key must stay equal to the string getResourceBundleName returns, and it is
        // registered before any code.
        ResourceHandler
                .registerResourceBundle(
                        "JobOperationStatus",
                        "lorlara.tresos.lib2.generated.resources.OperationStatus",
                        JobOperationStatus.class.getClassLoader());
        CODE_ERROR_IN_JOB = OperationStatusRegistry.register(
                JobOperationStatus.class, "ERROR_IN_JOB", "4001", 4);
        CODE_CANCEL_NO_SUCH_JOB = OperationStatusRegistry.register(
                JobOperationStatus.class, "CANCEL_NO_SUCH_JOB", "4002", 4);
        CODE_DEADLOCK_DETECTED = OperationStatusRegistry.register(
                JobOperationStatus.class, "DEADLOCK_DETECTED", "4004", 4);
        CODE_CANNOT_START_WRITE_FROM_READER = OperationStatusRegistry.register(JobOperationStatus.class, "CANNOT_START_WRITE_FROM_READER", "4005", 4);
        CODE_FATAL_ERROR = OperationStatusRegistry.register(JobOperationStatus.class, "FATAL_ERROR", "4006", 4);
        // This code is registered with severity 2 rather than 4, and
        // SYNC_UI_EXEC_FROM_READER_DETECTED below repeats that 2, so the two values must stay in
        // step.
        CODE_SYNC_UI_EXEC_FROM_READER_DETECTED = OperationStatusRegistry.register(JobOperationStatus.class, "SYNC_UI_EXEC_FROM_READER_DETECTED", "4007", 2);
        // The field name is "CODE_" followed by the registered name. That name itself begins with
        // CODE_, which gives the doubled prefix.
        CODE_CODE_NOT_PERFORMED_IN_HEADLESS_MODE = OperationStatusRegistry.register(JobOperationStatus.class, "CODE_NOT_PERFORMED_IN_HEADLESS_MODE", "4008", 4);
        CODE_JOB_INTERRUPTED = OperationStatusRegistry.register(JobOperationStatus.class, "JOB_INTERRUPTED", "4009", 4);
    }

    public static class JobOperationStatusFactory implements
            IOperationStatusFactory<JobOperationStatus> {

        public JobOperationStatus newStatus(String code, Object[] params) {
            return new JobOperationStatus(code,
                    OperationStatusRegistry.getSeverity(JobOperationStatus.class, code),
                    params, false);
        }

        /**
         * Works like the two-argument form, but hands the caller's timestamp to the public
         * constructor.
         */
        public JobOperationStatus newStatus(String code,
                Object[] params, Date timestamp) {
            return new JobOperationStatus(code,
                    OperationStatusRegistry.getSeverity(JobOperationStatus.class, code),
                    params, false, timestamp);
        }

        public Class<JobOperationStatus> getOperationStatusClass() {
            return JobOperationStatus.class;
        }
    }

    protected JobOperationStatus(String code, int severity, Object[] parameters,
            boolean userStatus) {
        super(code, severity, parameters, userStatus);
    }

    public JobOperationStatus(String code, int severity, Object[] parameters,
            boolean userStatus, Date timestamp) {
        super(code, severity, parameters, userStatus, timestamp);
    }

    public String getResourceBundleName() {
        return "JobOperationStatus";
    }

    /**
     * Takes three string parameters, in the order job, error, msg.
     */
    public final static JobOperationStatus ERROR_IN_JOB(String job,
            String error, String msg) {
        return new JobOperationStatus(CODE_ERROR_IN_JOB, 4,
                new Object[] { job, error, msg }, false);
    }

    /**
     * Stores the worker object itself, not its name, as the only parameter.
     */
    public final static JobOperationStatus CANCEL_NO_SUCH_JOB(IWorkerJob worker) {
        return new JobOperationStatus(CODE_CANCEL_NO_SUCH_JOB, 4,
                new Object[] { worker }, false);
    }
    
    /**
     * Stores the worker and the thread as objects, worker first.
     */
    public final static JobOperationStatus DEADLOCK_DETECTED(
            IWorkerJob worker, WorkerThread thread) {
        return new JobOperationStatus(CODE_DEADLOCK_DETECTED, 4, new Object[] {worker, thread}, false);
    }

    /**
     * The name of the write job comes first, then the name of the reader job.
     */
    public final static JobOperationStatus CANNOT_START_WRITE_FROM_READER(
            String writeJobName, String readJobName) {
        return new JobOperationStatus(CODE_CANNOT_START_WRITE_FROM_READER, 4, new Object[] {writeJobName, readJobName}, false);
    } 

    public final static JobOperationStatus FATAL_ERROR(String error) {
        return new JobOperationStatus(CODE_FATAL_ERROR, 4, new Object[] {error}, false);
    } 

    public final static JobOperationStatus SYNC_UI_EXEC_FROM_READER_DETECTED(
            String readerJobName, String implClassName) {
        return new JobOperationStatus(CODE_SYNC_UI_EXEC_FROM_READER_DETECTED, 
                2, new Object[] {readerJobName, implClassName}, false);
    }
    
    /**
     * Passes an empty array rather than null, so OperationStatus receives a zero-length parameter
     * array. JOB_INTERRUPTED does the same.
     */
    public final static JobOperationStatus CODE_NOT_PERFORMED_IN_HEADLESS_MODE() {
        return new JobOperationStatus(CODE_CODE_NOT_PERFORMED_IN_HEADLESS_MODE,
                4, new Object[] {}, false);        
    }
    
    public final static JobOperationStatus JOB_INTERRUPTED() {
        return new JobOperationStatus(CODE_JOB_INTERRUPTED,
                4, new Object[] {}, false);                
    }
}
