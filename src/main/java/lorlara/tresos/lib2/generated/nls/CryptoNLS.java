/*
 * Gives typed static accessors for the CryptoNLS message bundle, which the static initializer
 * registers before any accessor can run. Each message has a key constant and two accessors that
 * pass the same bundle name, class loader and key to the inherited NLS lookups: the plain one to
 * getLocalizedMessage, the NONLS_ one to getMessage.
 */
package lorlara.tresos.lib2.generated.nls;

import lorlara.tresos.lib2.nls.NLS;
import lorlara.tresos.lib2.util.ResourceHandler;

import java.io.File;

// generated class, don't edit!!!

public class CryptoNLS
	extends NLS
{
	/**
	 * This is the short bundle name. The static block maps it to the package-qualified path,
	 * giving lorlara.tresos.lib2.generated.resources.CryptoNLS.
	 */
	private static final String RESOURCE_BUNDLE = "CryptoNLS";
	
	static {
		// Runs once at class initialization, and every accessor is a static member of this class,
		// so registration always precedes the first lookup.
		ResourceHandler.registerResourceBundle(
			RESOURCE_BUNDLE,
			"lorlara.tresos.lib2.generated.resources" + "." + RESOURCE_BUNDLE,
			CryptoNLS.class.getClassLoader());
	}
	public static final String ID_MSG_USAGE_SHORT = "MSG_USAGE_SHORT";
	
	public static final String MSG_USAGE_SHORT() {
		return getLocalizedMessage(RESOURCE_BUNDLE, CryptoNLS.class.getClassLoader(), ID_MSG_USAGE_SHORT);
	}
	
	public static final String NONLS_MSG_USAGE_SHORT() {
		return getMessage(RESOURCE_BUNDLE, CryptoNLS.class.getClassLoader(), ID_MSG_USAGE_SHORT);
	}
	
	public static final String ID_MSG_USAGE_COMMANDLINE_HANDLER = "MSG_USAGE_COMMANDLINE_HANDLER";
	
	public static final String MSG_USAGE_COMMANDLINE_HANDLER() {
		return getLocalizedMessage(RESOURCE_BUNDLE, CryptoNLS.class.getClassLoader(), ID_MSG_USAGE_COMMANDLINE_HANDLER);
	}
	
	public static final String NONLS_MSG_USAGE_COMMANDLINE_HANDLER() {
		return getMessage(RESOURCE_BUNDLE, CryptoNLS.class.getClassLoader(), ID_MSG_USAGE_COMMANDLINE_HANDLER);
	}
	
	public static final String ID_MSG_HELP_COMMANDLINE_HANDLER = "MSG_HELP_COMMANDLINE_HANDLER";
	
	public static final String MSG_HELP_COMMANDLINE_HANDLER() {
		return getLocalizedMessage(RESOURCE_BUNDLE, CryptoNLS.class.getClassLoader(), ID_MSG_HELP_COMMANDLINE_HANDLER);
	}
	
	public static final String NONLS_MSG_HELP_COMMANDLINE_HANDLER() {
		return getMessage(RESOURCE_BUNDLE, CryptoNLS.class.getClassLoader(), ID_MSG_HELP_COMMANDLINE_HANDLER);
	}
	
	public static final String ID_MSG_ENTER_FILENAMES = "MSG_ENTER_FILENAMES";

	public static final String MSG_ENTER_FILENAMES(
		File basePath)
	{
		// basePath goes after the key as the only message argument, as a File rather than a
		// String.
		return getLocalizedMessage(RESOURCE_BUNDLE, CryptoNLS.class.getClassLoader(), ID_MSG_ENTER_FILENAMES,
			basePath);
	}
	
	public static final String NONLS_MSG_ENTER_FILENAMES(
		File basePath)
	{
		return getMessage(RESOURCE_BUNDLE, CryptoNLS.class.getClassLoader(), ID_MSG_ENTER_FILENAMES,
			basePath);
	}
	
	/**
	 * Returns arg.toString() without any bundle lookup; a null arg throws NullPointerException.
	 */
	public static final String DUMMY(
		Object arg)
	{
		return arg.toString();
	}

	/**
	 * Joins with ", ": no args give "", ("a", 1, "b") gives "a, 1, b"; a null element throws
	 * NullPointerException.
	 */
	public static final String DUMMY(
			Object ... args)
	{
		StringBuffer result = new StringBuffer();
		if (args.length>0) {
			result.append(args[0].toString());
			for (int i=1; i<args.length; i++) {
				result.append(", ");
				result.append(args[i].toString());
			}
		}
		return result.toString();		
	}

}
