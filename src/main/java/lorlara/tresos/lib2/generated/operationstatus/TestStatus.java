package lorlara.tresos.lib2.generated.operationstatus;

import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.ResourceHandler;
import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import java.util.Date;

public class TestStatus extends OperationStatus {
	/**
	 * Prefix shared by the codes registered below, 41001 to 41005.
	 */
	public static final String CODEPREFIX = "41000";

	// the resource bundle has to be registered before the codes are registered
	static {
		// The bundle key "TestStatus" must equal the value returned by getResourceBundleName. This
		// block has to stay above the CODE_ fields because static initializers run in textual
		// order.
		ResourceHandler.registerResourceBundle("TestStatus", "lorlara.tresos.lib2.generated.resources.TestStatus",
				TestStatus.class.getClassLoader());
	}

	public static final String CODE_TEST = OperationStatusRegistry.register(TestStatus.class, "TEST", "41001", 4);
	public static final String CODE_TEST_GENERIC_ERROR = OperationStatusRegistry.register(TestStatus.class, "TEST_GENERIC_ERROR",
			"41002", 4);
	public static final String CODE_TEST_GENERIC_WARNING = OperationStatusRegistry.register(TestStatus.class, "TEST_GENERIC_WARNING",
			"41003", 2);
	public static final String CODE_TEST_GENERIC_OK = OperationStatusRegistry.register(TestStatus.class, "TEST_GENERIC_OK", "41004", 0);
	public static final String CODE_TEST_GENERIC_ERROR_WITH_LINEBREAKS = OperationStatusRegistry.register(TestStatus.class,
			"TEST_GENERIC_ERROR_WITH_LINEBREAKS", "41005", 4);


	/**
	 * The severity comes from the registry, not from the literals in the static methods.
	 * isUserStatus is always false.
	 */
	public static class TestStatusFactory implements IOperationStatusFactory<TestStatus> {

		@Override
		public TestStatus newStatus(String code, Object[] params) {
			return new TestStatus(code, OperationStatusRegistry.getSeverity(TestStatus.class, code), params, false);
		}

		@Override
		public TestStatus newStatus(String code, Object[] params, Date timestamp) {
			return new TestStatus(code, OperationStatusRegistry.getSeverity(TestStatus.class, code), params, false, timestamp);
		}

		@Override
		public Class<TestStatus> getOperationStatusClass() {
			return TestStatus.class;
		}

	}

	protected TestStatus(String code, int severity, Object[] parameters, boolean isUserStatus) {
		super(code, severity, parameters, isUserStatus);
	}


	public TestStatus(String code, int severity, Object[] parameters, boolean isUserStatus, Date timeStamp) {
		super(code, severity, parameters, isUserStatus, timeStamp);
	}


	/**
	 * bekommet den resourcenbundle namen die für diesen status verwendet wird
	 */
	@Override
	public String getResourceBundleName() {
		return "TestStatus";
	}


	/**
	 * ein fehler ist aufgetreten<br>
	 * trace:<br>
	 * <code>$e</code> {@link Exception}<br>
	 *
	 * @param e Exception
	 */
	public static final TestStatus TEST(Exception e) {
		// The exception is passed on as the single message parameter.
		return new TestStatus(CODE_TEST, 4, new Object[] {e}, false);
	}

	/**
	 * es ist ein fehler aufgetreten<br>
	 * trace:<br>
	 * <code>message</code> {@link Object}<br>
	 * <code>details</code> {@link Object}<br>
	 *
	 * @param message Object
	 * @param details Object
	 */
	public static final TestStatus TEST_GENERIC_ERROR(Object message, Object details) {
		return new TestStatus(CODE_TEST_GENERIC_ERROR, 4, new Object[] {message, details}, false);
	}

	/**
	 * trace:<br>
	 * <code>message</code> {@link Object}<br>
	 * <code>details</code> {@link Object}<br>
	 *
	 * @param message Object
	 * @param details Object
	 */
	public static final TestStatus TEST_GENERIC_WARNING(Object message, Object details) {
		return new TestStatus(CODE_TEST_GENERIC_WARNING, 2, new Object[] {message, details}, false);
	}

	/**
	 * trace:<br>
	 * <code>message</code> {@link Object}<br>
	 * <code>details</code> {@link Object}<br>
	 *
	 * @param message Object
	 * @param details Object
	 */
	public static final TestStatus TEST_GENERIC_OK(Object message, Object details) {
		return new TestStatus(CODE_TEST_GENERIC_OK, 0, new Object[] {message, details}, false);
	}

	/**
	 * es ist ein fehler aufgetreten<br>
	 * trace:<br>
	 */
	public static final TestStatus TEST_GENERIC_ERROR_WITH_LINEBREAKS() {
		// Uses an empty parameter array, not null.
		return new TestStatus(CODE_TEST_GENERIC_ERROR_WITH_LINEBREAKS, 4, new Object[] {}, false);
	}

}
