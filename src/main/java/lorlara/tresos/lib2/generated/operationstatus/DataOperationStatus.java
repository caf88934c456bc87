/*
 * Defines the status values for data validation, with one code for an invalid boolean value and
 * one for an invalid integer value. Loading the class registers the bundle key
 * "DataOperationStatus" with ResourceHandler, then registers both codes with
 * OperationStatusRegistry at severity 4. Statuses come from the two named static methods, which
 * pass severity 4, or from the nested factory, which looks the severity up in the registry.
 */
package lorlara.tresos.lib2.generated.operationstatus;

import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.util.Date;

public class DataOperationStatus extends OperationStatus
{
    public static final String CODEPREFIX = "22000";

    // the resource bundle is registered before any status code
    static 
    {
        // Maps the key "DataOperationStatus" to the base name
        // lorlara.tresos.lib2.generated.resources.OperationStatus. It runs before the two register
        // calls because static initializers run in textual order.
        ResourceHandler.registerResourceBundle(
                "DataOperationStatus", "lorlara.tresos.lib2.generated.resources.OperationStatus",
                DataOperationStatus.class.getClassLoader());
    }

    /**
     * Both codes, 22001 and 22002, share the leading "22" of CODEPREFIX.
     */
    public static final String CODE_INVALID_BOOLEAN_VALUE = OperationStatusRegistry.register(
            DataOperationStatus.class, "INVALID_BOOLEAN_VALUE", "22001", 4);

    public static final String CODE_INVALID_INTEGER_VALUE = OperationStatusRegistry.register(
            DataOperationStatus.class, "INVALID_INTEGER_VALUE", "22002", 4);
    
    protected DataOperationStatus(String messageCode, int severity, Object[] parameter, boolean existAlsoAsErrorDialog)
    {
        super(messageCode, severity, parameter, existAlsoAsErrorDialog);
    }
    
    public DataOperationStatus(
        String messageCode, int severity, Object[] parameter, boolean existAlsoAsErrorDialog, Date timestamp)
    {
        super(messageCode, severity, parameter, existAlsoAsErrorDialog, timestamp);
    }

    /**
     * Returns the same key as the static block's registration.
     */
    public String getResourceBundleName()
    {
        return "DataOperationStatus";
    }

    public static class DataOperationStatusFactory implements IOperationStatusFactory<DataOperationStatus>
    {
        /**
         * The severity comes from OperationStatusRegistry for this class and code, and the flag is
         * always false.
         */
        public DataOperationStatus newStatus(String messageCode, Object[] parameter)
        {
            return new DataOperationStatus(
                messageCode, OperationStatusRegistry.getSeverity(DataOperationStatus.class, messageCode), parameter, false);
        }
    
        public DataOperationStatus newStatus(String messageCode, Object[] parameter, Date timestamp)
        {
            return new DataOperationStatus(
                messageCode, OperationStatusRegistry.getSeverity(DataOperationStatus.class, messageCode), parameter, false, timestamp);
        }

        public Class<DataOperationStatus> getOperationStatusClass()
        {
            return DataOperationStatus.class;
        }
    }
    
    public final static DataOperationStatus INVALID_BOOLEAN_VALUE(String value)
    {
        return new DataOperationStatus(CODE_INVALID_BOOLEAN_VALUE, 4,
                new Object[] { value }, false);
    }

    /**
     * The parameter array holds the rejected text first, then the error message.
     */
    public final static DataOperationStatus INVALID_INTEGER_VALUE(String Value, String ErrorMessage)
    {
        return new DataOperationStatus(CODE_INVALID_INTEGER_VALUE, 4,
                new Object[] { Value, ErrorMessage }, false);
    }
}
