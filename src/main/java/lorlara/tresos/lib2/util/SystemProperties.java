package lorlara.tresos.lib2.util;

/**
 * Typed access to the system properties.
 */
public class SystemProperties {

	private SystemProperties() {
	}

	/**
	 * @return the value of the system property key, or defaultValue if it is not set
	 */
	public static String getString(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	/**
	 * @return true if the system property key is "true" (ignoring case and surrounding spaces),
	 *         false for any other value, or defaultValue if it is not set
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		return Boolean.parseBoolean(value.trim());
	}

	/**
	 * Sets the system property key to value.
	 */
	public static void setString(String key, String value) {
		System.setProperty(key, value);
	}
}
