/*
 * Creates status objects for platform-level problems: workspace locking, bundle start-up,
 * duplicate or missing extension content, and variable substitution. Class initialization
 * registers the "PlatformOperationStatus" bundle key and twelve codes, all at severity 4 except
 * MSG_WORKSPACE_LOCKED, which uses 2. The static methods build one status per code, using that
 * same literal severity and packing their arguments into the parameter array in declaration order.
 * PlatformOperationStatusFactory builds a status for any code and asks the registry for the
 * severity. Several parameters are URLs or Eclipse IContributor objects rather than strings, and
 * every status created here has userStatus false.
 */
package lorlara.tresos.lib2.generated.operationstatus;

import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.net.URL;
import java.util.Date;

import org.eclipse.core.runtime.IContributor;

public class PlatformOperationStatus extends OperationStatus {

    public final static String CODEPREFIX = "18000";
    public final static String CODE_MSG_CANNOT_LOCK_WORKSPACE;
    public final static String CODE_MSG_WORKSPACE_LOCKED;
    public final static String CODE_MSG_FAILED_STARTING_BUNDLE;
    public final static String CODE_DUPLICATE_ID;
    public final static String CODE_TAG_NOT_FOUND;
    public final static String CODE_DUPLICATE_ATTRIBUTE;
    public final static String CODE_DUPLICATE_LABEL;
    public final static String CODE_MULTIPLE_REGISTRATIONS;
    public final static String CODE_VARIABLE_SUBSTITUTION_FAILED;
    public final static String CODE_VARIABLE_RESOLVING_FAILED;
    public final static String CODE_ATTRIBUTE_IS_MANDATORY;
    public final static String CODE_CANNOT_RESOLVE_RELATIVE_PATH;

    static {
        // This key must match the name getResourceBundleName returns. The second argument is the
        // bundle base name, which the other status classes in this package use as well.
        ResourceHandler.registerResourceBundle("PlatformOperationStatus",
                "lorlara.tresos.lib2.generated.resources.OperationStatus",
                PlatformOperationStatus.class.getClassLoader());
        CODE_MSG_CANNOT_LOCK_WORKSPACE = OperationStatusRegistry.register(
                PlatformOperationStatus.class, "MSG_CANNOT_LOCK_WORKSPACE",
                "18001", 4);
        // Severity 2 is also hard-coded in MSG_WORKSPACE_LOCKED, so changing only one of the two
        // leaves that method disagreeing with what was registered.
        CODE_MSG_WORKSPACE_LOCKED = OperationStatusRegistry.register(PlatformOperationStatus.class, "MSG_WORKSPACE_LOCKED", "18002", 2);
        CODE_MSG_FAILED_STARTING_BUNDLE = OperationStatusRegistry.register(PlatformOperationStatus.class, "MSG_FAILED_STARTING_BUNDLE", "18003", 4);
        CODE_DUPLICATE_ID = OperationStatusRegistry.register(PlatformOperationStatus.class, "DUPLICATE_ID", "18004", 4);
        CODE_TAG_NOT_FOUND = OperationStatusRegistry.register(PlatformOperationStatus.class, "TAG_NOT_FOUND", "18005", 4);
        CODE_DUPLICATE_ATTRIBUTE = OperationStatusRegistry.register(PlatformOperationStatus.class, "DUPLICATE_ATTRIBUTE", "18006", 4);
        CODE_DUPLICATE_LABEL = OperationStatusRegistry.register(PlatformOperationStatus.class, "DUPLICATE_LABEL", "18007", 4);
        CODE_MULTIPLE_REGISTRATIONS = OperationStatusRegistry.register(PlatformOperationStatus.class, "MULTIPLE_REGISTRATIONS", "18008", 4);
        CODE_VARIABLE_SUBSTITUTION_FAILED = OperationStatusRegistry.register(PlatformOperationStatus.class, "VARIABLE_SUBSTITUTION_FAILED", "18009", 4);
        CODE_VARIABLE_RESOLVING_FAILED = OperationStatusRegistry.register(PlatformOperationStatus.class, "VARIABLE_RESOLVING_FAILED", "18010", 4);
        CODE_ATTRIBUTE_IS_MANDATORY = OperationStatusRegistry.register(PlatformOperationStatus.class, "ATTRIBUTE_IS_MANDATORY", "18011", 4);
        CODE_CANNOT_RESOLVE_RELATIVE_PATH = OperationStatusRegistry.register(PlatformOperationStatus.class, "CANNOT_RESOLVE_RELATIVE_PATH", "18012", 4);
    }

    /**
     * Implements IOperationStatusFactory for this class. getOperationStatusClass returns the same
     * class that the registry lookups in newStatus use.
     */
    public static class PlatformOperationStatusFactory implements IOperationStatusFactory<PlatformOperationStatus> {

        public PlatformOperationStatus newStatus(String code, Object[] params) {
            return new PlatformOperationStatus(code,
                    OperationStatusRegistry.getSeverity(PlatformOperationStatus.class, code),
                    params, false);
        }

