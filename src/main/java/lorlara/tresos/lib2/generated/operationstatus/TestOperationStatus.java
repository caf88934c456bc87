/*
 * Test status codes and their factory methods: the static block registers a resource bundle under
 * the key "TestOperationStatus", then each CODE_ field registers its name, code string and
 * severity number with OperationStatusRegistry. Statuses are built either by the static methods,
 * which hard-code the same severity that was registered, or by the nested factory, which looks the
 * severity up in the registry by code. getResourceBundleName returns the key used at registration,
 * so the two strings must stay equal.
 */
package lorlara.tresos.lib2.generated.operationstatus;

import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.util.Date;

/**
 * diese class ist nur für tests
 */
public class TestOperationStatus extends OperationStatus {
	public static final String CODEPREFIX = "9000";

	// the resource bundle has to be registered before the codes are registered
	static {
		// Java runs static initializers and static field initializers in text order, so this block
		// must stay above the CODE_ fields that call register.
		ResourceHandler.registerResourceBundle("TestOperationStatus", "lorlara.tresos.lib2.generated.resources.OperationStatus",
				TestOperationStatus.class.getClassLoader());
	}

	/**
	 * register returns the code string stored in the field, and the last argument is the severity
	 * that getSeverity later returns for this code.
	 */
	public static final String CODE_TEST_OK = OperationStatusRegistry.register(TestOperationStatus.class, "TEST_OK", "9001", 0);
	public static final String CODE_TEST_INFO = OperationStatusRegistry.register(TestOperationStatus.class, "TEST_INFO", "9002", 1);
	public static final String CODE_TEST_WARNING = OperationStatusRegistry.register(TestOperationStatus.class, "TEST_WARNING", "9003", 2);
	public static final String CODE_TEST_ERROR = OperationStatusRegistry.register(TestOperationStatus.class, "TEST_ERROR", "9004", 4);
	public static final String CODE_TEST_USER_WARNING = OperationStatusRegistry.register(TestOperationStatus.class, "TEST_USER_WARNING", "9005", 2);
	public static final String CODE_TEST_USER_ERROR = OperationStatusRegistry.register(TestOperationStatus.class, "TEST_USER_ERROR", "9006", 4);
	public static final String CODE_RUNNING_TEST0 = OperationStatusRegistry.register(TestOperationStatus.class, "RUNNING_TEST0", "9007", 0);
	public static final String CODE_RUNNING_TEST1 = OperationStatusRegistry.register(TestOperationStatus.class, "RUNNING_TEST1", "9008", 0);
	public static final String CODE_RUNNING_TEST2 = OperationStatusRegistry.register(TestOperationStatus.class, "RUNNING_TEST2", "9009", 0);
	public static final String CODE_RUNNING_TEST3 = OperationStatusRegistry.register(TestOperationStatus.class, "RUNNING_TEST3", "9010", 0);


	/**
	 * Builds a status from a code alone, for callers that know the code string but not which
	 * static method produced it.
	 */
	public static class TestOperationStatusFactory implements IOperationStatusFactory<TestOperationStatus> {

		@Override
		public TestOperationStatus newStatus(String code, Object[] params) {
			return new TestOperationStatus(code, OperationStatusRegistry.getSeverity(TestOperationStatus.class, code), params, false);
		}

		@Override
		public TestOperationStatus newStatus(String code, Object[] params, Date timestamp) {
			// Same lookup as the two-argument variant, but passes the given timestamp on to the
			// superclass.
			return new TestOperationStatus(code, OperationStatusRegistry.getSeverity(TestOperationStatus.class, code), params, false, timestamp);
		}

		@Override
		public Class<TestOperationStatus> getOperationStatusClass() {
			return TestOperationStatus.class;
		}

	}

	/**
	 * Used by the static methods and by the factory variant without a timestamp.
	 */
	protected TestOperationStatus(String code, int severity, Object[] parameters, boolean isUserStatus) {
		super(code, severity, parameters, isUserStatus);
	}


	/**
	 * Variant that takes an explicit timestamp, used by the factory's timestamped newStatus.
	 */
	public TestOperationStatus(String code, int severity, Object[] parameters, boolean isUserStatus, Date timeStamp) {
		super(code, severity, parameters, isUserStatus, timeStamp);
	}


	/**
	 * bekommet den resourcenbundle namen die für diesen status verwendet wird
	 */
	@Override
	public String getResourceBundleName() {
		// Must match the first argument given to registerResourceBundle in the static block.
		return "TestOperationStatus";
	}


	/**
	 * Takes no parameters, so the argument array is empty.
	 */
	public static final TestOperationStatus TEST_OK() {
		return new TestOperationStatus(CODE_TEST_OK, 0, new Object[] {}, false);
	}

	public static final TestOperationStatus TEST_INFO(String testParam1, String testParam2) {
		return new TestOperationStatus(CODE_TEST_INFO, 1, new Object[] {testParam1, testParam2}, false);
	}

	public static final TestOperationStatus TEST_WARNING(String testParam1, String testParam2) {
		return new TestOperationStatus(CODE_TEST_WARNING, 2, new Object[] {testParam1, testParam2}, false);
	}

	public static final TestOperationStatus TEST_ERROR(String testParam1, String testParam2) {
		return new TestOperationStatus(CODE_TEST_ERROR, 4, new Object[] {testParam1, testParam2}, false);
	}

	/**
	 * Same severity as TEST_WARNING but flagged as a user status with true.
	 */
	public static final TestOperationStatus TEST_USER_WARNING(String testParam1, String testParam2) {
		return new TestOperationStatus(CODE_TEST_USER_WARNING, 2, new Object[] {testParam1, testParam2}, true);
	}

	public static final TestOperationStatus TEST_USER_ERROR(String testParam1, String testParam2) {
		return new TestOperationStatus(CODE_TEST_USER_ERROR, 4, new Object[] {testParam1, testParam2}, true);
	}

	/**
	 * The RUNNING_TEST methods all use severity 0; the parameter array holds testname first, then
	 * each extra argument in order.
	 */
	public static final TestOperationStatus RUNNING_TEST0(String testname) {
		return new TestOperationStatus(CODE_RUNNING_TEST0, 0, new Object[] {testname}, false);
	}

	public static final TestOperationStatus RUNNING_TEST1(String testname, String testParam1) {
		return new TestOperationStatus(CODE_RUNNING_TEST1, 0, new Object[] {testname, testParam1}, false);
	}

	public static final TestOperationStatus RUNNING_TEST2(String testname, String testParam1, String testParam2) {
		return new TestOperationStatus(CODE_RUNNING_TEST2, 0, new Object[] {testname, testParam1, testParam2}, false);
	}

	/**
	 * Four parameters, testname followed by three test parameters.
	 */
	public static final TestOperationStatus RUNNING_TEST3(String testname, String testParam1, String testParam2, String testParam3) {
		return new TestOperationStatus(CODE_RUNNING_TEST3, 0, new Object[] {testname, testParam1, testParam2, testParam3}, false);
	}

}
