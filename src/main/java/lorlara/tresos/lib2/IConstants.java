package lorlara.tresos.lib2;

/**
 * All constants of this plugin.
 * 
 */
public interface IConstants {
	/**
	 * Name of the workspace variable.
	 */
	public final static String WORKSPACE_VARIABLE = "workspace";

	/** Path to general icons */
	public final static String ICON_PATH = "icons";
	
	/**
	 * Ascending is 1 and descending -1, so one is the other negated.
	 */
	public final static int ORDER_ASCENDING = 1;
	public final static int ORDER_DESCENDING = -1;
	
	
}
