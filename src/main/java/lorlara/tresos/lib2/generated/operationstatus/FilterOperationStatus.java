/*
 * Creates status objects for the five filter codes, from FILTERSET_NO_ID to UNKNOWN_PLUGIN. Class
 * initialization registers the "FilterOperationStatus" bundle key and all five codes at severity
 * 4. Each static method builds one status from its message arguments. FilterOperationStatusFactory
 * rebuilds a status from a code string and a parameter array, with or without a timestamp, and
 * reads the severity from the registry.
 */
package lorlara.tresos.lib2.generated.operationstatus;

import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.util.Date;

public class FilterOperationStatus extends OperationStatus {

    public final static String CODEPREFIX = "16000";
    public final static String CODE_FILTERSET_NO_ID;
    public final static String CODE_FILTER_NO_ID;
    public final static String CODE_FILTER_NOT_CORRECT_TYPE;
    public final static String CODE_ERROR_CREATING_INSTANCE;
    public final static String CODE_UNKNOWN_PLUGIN;

    static {
        ResourceHandler.registerResourceBundle("FilterOperationStatus",
                "lorlara.tresos.lib2.generated.resources.OperationStatus",
                FilterOperationStatus.class.getClassLoader());
        // The severity 4 given here for each code is repeated as a literal in the matching static
        // method below, so a change to one must be mirrored in the other, or the two creation
        // paths will disagree.
        CODE_FILTERSET_NO_ID = OperationStatusRegistry.register(
                FilterOperationStatus.class, "FILTERSET_NO_ID",
                "16001", 4);
        CODE_FILTER_NO_ID = OperationStatusRegistry.register(FilterOperationStatus.class, "FILTER_NO_ID", "16002", 4);
        CODE_FILTER_NOT_CORRECT_TYPE = OperationStatusRegistry.register(FilterOperationStatus.class, "FILTER_NOT_CORRECT_TYPE", "16003", 4);
        CODE_ERROR_CREATING_INSTANCE = OperationStatusRegistry.register(FilterOperationStatus.class, "ERROR_CREATING_INSTANCE", "16004", 4);
        CODE_UNKNOWN_PLUGIN = OperationStatusRegistry.register(FilterOperationStatus.class, "UNKNOWN_PLUGIN", "16005", 4);
    }

    public static class FilterOperationStatusFactory implements IOperationStatusFactory<FilterOperationStatus> {

        /**
         * Severity comes from OperationStatusRegistry for this class and the given code. The
         * params array is passed on as given, so its length and contents are not checked against
         * the code here.
         */
        public FilterOperationStatus newStatus(String code, Object[] params) {
            return new FilterOperationStatus(code,
                    OperationStatusRegistry.getSeverity(FilterOperationStatus.class, code),
                    params, false);
        }

        public FilterOperationStatus newStatus(String code, Object[] params, Date timestamp) {
            return new FilterOperationStatus(code,
                    OperationStatusRegistry.getSeverity(FilterOperationStatus.class, code),
                    params, false, timestamp);
        }

        public Class<FilterOperationStatus> getOperationStatusClass() {
            return FilterOperationStatus.class;
        }
    }

    /**
     * Used by the static methods and by the two-argument newStatus. The timestamped constructor
     * below is the only public constructor.
     */
    protected FilterOperationStatus(String code,
            int severity, Object[] parameters, boolean userStatus) {
        super(code, severity, parameters, userStatus);
    }   

    public FilterOperationStatus(String code,
            int severity, Object[] parameters, boolean userStatus, Date timestamp) {
        super(code, severity, parameters, userStatus, timestamp);
    }

    public String getResourceBundleName() {
        return "FilterOperationStatus";
    }

    /**
     * Arguments go into the array in the order they are declared: extension in the first slot and
     * plugin in the second. FILTER_NO_ID uses the same layout.
     */
    public final static FilterOperationStatus FILTERSET_NO_ID(String extension, String plugin) {
        return new FilterOperationStatus(CODE_FILTERSET_NO_ID, 4, new Object[] {extension, plugin}, false);
    }

    public final static FilterOperationStatus FILTER_NO_ID(String extension, String plugin) {
        return new FilterOperationStatus(CODE_FILTER_NO_ID, 4, new Object[] {extension, plugin}, false);
    }

    /**
     * The found class name takes the first slot and the expected one the second, so swapping the
     * arguments swaps what each slot shows.
     */
    public final static FilterOperationStatus FILTER_NOT_CORRECT_TYPE(String foundClass, String expectedClass) {
        return new FilterOperationStatus(CODE_FILTER_NOT_CORRECT_TYPE, 4, new Object[] {foundClass, expectedClass}, false);
    }

    public final static FilterOperationStatus ERROR_CREATING_INSTANCE(String message) {
        return new FilterOperationStatus(CODE_ERROR_CREATING_INSTANCE, 4, new Object[] {message}, false);
    }

    public final static FilterOperationStatus UNKNOWN_PLUGIN(String id, String plugin) {
        return new FilterOperationStatus(CODE_UNKNOWN_PLUGIN, 4, new Object[] {id, plugin}, false);
    }
}
