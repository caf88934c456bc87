/*
 * Defines the status values for crypto work: key providers, key and algorithm ids, initialization
 * vectors, signatures, encryption, manifests, and reading, writing and deleting files and paths.
 * Loading the class first registers its resource bundle under the key "CryptoOperationStatus". It
 * then registers each name, numeric code and severity with OperationStatusRegistry and keeps the
 * result in a CODE_ constant. A status is built either by a named static method, which passes that
 * constant, a fixed severity literal and its arguments, or by the nested factory, which takes any
 * message code and asks the registry for the severity.
 */
package lorlara.tresos.lib2.generated.operationstatus;

import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.io.File;
import java.util.Date;

/**
 * Each instance carries a message code, a severity, a parameter array and the
 * existAlsoAsErrorDialog flag, all handed to OperationStatus. Every construction path in this
 * class passes false for that flag.
 */
public class CryptoOperationStatus extends OperationStatus
{
    /**
     * The codes registered below share its leading "19" and run from 19001 to 19038 in steps of
     * one, with no gaps or repeats.
     */
    public static final String CODEPREFIX = "19000";

    // the resource bundle is registered before any status code
    static 
    {
        // Java runs static initializers and static field initializers in textual order, so this
        // block finishes before the first register call below. Moving it under the CODE_ fields
        // would make the registrations run first.
        ResourceHandler.registerResourceBundle(
                "CryptoOperationStatus", "lorlara.tresos.lib2.generated.resources.CryptoOperationStatus",
                CryptoOperationStatus.class.getClassLoader());
    }

