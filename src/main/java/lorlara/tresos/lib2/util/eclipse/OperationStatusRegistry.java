package lorlara.tresos.lib2.util.eclipse;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.platform.ExtensionManager;
import lorlara.tresos.lib2.util.IOperationStatusFactory;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.TwinMap;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Static registry that maps status classes, by simple name, to their factories, and message ids to
 * codes and severities. Factories are loaded from the extension point when the class is first
 * used.
 */
public class OperationStatusRegistry
{
	private static final String KEY_EXTENSION_POINT = "lorlara.tresos.lib2.plugin.operationstatus";
	private static HashMap<Class<? extends OperationStatus>, IOperationStatusFactory<? extends OperationStatus>> s_factories =
			new HashMap<Class<? extends OperationStatus>, IOperationStatusFactory<? extends OperationStatus>>();
	private static HashMap<String, Class<? extends OperationStatus>> s_classes = new HashMap<String, Class<? extends OperationStatus>>();
	private static TwinMap<Class<? extends OperationStatus>, String, Integer> s_severity = new TwinMap<Class<? extends OperationStatus>, String, Integer>();
	/**
	 * Codes are keyed by id alone. Ids therefore share one namespace across all status classes,
	 * and a later register with an existing id replaces its code.
	 */
	private static HashMap<String, String> s_idToCode = new HashMap<String, String>();

	/**
	 * Must stay below the map initializers, because static initializers run in textual order and
	 * readExtensionPoint writes into these maps.
	 */
	static
	{
		readExtensionPoint();
	}

	/**
	 * Internal method for registering a message.
	 */
	public static String register(Class<? extends OperationStatus> clazz, String id, String code, int severity)
	{
		// Stored under the code, which is what the factories look the severity up by.
		s_severity.put(clazz, code, severity);
		s_idToCode.put(id, code);
		return code;
	}

	/**
	 * Return a message's severity as registered via {@link #register(Class, String, String, int)}.
	 *
	 * @param clazz the class of the OperationStatus, e.g. PlatformOperationStatus
	 * @param id the code of the message (what the severity is registered under)
	 * @return the severity or 4 if no severity was registered.
	 */
	public static int getSeverity(Class<? extends OperationStatus> clazz, String id)
	{
		Integer severity = s_severity.get(clazz, id);
		if (severity != null)
		{
			return severity.intValue();
		}
		// 4 is the severity for any class and code pair that was never registered.
		return 4;
	}

	/**
	 * Registers a status factory.
	 */
	public static <T extends OperationStatus> void registerStatusFactory(Class<T> type, IOperationStatusFactory<T> status)
	{
		// Uniqueness is checked by simple name because newStatus(String, ...) looks classes up by
		// it. Two classes with the same simple name in different packages cannot both be
		// registered.
		if (s_classes.containsKey(type.getSimpleName()))
		{
			throw new IllegalArgumentException("The OperationStatus class " + type.getName() + " is already registered");
		}
		s_factories.put(type, status);
		s_classes.put(type.getSimpleName(), type);
	}

	/**
	 * Create a new OperationStatus instance.
	 *
	 * This method is most convenient in case the type is not known at compile-time.
	 *
	 * @param type the OperationStatus' type name to create
	 * @param id the message id
	 * @param params the optional parameters to format the message
	 * @return a new OperationStatus instance
	 */
	public static OperationStatus newStatus(String type, String id, Object[] params)
	{
		return newStatus(type, id, params, null);
	}

	/**
	 * Create a new OperationStatus instance with time information.
	 *
	 * See {@link #newStatus(String, String, Object[])}.
	 *
	 * @param type the OperationStatus' type name to create
	 * @param id the message id
	 * @param params the optional parameters to format the message
	 * @param time the date associated with the status (e.g. time of error)
	 * @return a new OperationStatus instance
	 */
	public static OperationStatus newStatus(String type, String id, Object[] params, Date time)
	{
		// type is the simple class name, e.g. "PlatformOperationStatus".
		Class<? extends OperationStatus> clazz = s_classes.get(type);
		if (clazz == null)
		{
			throw new IllegalArgumentException("Unknown status-type \"" + type + "\". Id: " + id + ", parameters: "
					+ (params != null ? Arrays.toString(params) : "-"));
		}
		return newStatus(clazz, id, params, time);
	}

	/**
	 * Create a new OperationStatus instance.
	 *
	 * This method is preferred over {@link #newStatus(String, String, Object[])} because it provides type safety.
	 *
	 * @param type the OperationStatus to create
	 * @param id the message id
	 * @param params the optional parameters to format the message
	 * @return a new OperationStatus instance
	 */
	public static <T extends OperationStatus> T newStatus(Class<T> type, String id, Object[] params)
	{
		return newStatus(type, id, params, null);
	}

	/**
	 * Create a new OperationStatus instance with time information.
	 *
	 * See {@link #newStatus(Class, String, Object[])}.
	 *
	 * @param type the OperationStatus to create
	 * @param id the message id
	 * @param params the optional parameters to format the message
	 * @param time the date associated with the status (e.g. time of error)
	 * @return a new OperationStatus instance
	 */
	@SuppressWarnings("unchecked")
	public static <T extends OperationStatus> T newStatus(Class<T> type, String id, Object[] params, Date time)
	{
		IOperationStatusFactory<T> registry = (IOperationStatusFactory<T>) s_factories.get(type);
		String code = s_idToCode.get(id);
		// Both a factory for the class and a code for the id must have been registered, otherwise
		// this throws.
		if (registry == null || code == null)
		{
			throw new IllegalArgumentException("No OperationStatus found for id " + id + ". Parameters: "
					+ (params != null ? Arrays.toString(params) : "-"));
		}

		return time != null ? registry.newStatus(code, params, time) : registry.newStatus(code, params);
	}

	public static void readExtensionPoint()
	{
		try
		{
			// if Eclipse is not running (e.g.: command line tools)
			// the platform classes may not be available
			if (!Platform.isRunning()) return;
		}
		catch (NoClassDefFoundError ncd)
		{
			return;
		}

		IConfigurationElement[] elements = ExtensionManager.getConfigurationElementsForPoint(KEY_EXTENSION_POINT);
		for (IConfigurationElement element : elements)
		{
			// Contributions whose class comes from an absent optional plug-in are skipped instead
			// of failing.
			if (ExtensionManager.executableExtensionRequiresMissingOptionalPlugin(element, "classregistration"))
			{
				continue;
			}
			try
			{
				@SuppressWarnings("unchecked")
				IOperationStatusFactory<OperationStatus> factory = (IOperationStatusFactory<OperationStatus>) element.createExecutableExtension("classregistration");
				try
				{
					// reading a static field forces the status class to be initialized
					factory.getOperationStatusClass().getFields()[0].get(null);
				}
				catch (Throwable t)
				{
					// A failure while initializing the status class, including a class without
					// public fields, is only logged. The factory is still registered.
					ErrorLog.INSTANCE.log(t);
				}
				registerStatusFactory(factory.getOperationStatusClass(), factory);
			}
			catch (Throwable ex)
			{
				// Each contribution fails on its own without stopping the rest. Calling
				// readExtensionPoint again makes registerStatusFactory throw for classes already
				// known, and that exception is logged here.
				ErrorLog.INSTANCE.log(ex);
			}
		}
	}
}
