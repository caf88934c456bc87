package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.generated.operationstatus.PlatformOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.lib2.util.SystemProperties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * String variable resolver.
 * 
 * Currently, only resolves the ${workspace} variable.
 */
public class ResourceVariables implements IDynamicVariableResolver {

	/**
	 * Substitutes paths in a command line. For example "${toolinstall}" would
	 * be replaced by the absolute path to the tool installation. It would
	 * resolve to something like C:\PLATFORM_SKELETON_HOME\APPL\bin32\appl for
	 * command line "${toolinstall}\bin\appl". Furthermore path separators are
	 * escaped.
	 * 
	 * @param value
	 *            line to substitute variables into
	 * @param status
	 *            receives the error status on failure
	 * @return line with variables substituted on success, null otherwise
	 */
	public static String substituteVariables(String value, OperationStatus status) {
		// Backslashes are escaped by default.
		return substituteVariables(value, true, status);
	}

	/**
	 * Substitutes paths in a command line. For example "${toolinstall}" would
	 * be replaced by the absolute path to the tool installation. It would
	 * resolve to something like C:\PLATFORM_SKELETON_HOME\APPL\bin32\appl for
	 * command line "${toolinstall}\bin\appl".
	 * 
	 * @param value
	 *            line to substitute variables into
	 * @param escapeBackslashs
	 *            if true, path separators are escaped
	 * @param status
	 *            receives the error status on failure
	 * @return line with variables substituted on success, null otherwise
	 */
	public static String substituteVariables(String value,
			boolean escapeBackslashs, OperationStatus status) {

		/*
		 * Validate the string variables. For details see JavaDocs of
		 * IStringVariableManager.validateStringVariables(String).
		 */
		try {
			// Validation runs first, so an unknown variable is reported as
			// VARIABLE_SUBSTITUTION_FAILED before anything is resolved. status must not be null
			// when this fails.
			VariablesPlugin.getDefault().getStringVariableManager()
					.validateStringVariables(value);
		} catch (CoreException ex) {
			status.addStatus(PlatformOperationStatus
					.VARIABLE_SUBSTITUTION_FAILED(value,
							ex.getLocalizedMessage()));
			return null;
		}

		/*
		 * Resolve the given string, including path variables. For details see
		 * JavaDocs of
		 * IStringVariableManager.performStringSubstitution(String, boolean).
		 */
		try {
			// The true argument makes undefined variables an error instead of leaving them in the
			// text.
			String command = VariablesPlugin.getDefault()
					.getStringVariableManager()
					.performStringSubstitution(value, true);

			if (escapeBackslashs) {
				if ("windows".equals(getOSName())) {
					// Each backslash is doubled, e.g. C:\a becomes C:\\a.
					command = command.replaceAll("\\\\", "\\\\\\\\");
				} else {
					command = command.replaceAll("\\\\", "/");
				}
			}
			return command;
		} catch (CoreException ex) {
			status.addStatus(PlatformOperationStatus.VARIABLE_RESOLVING_FAILED(
					value, ex.getLocalizedMessage()));
			return null;
		}
	}

	/**
	 * Resolve method to resolve a variable.
	 * 
	 * @param variable
	 *            the variable to replace
	 * @param argument
	 *            the variable argument, not used
	 *            @throws CoreException in case of error
	 */
	public String resolveValue(IDynamicVariable variable, String argument)
			throws CoreException {
		// Only ${workspace} is resolved here; every other variable gives null.
		if ("workspace".equals(variable.getName())) {
			try {
				IPath workspacePath = ResourceUtils.getRootResource().getLocation();
				// Portable form always uses forward slashes, whatever the host OS.
				return workspacePath.toPortableString();
			} catch (FrameworkException e) {
				// Without a workspace the variable resolves to an empty string instead of failing.
				return "";
			}
		}

		return null;
	}
	
	private static String getOSName() {
		String osName = SystemProperties.getString("os.name", "");
		osName = osName.toLowerCase();
		// The match ignores case and looks for the name anywhere in os.name. Anything that is
		// neither Windows nor Linux counts as "other".
		if (osName.indexOf("windows") != -1) {
			return "windows";
		} else if (osName.indexOf("linux") != -1) {
			return "linux";
		}
		return "other";
	}

}