    /**
     * Each CODE_ field holds what OperationStatusRegistry.register returns for this class, a name,
     * a numeric code and a severity. The named methods below pass the field, not the literal name
     * or number, as the message code. Every code here uses severity 4 except the three documented
     * further down.
     */
    public static final String CODE_NO_DECRYPTION_KEY_PROVIDER = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "NO_DECRYPTION_KEY_PROVIDER", "19001", 4);

    public static final String CODE_NO_DECRYPTION_KEY_ID = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "NO_DECRYPTION_KEY_ID", "19002", 4);

    public static final String CODE_NO_DECRYPTION_ALGORITHM_ID = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "NO_DECRYPTION_ALGORITHM_ID", "19003", 4);

    public static final String CODE_NO_DECRYPTION_ALGORITHM_VECTOR_IV = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "NO_DECRYPTION_ALGORITHM_VECTOR_IV", "19004", 4);

    /**
     * Paired with the INVALID_ALGORITHM_VECTOR_IV method, which takes a file path, while
     * NO_DECRYPTION_ALGORITHM_VECTOR_IV at 19004 takes an algorithm id.
     */
    public static final String CODE_INVALID_ALGORITHM_VECTOR_IV = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "INVALID_ALGORITHM_VECTOR_IV", "19005", 4);

    public static final String CODE_NO_SIGNATURE_KEY_PROVIDER = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "NO_SIGNATURE_KEY_PROVIDER", "19006", 4);

    public static final String CODE_NO_SIGNATURE_KEY_ID = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "NO_SIGNATURE_KEY_ID", "19007", 4);

    public static final String CODE_NO_SIGNATURE_ALGORITHM_ID = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "NO_SIGNATURE_ALGORITHM_ID", "19008", 4);

    public static final String CODE_NO_SIGNATURE_ALGORITHM = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "NO_SIGNATURE_ALGORITHM", "19009", 4);

    public static final String CODE_SIGNATURE_INVALID = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "SIGNATURE_INVALID", "19010", 4);

    /**
     * The FILE_NOT_FOUND method passes a File, while PATH_NOT_FOUND at 19034 passes a String path.
     */
    public static final String CODE_FILE_NOT_FOUND = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "FILE_NOT_FOUND", "19011", 4);

    public static final String CODE_ILLEGAL_DECRYPTION_ALGORITHM_ID = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "ILLEGAL_DECRYPTION_ALGORITHM_ID", "19012", 4);

    public static final String CODE_ILLEGAL_DECRYPTION_KEY = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "ILLEGAL_DECRYPTION_KEY", "19013", 4);

    public static final String CODE_ILLEGAL_SIGNATURE_ALGORITHM_ID = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "ILLEGAL_SIGNATURE_ALGORITHM_ID", "19014", 4);

    public static final String CODE_ILLEGAL_SIGNATURE_KEY = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "ILLEGAL_SIGNATURE_KEY", "19015", 4);

    public static final String CODE_ERROR_WHILE_READING_FILE = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "ERROR_WHILE_READING_FILE", "19016", 4);

    public static final String CODE_ERROR_WHILE_WRITING_FILE = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "ERROR_WHILE_WRITING_FILE", "19017", 4);

    public static final String CODE_FILE_ALREADY_ENCRYPED = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "FILE_ALREADY_ENCRYPED", "19018", 4);

    public static final String CODE_NO_SUCH_ALGORITHM = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "NO_SUCH_ALGORITHM", "19019", 4);

    public static final String CODE_NO_MANIFEST_FOUND = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "NO_MANIFEST_FOUND", "19020", 4);

    public static final String CODE_NO_PRIVATE_KEY = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "NO_PRIVATE_KEY", "19021", 4);

    public static final String CODE_NO_SECRET_KEY = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "NO_SECRET_KEY", "19022", 4);

    /**
     * DUPLICATE_KEYPROVIDER, FAILED_TO_LOAD_KEYPROVIDER and the later KEYPROVIDER_NO_ID are the
     * key-provider loading codes. The first two take a provider id, the last a contribution
     * string.
     */
    public static final String CODE_DUPLICATE_KEYPROVIDER = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "DUPLICATE_KEYPROVIDER", "19023", 4);

    public static final String CODE_FAILED_TO_LOAD_KEYPROVIDER = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "FAILED_TO_LOAD_KEYPROVIDER", "19024", 4);

    public static final String CODE_FILE_NEEDS_SIGNATURE = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "FILE_NEEDS_SIGNATURE", "19025", 4);

    public static final String CODE_FILE_NEEDS_ENCRYPTION = OperationStatusRegistry.register(
            CryptoOperationStatus.class, "FILE_NEEDS_ENCRYPTION", "19026", 4);

    /**
     * 19027 to 19029 are registered with severity 1, unlike every other code in this class. Their
     * factory methods pass 1 to match.
     */
    public static final String CODE_ADDING_FILE = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "ADDING_FILE", "19027", 1);

    public static final String CODE_SIGNING_FILE = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "SIGNING_FILE", "19028", 1);

    public static final String CODE_ENCRYPTING_FILE = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "ENCRYPTING_FILE", "19029", 1);

    public static final String CODE_NO_DECRYPTION_KEY = OperationStatusRegistry.register(CryptoOperationStatus.class,
            "NO_DECRYPTION_KEY", "19030", 4);

    /**
     * Registered under the plain name "ERROR" with severity 4, like the specific error codes
     * around it.
     */
    public static final String CODE_ERROR = OperationStatusRegistry.register(CryptoOperationStatus.class, "ERROR",
            "19031", 4);

    public static final String CODE_COULD_NOT_DELETE_FILE = OperationStatusRegistry.register(CryptoOperationStatus.class,"COULD_NOT_DELETE_FILE","19032", 4);

    public static final String CODE_ERROR_WHILE_READING_PATH = OperationStatusRegistry.register(CryptoOperationStatus.class,"ERROR_WHILE_READING_PATH","19033", 4);

    public static final String CODE_PATH_NOT_FOUND = OperationStatusRegistry.register(CryptoOperationStatus.class,"PATH_NOT_FOUND","19034", 4);

    public static final String CODE_ERROR_WHILE_WRITING_PATH = OperationStatusRegistry.register(CryptoOperationStatus.class,"ERROR_WHILE_WRITING_PATH","19035", 4);

    /**
     * The KEY2 codes are registered apart from ILLEGAL_SIGNATURE_KEY (19015) and
     * ILLEGAL_DECRYPTION_KEY (19013). Their methods take a String, where the older ones take a
     * File.
     */
    public static final String CODE_ILLEGAL_SIGNATURE_KEY2 = OperationStatusRegistry.register(CryptoOperationStatus.class,"ILLEGAL_SIGNATURE_KEY2","19036", 4);

    public static final String CODE_ILLEGAL_DECRYPTION_KEY2 = OperationStatusRegistry.register(CryptoOperationStatus.class,"ILLEGAL_DECRYPTION_KEY2","19037", 4);

    public static final String CODE_KEYPROVIDER_NO_ID = OperationStatusRegistry.register(CryptoOperationStatus.class, "KEYPROVIDER_NO_ID", "19038", 4);
    
    /**
     * Protected, so code outside this package and its subclasses gets statuses through the named
     * methods or the factory. It takes no timestamp, unlike the public constructor below.
     */
    protected CryptoOperationStatus(String messageCode, int severity, Object[] parameter, boolean existAlsoAsErrorDialog)
    {
        super(messageCode, severity, parameter, existAlsoAsErrorDialog);
    }
    
    /**
     * Public and taking an explicit Date, so a status can be rebuilt with a given time. The
     * factory's three-argument newStatus forwards its timestamp here.
     */
    public CryptoOperationStatus(
        String messageCode, int severity, Object[] parameter, boolean existAlsoAsErrorDialog, Date timestamp)
    {
        super(messageCode, severity, parameter, existAlsoAsErrorDialog, timestamp);
    }

    /**
     * Returns the same literal key that the static block passed to
     * ResourceHandler.registerResourceBundle. If either string changes, the other must change with
     * it.
     */
    public String getResourceBundleName()
    {
        return "CryptoOperationStatus";
    }

    /**
     * Builds statuses from a message code alone, for callers that hold a code instead of calling a
     * named method. Instead of taking a severity argument, it asks
     * OperationStatusRegistry.getSeverity for this class and code. The named methods below pass a
     * severity literal instead.
     */
    public static class CryptoOperationStatusFactory implements IOperationStatusFactory<CryptoOperationStatus>
    {
        public CryptoOperationStatus newStatus(String messageCode, Object[] parameter)
        {
            // Passes false for existAlsoAsErrorDialog, as every named method of this class also
            // does.
            return new CryptoOperationStatus(
                messageCode, OperationStatusRegistry.getSeverity(CryptoOperationStatus.class, messageCode), parameter, false);
        }
    
        public CryptoOperationStatus newStatus(String messageCode, Object[] parameter, Date timestamp)
        {
            return new CryptoOperationStatus(
                messageCode, OperationStatusRegistry.getSeverity(CryptoOperationStatus.class, messageCode), parameter, false, timestamp);
        }

        /**
         * Lets users of IOperationStatusFactory learn which status class this factory produces
         * without creating a status.
         */
        public Class<CryptoOperationStatus> getOperationStatusClass()
        {
            return CryptoOperationStatus.class;
        }
    }
    
    /**
     * Each named method puts its arguments into the parameter array in the order they are
     * declared, here keyId then className. It uses the matching CODE_ constant and the same
     * severity literal that code was registered with, 4 in this case.
     */
    public final static CryptoOperationStatus NO_DECRYPTION_KEY_PROVIDER(String keyId, String className)
    {
        return new CryptoOperationStatus(
            CODE_NO_DECRYPTION_KEY_PROVIDER, 4,
            new Object[] { keyId, className }, false);
    }

    public final static CryptoOperationStatus NO_DECRYPTION_KEY_ID(String algorithmId)
    {
        return new CryptoOperationStatus(CODE_NO_DECRYPTION_KEY_ID, 4,
                new Object[] { algorithmId }, false);
    }

    public final static CryptoOperationStatus NO_DECRYPTION_ALGORITHM_ID(String algorithmId)
    {
        return new CryptoOperationStatus(CODE_NO_DECRYPTION_ALGORITHM_ID, 4,
                new Object[] { algorithmId }, false);
    }

    public final static CryptoOperationStatus NO_DECRYPTION_ALGORITHM_VECTOR_IV(String algorithmId)
    {
        return new CryptoOperationStatus(CODE_NO_DECRYPTION_ALGORITHM_VECTOR_IV, 4,
                new Object[] { algorithmId }, false);
    }

    /**
     * Takes a file path, not an algorithm id, so its single parameter names the file whose vector
     * was rejected.
     */
    public final static CryptoOperationStatus INVALID_ALGORITHM_VECTOR_IV(String filepath)
    {
        return new CryptoOperationStatus(CODE_INVALID_ALGORITHM_VECTOR_IV, 4,
                new Object[] { filepath }, false);
    }

    /**
     * The parameters are the signature id first, then the key provider id.
     */
    public final static CryptoOperationStatus NO_SIGNATURE_KEY_PROVIDER(String signatureId, String keyProviderId)
    {
        return new CryptoOperationStatus(
            CODE_NO_SIGNATURE_KEY_PROVIDER, 4,
            new Object[] { signatureId, keyProviderId }, false);
    }

    public final static CryptoOperationStatus NO_SIGNATURE_KEY_ID(String signatureId)
    {
        return new CryptoOperationStatus(CODE_NO_SIGNATURE_KEY_ID, 4,
                new Object[] { signatureId }, false);
    }

    public final static CryptoOperationStatus NO_SIGNATURE_ALGORITHM_ID(String signatureId)
    {
        return new CryptoOperationStatus(CODE_NO_SIGNATURE_ALGORITHM_ID, 4,
                new Object[] { signatureId }, false);
    }

    public final static CryptoOperationStatus NO_SIGNATURE_ALGORITHM(String signatureId)
    {
        return new CryptoOperationStatus(CODE_NO_SIGNATURE_ALGORITHM, 4,
                new Object[] { signatureId }, false);
    }

    public final static CryptoOperationStatus SIGNATURE_INVALID(String filePath)
    {
        return new CryptoOperationStatus(CODE_SIGNATURE_INVALID, 4,
                new Object[] { filePath }, false);
    }

    /**
     * Passes the File object itself, not a path string, as the only parameter.
     * ILLEGAL_DECRYPTION_KEY, ILLEGAL_SIGNATURE_KEY, NO_PRIVATE_KEY, NO_SECRET_KEY,
     * NO_MANIFEST_FOUND and COULD_NOT_DELETE_FILE do the same.
     */
    public final static CryptoOperationStatus FILE_NOT_FOUND(File file)
    {
        return new CryptoOperationStatus(CODE_FILE_NOT_FOUND, 4,
                new Object[] { file }, false);
    }

    public final static CryptoOperationStatus ILLEGAL_DECRYPTION_ALGORITHM_ID(String algorithmId)
    {
        return new CryptoOperationStatus(CODE_ILLEGAL_DECRYPTION_ALGORITHM_ID, 4,
                new Object[] { algorithmId }, false);
    }

    public final static CryptoOperationStatus ILLEGAL_DECRYPTION_KEY(File file)
    {
        return new CryptoOperationStatus(CODE_ILLEGAL_DECRYPTION_KEY, 4,
                new Object[] { file }, false);
    }

    public final static CryptoOperationStatus ILLEGAL_SIGNATURE_ALGORITHM_ID(String algorithmId)
    {
        return new CryptoOperationStatus(CODE_ILLEGAL_SIGNATURE_ALGORITHM_ID, 4,
                new Object[] { algorithmId }, false);
    }

    public final static CryptoOperationStatus ILLEGAL_SIGNATURE_KEY(File file)
    {
        return new CryptoOperationStatus(CODE_ILLEGAL_SIGNATURE_KEY, 4,
                new Object[] { file }, false);
    }

    /**
     * Two parameters: the File first, then the exception text as a String, not the exception
     * object.
     */
    public final static CryptoOperationStatus ERROR_WHILE_READING_FILE(File file, String ioException)
    {
        return new CryptoOperationStatus(CODE_ERROR_WHILE_READING_FILE, 4,
                new Object[] { file, ioException }, false);
    }

    public final static CryptoOperationStatus ERROR_WHILE_WRITING_FILE(File file, String ioException)
    {
        return new CryptoOperationStatus(CODE_ERROR_WHILE_WRITING_FILE, 4,
                new Object[] { file, ioException }, false);
    }

    public final static CryptoOperationStatus FILE_ALREADY_ENCRYPED(File file)
    {
        return new CryptoOperationStatus(CODE_FILE_ALREADY_ENCRYPED, 4,
                new Object[] { file }, false);
    }

    /**
     * The parameters are the algorithm name first, then a message string.
     */
    public final static CryptoOperationStatus NO_SUCH_ALGORITHM(String algorithmName, String message)
    {
        return new CryptoOperationStatus(CODE_NO_SUCH_ALGORITHM, 4,
                new Object[] { algorithmName, message }, false);
    }

    public final static CryptoOperationStatus NO_MANIFEST_FOUND(File contribution)
    {
        return new CryptoOperationStatus(CODE_NO_MANIFEST_FOUND, 4,
                new Object[] { contribution }, false);
    }

    public final static CryptoOperationStatus NO_PRIVATE_KEY(File keyfile)
    {
        return new CryptoOperationStatus(CODE_NO_PRIVATE_KEY, 4,
                new Object[] { keyfile }, false);
    }

    public final static CryptoOperationStatus NO_SECRET_KEY(File keyfile)
    {
        return new CryptoOperationStatus(CODE_NO_SECRET_KEY, 4, new Object[] { keyfile },
                false);
    }

    public final static CryptoOperationStatus DUPLICATE_KEYPROVIDER(String keyProviderId)
    {
        return new CryptoOperationStatus(CODE_DUPLICATE_KEYPROVIDER, 4,
                new Object[] { keyProviderId }, false);
    }

    public final static CryptoOperationStatus FAILED_TO_LOAD_KEYPROVIDER(String keyProviderId)
    {
        return new CryptoOperationStatus(CODE_FAILED_TO_LOAD_KEYPROVIDER, 4,
                new Object[] { keyProviderId }, false);
    }

    /**
     * Takes the file as a String, unlike the File-taking methods above. The same holds for
     * FILE_NEEDS_ENCRYPTION and the three severity-1 methods.
     */
    public final static CryptoOperationStatus FILE_NEEDS_SIGNATURE(String file)
    {
        return new CryptoOperationStatus(CODE_FILE_NEEDS_SIGNATURE, 4,
                new Object[] { file }, false);
    }

    public final static CryptoOperationStatus FILE_NEEDS_ENCRYPTION(String file)
    {
        return new CryptoOperationStatus(CODE_FILE_NEEDS_ENCRYPTION, 4,
                new Object[] { file }, false);
    }

    /**
     * The literal 1 matches the registration of CODE_ADDING_FILE. If one changes without the
     * other, this method and the factory may give different severities for the same code.
     */
    public final static CryptoOperationStatus ADDING_FILE(String file)
    {
        return new CryptoOperationStatus(CODE_ADDING_FILE, 1,
                new Object[] { file }, false);
    }

    public final static CryptoOperationStatus SIGNING_FILE(String file)
    {
        return new CryptoOperationStatus(CODE_SIGNING_FILE, 1,
                new Object[] { file }, false);
    }

    public final static CryptoOperationStatus ENCRYPTING_FILE(String file)
    {
        return new CryptoOperationStatus(CODE_ENCRYPTING_FILE, 1,
                new Object[] { file }, false);
    }

    /**
     * Registered as 19030, apart from NO_DECRYPTION_KEY_ID (19002) and NO_DECRYPTION_KEY_PROVIDER
     * (19001), though like NO_DECRYPTION_KEY_ID it takes one algorithm id.
     */
    public final static CryptoOperationStatus NO_DECRYPTION_KEY(String algorithmId)
    {
        return new CryptoOperationStatus(CODE_NO_DECRYPTION_KEY, 4,
                new Object[] { algorithmId }, false);
    }

    /**
     * Uses the general CODE_ERROR with one String parameter, which the parameter name calls an
     * algorithm id.
     */
    public final static CryptoOperationStatus ERROR(String algorithmId)
    {
        return new CryptoOperationStatus(CODE_ERROR, 4,
                new Object[] { algorithmId }, false);
    }

    public final static CryptoOperationStatus COULD_NOT_DELETE_FILE(File file)
    {
        return new CryptoOperationStatus(CODE_COULD_NOT_DELETE_FILE, 4, new Object[] { file }, false);
    }

    /**
     * The path variants take the location as a String plus the error text.
     * ERROR_WHILE_READING_FILE takes a File instead.
     */
    public final static CryptoOperationStatus ERROR_WHILE_READING_PATH(String file, String error)
    {
        return new CryptoOperationStatus(CODE_ERROR_WHILE_READING_PATH, 4, new Object[] { file, error }, false);
    }

    public final static CryptoOperationStatus PATH_NOT_FOUND(String path)
    {
        return new CryptoOperationStatus(CODE_PATH_NOT_FOUND, 4, new Object[] { path }, false);
    }

    public final static CryptoOperationStatus ERROR_WHILE_WRITING_PATH(String file, String error)
    {
        return new CryptoOperationStatus(CODE_ERROR_WHILE_WRITING_PATH, 4, new Object[] { file, error }, false);
    }

    /**
     * Single String parameter, where ILLEGAL_SIGNATURE_KEY passes a File.
     */
    public final static CryptoOperationStatus ILLEGAL_SIGNATURE_KEY2(String file)
    {
        return new CryptoOperationStatus(CODE_ILLEGAL_SIGNATURE_KEY2, 4, new Object[] { file }, false);
    }

    public final static CryptoOperationStatus ILLEGAL_DECRYPTION_KEY2(String file)
    {
        return new CryptoOperationStatus(CODE_ILLEGAL_DECRYPTION_KEY2, 4, new Object[] { file }, false);
    }

    /**
     * Takes the contribution as a String, whereas NO_MANIFEST_FOUND takes a File.
     */
    public final static CryptoOperationStatus KEYPROVIDER_NO_ID(String contribution)
    {
        return new CryptoOperationStatus(CODE_KEYPROVIDER_NO_ID, 4,
            new Object[] { contribution }, false);
    }
}