        /**
         * Unlike the two-argument form, this goes through the public constructor and passes the
         * caller's timestamp on to OperationStatus.
         */
        public PlatformOperationStatus newStatus(String code, Object[] params, Date timestamp) {
            return new PlatformOperationStatus(code,
                    OperationStatusRegistry.getSeverity(PlatformOperationStatus.class, code),
                    params, false, timestamp);
        }

        public Class<PlatformOperationStatus> getOperationStatusClass() {
            return PlatformOperationStatus.class;
        }
    }

    /**
     * Protected, so outside this class, its subclasses and its package, instances come from the
     * static methods, the factory or the public timestamped constructor.
     */
    protected PlatformOperationStatus(String code,
            int severity, Object[] parameters, boolean userStatus) {
        super(code, severity, parameters, userStatus);
    }   

    public PlatformOperationStatus(String code,
            int severity, Object[] parameters, boolean userStatus, Date timestamp) {
        super(code, severity, parameters, userStatus, timestamp);
    }

    public String getResourceBundleName() {
        return "PlatformOperationStatus";
    }

    /**
     * Stores the location as a URL object, without converting it to text here.
     */
    public final static PlatformOperationStatus MSG_CANNOT_LOCK_WORKSPACE(URL location) {
        return new PlatformOperationStatus(CODE_MSG_CANNOT_LOCK_WORKSPACE, 4, new Object[] {location}, false);
    }

    public final static PlatformOperationStatus MSG_WORKSPACE_LOCKED(URL location) {
        return new PlatformOperationStatus(CODE_MSG_WORKSPACE_LOCKED, 2, new Object[] {location}, false);
    }

    /**
     * The name goes first, then the message text.
     */
    public final static PlatformOperationStatus MSG_FAILED_STARTING_BUNDLE(String name, String mesage) {
        return new PlatformOperationStatus(CODE_MSG_FAILED_STARTING_BUNDLE, 4, new Object[] {name, mesage}, false);
    }

    /**
     * Takes five parameters in this order: first contributor, second contributor, object, id,
     * extension. DUPLICATE_LABEL uses the same layout, with the label in the id slot.
     */
    public final static PlatformOperationStatus DUPLICATE_ID(
            IContributor plugin1, IContributor plugin2,
            String object, String id, String extension) {
        return new PlatformOperationStatus(CODE_DUPLICATE_ID, 4,
                new Object[] { plugin1, plugin2, object, id, extension }, false);
    }

    public final static PlatformOperationStatus TAG_NOT_FOUND(String tag, String parent) {
        return new PlatformOperationStatus(CODE_TAG_NOT_FOUND, 4, new Object[] { tag, parent }, false);
    }

    /**
     * A single contributor comes first here, followed by the attribute name and then the
     * extension.
     */
    public final static PlatformOperationStatus DUPLICATE_ATTRIBUTE(IContributor plugin, String attr, String extension) {
        return new PlatformOperationStatus(CODE_DUPLICATE_ATTRIBUTE, 4,
                new Object[] { plugin, attr, extension }, false);
    }

    public final static PlatformOperationStatus DUPLICATE_LABEL(
            IContributor plugin1, IContributor plugin2,
            String object, String label, String extension) {
        return new PlatformOperationStatus(CODE_DUPLICATE_LABEL, 4,
                new Object[] { plugin1, plugin2, object, label, extension }, false);
    }

    /**
     * Unlike DUPLICATE_ID, the extension comes first and the two contributors follow it.
     */
    public final static PlatformOperationStatus MULTIPLE_REGISTRATIONS(
            String extension, IContributor plugin1, IContributor plugin2) {
        return new PlatformOperationStatus(CODE_MULTIPLE_REGISTRATIONS, 4,
                new Object[] { extension, plugin1, plugin2 }, false);
    } 

    /**
     * Uses the same parameter layout as VARIABLE_RESOLVING_FAILED: the line first, then the error.
     * Only the code differs between the two.
     */
    public final static PlatformOperationStatus VARIABLE_SUBSTITUTION_FAILED(
            String line, String error) {
        return new PlatformOperationStatus(CODE_VARIABLE_SUBSTITUTION_FAILED, 
                4, new Object[] { line, error }, false);
    } 

    public final static PlatformOperationStatus VARIABLE_RESOLVING_FAILED(
            String line, String error) {
        return new PlatformOperationStatus(CODE_VARIABLE_RESOLVING_FAILED, 
                4, new Object[] { line, error }, false);
    } 

    /**
     * The attribute name goes in the first slot and the element name in the second.
     */
    public final static PlatformOperationStatus ATTRIBUTE_IS_MANDATORY(
            String attributeName, String elementName) {
        return new PlatformOperationStatus(CODE_ATTRIBUTE_IS_MANDATORY, 
                4, new Object[] { attributeName, elementName }, false);
    } 

    /**
     * Carries the path as its only parameter.
     */
    public final static PlatformOperationStatus CANNOT_RESOLVE_RELATIVE_PATH(
            String path) {
        return new PlatformOperationStatus(CODE_CANNOT_RESOLVE_RELATIVE_PATH, 
                4, new Object[] { path }, false);
    } 
}
