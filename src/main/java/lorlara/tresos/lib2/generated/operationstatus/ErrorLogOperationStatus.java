/*
 * Builds status objects for failures seen by error logging. When the class is first initialized, a
 * static block registers a resource bundle key and three status codes with
 * OperationStatusRegistry. The static methods and the nested factory then create instances
 * carrying one of those codes. The static methods fix severity 4 and wrap their single argument in
 * a one-element parameter array, while the factory accepts any code and looks its severity up in
 * the registry. Every instance created in this file has userStatus false.
 */
package lorlara.tresos.lib2.generated.operationstatus;

import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.util.Date;

public class ErrorLogOperationStatus extends OperationStatus {

    public final static String CODEPREFIX = "14000";
    public final static String CODE_EXCEPTION_OCCURED;
    public final static String CODE_ERROR_OCCURED;
    public final static String CODE_STATUS_WRAPPER;

    static {
        // The bundle key registered here is the same string getResourceBundleName returns, so the
        // two must be changed together or lookups by that name will not find this bundle.
        ResourceHandler.registerResourceBundle("ErrorLogOperationStatus",
                "lorlara.tresos.lib2.generated.resources.OperationStatus",
                ErrorLogOperationStatus.class.getClassLoader());
        // Each CODE_ field holds whatever register returns for its name, code literal and
        // severity. Because these are blank finals, Java requires each to be assigned exactly once
        // in this block, so adding a code means adding both a field and a line here.
        CODE_EXCEPTION_OCCURED = OperationStatusRegistry.register(
                ErrorLogOperationStatus.class, "EXCEPTION_OCCURED",
                "14001", 4);
        CODE_ERROR_OCCURED = OperationStatusRegistry.register(ErrorLogOperationStatus.class, "ERROR_OCCURED", "14002", 4);
        CODE_STATUS_WRAPPER = OperationStatusRegistry.register(ErrorLogOperationStatus.class, "STATUS_WRAPPER", "14003", 4);
    }

    public static class ErrorLogOperationStatusFactory implements IOperationStatusFactory<ErrorLogOperationStatus> {

        /**
         * Unlike the static methods below, which hard-code severity 4, this takes the severity
         * from the registry for the given code, so the registered value is the one that counts
         * here.
         */
        public ErrorLogOperationStatus newStatus(String code, Object[] params) {
            return new ErrorLogOperationStatus(code,
                    OperationStatusRegistry.getSeverity(ErrorLogOperationStatus.class, code),
                    params, false);
        }

        public ErrorLogOperationStatus newStatus(String code, Object[] params, Date timestamp) {
            return new ErrorLogOperationStatus(code,
                    OperationStatusRegistry.getSeverity(ErrorLogOperationStatus.class, code),
                    params, false, timestamp);
        }

        public Class<ErrorLogOperationStatus> getOperationStatusClass() {
            return ErrorLogOperationStatus.class;
        }
    }

    protected ErrorLogOperationStatus(String code,
            int severity, Object[] parameters, boolean userStatus) {
        super(code, severity, parameters, userStatus);
    }   

    public ErrorLogOperationStatus(String code,
            int severity, Object[] parameters, boolean userStatus, Date timestamp) {
        super(code, severity, parameters, userStatus, timestamp);
    }

    public String getResourceBundleName() {
        return "ErrorLogOperationStatus";
    }

    public final static ErrorLogOperationStatus EXCEPTION_OCCURED(Exception e) {
        return new ErrorLogOperationStatus(CODE_EXCEPTION_OCCURED, 4, new Object[] {e}, false);
    }

    public final static ErrorLogOperationStatus ERROR_OCCURED(Error err) {
        return new ErrorLogOperationStatus(CODE_ERROR_OCCURED, 4, new Object[] {err}, false);
    }

    public final static ErrorLogOperationStatus STATUS_WRAPPER(String err) {
        return new ErrorLogOperationStatus(CODE_STATUS_WRAPPER, 4, new Object[] {err}, false);
    }
}
