/*
 * Turns any object handed to the error log into an ErrorLogEntry. It tests the object's runtime
 * type in a fixed order and passes it to the matching entry class's factory or constructor. Null
 * and unrecognised objects are not rejected. They become private placeholder entries with severity
 * ERROR, code n/a and a stack trace of the current thread, so a logging call never fails because
 * of its argument.
 */
package lorlara.tresos.lib2.errorlog.entry.internal;

import lorlara.tresos.lib2.errorlog.entry.ErrorLogEntry;
import lorlara.tresos.lib2.errorlog.entry.OperationStatusErrorLogEntry;
import lorlara.tresos.lib2.errorlog.entry.StatusErrorLogEntry;
import lorlara.tresos.lib2.errorlog.entry.StringErrorLogEntry;
import lorlara.tresos.lib2.errorlog.entry.ThrowableErrorLogEntry;
import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IStatus;

public class ErrorLogEntryFactory {

    /**
     * The first matching test wins, so an InvalidOperationException is logged through its status
     * before the general Throwable branch is reached. The null check can follow the instanceof
     * tests because instanceof is false for null. Strings are logged with severity ERROR.
     */
    public static ErrorLogEntry createErrorLogEntry(Object entryObject) {
        if (entryObject instanceof InvalidOperationException) {
            return OperationStatusErrorLogEntry.createErrorLogEntry(((InvalidOperationException) entryObject).getStatus());
        }
        if (entryObject instanceof OperationStatus) {
            return OperationStatusErrorLogEntry.createErrorLogEntry((OperationStatus) entryObject);
        }
        if (entryObject instanceof IStatus) {
            return StatusErrorLogEntry.createErrorLogEntry((IStatus) entryObject);
        }
        if (entryObject instanceof Throwable) {
            return ThrowableErrorLogEntry.createErrorLogEntry((Throwable) entryObject);
        }
        if (entryObject == null) {
            return new NullErrorLogEntry();
        }
        if (entryObject instanceof String) {
            return new StringErrorLogEntry((String) entryObject, "ERROR");
        }
        return new UnknownEntryErrorLogEntry(entryObject);
    }

    /**
     * Records the unexpected object's class name and toString() in both the localized and
     * non-localized messages. The captured stack trace points at the logging call that passed the
     * object in.
     */
    private static class UnknownEntryErrorLogEntry extends ErrorLogEntry {
        public UnknownEntryErrorLogEntry(Object entryObject) {
            super(null);
            setEntryType(getClass().getName());
            setCode("n/a");
            setSeverity("ERROR");
            setTimestamp(System.currentTimeMillis());
            setShortMessageLocalized(Lib2NLS.MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_SHORT(entryObject.getClass().getName()));
            setShortMessageNonLocalized(Lib2NLS.NONLS_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_SHORT(entryObject.getClass().getName()));
            setLongMessageLocalized(Lib2NLS.MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_LONG(entryObject.getClass().getName(), entryObject.toString()));
            setLongMessageNonLocalized(Lib2NLS.NONLS_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_LONG(entryObject.getClass().getName(), entryObject.toString()));
            setStackTrace(Thread.currentThread().getStackTrace());
        }
    }

    /**
     * Stands in for a null argument, using fixed messages because there is no object to describe.
     */
    private static class NullErrorLogEntry extends ErrorLogEntry {
        public NullErrorLogEntry() {
            super(null);
            setEntryType(getClass().getName());
            setCode("n/a");
            setSeverity("ERROR");
            setTimestamp(System.currentTimeMillis());
            setShortMessageLocalized(Lib2NLS.MSG_ATTEMPTED_TO_LOG_NULL_VALUE_SHORT());
            setShortMessageNonLocalized(Lib2NLS.NONLS_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_SHORT());
            setLongMessageLocalized(Lib2NLS.MSG_ATTEMPTED_TO_LOG_NULL_VALUE_LONG());
            setLongMessageNonLocalized(Lib2NLS.NONLS_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_LONG());
            setStackTrace(Thread.currentThread().getStackTrace());
        }
    }
}
