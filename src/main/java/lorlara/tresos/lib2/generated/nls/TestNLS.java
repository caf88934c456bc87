/*
 * Gives typed static accessors for the TestNLS bundle, registered once at class initialization.
 * Both keys take String arguments, which are forwarded in order to the inherited NLS lookups,
 * getLocalizedMessage for the plain accessor and getMessage for the NONLS_ one.
 */
package lorlara.tresos.lib2.generated.nls;

import lorlara.tresos.lib2.nls.NLS;
import lorlara.tresos.lib2.util.ResourceHandler;

// generated class, don't edit!!!

public class TestNLS
	extends NLS
{
	private static final String RESOURCE_BUNDLE = "TestNLS";
	
	static {
		ResourceHandler.registerResourceBundle(
			RESOURCE_BUNDLE,
			"lorlara.tresos.lib2.generated.resources" + "." + RESOURCE_BUNDLE,
			TestNLS.class.getClassLoader());
	}
	public static final String ID_HELLO_WORLD = "HELLO_WORLD";
	
	public static final String HELLO_WORLD(
		String arg0, String arg1)
	{
		// arg0 and arg1 are passed after the key in that order, so the bundle text sees them as
		// its first and second arguments.
		return getLocalizedMessage(RESOURCE_BUNDLE, TestNLS.class.getClassLoader(), ID_HELLO_WORLD,
			arg0, arg1);
	}
	
	public static final String NONLS_HELLO_WORLD(
		String arg0, String arg1)
	{
		return getMessage(RESOURCE_BUNDLE, TestNLS.class.getClassLoader(), ID_HELLO_WORLD,
			arg0, arg1);
	}
	
	public static final String ID_TEST1 = "TEST1";
	
	public static final String TEST1(
		String arg0)
	{
		return getLocalizedMessage(RESOURCE_BUNDLE, TestNLS.class.getClassLoader(), ID_TEST1,
			arg0);
	}
	
	public static final String NONLS_TEST1(
		String arg0)
	{
		return getMessage(RESOURCE_BUNDLE, TestNLS.class.getClassLoader(), ID_TEST1,
			arg0);
	}
	
	public static final String DUMMY(
		Object arg)
	{
		return arg.toString();
	}

	/**
	 * Joins the toString() of each argument with ", "; no arguments give "".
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
