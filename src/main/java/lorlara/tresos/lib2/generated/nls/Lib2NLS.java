/*
 * Looks up message text by key in one named bundle and returns it as a String, with the DUMMY
 * overloads at the end as the only members that never touch that bundle. Each accessor passes the
 * same bundle name, the loader of this class, its key and an argument array to one of two
 * inherited NLS lookups. Keys without placeholders send an empty array, and parameterised keys
 * copy their String parameters into the array in declaration order. No accessor keeps state of its
 * own, and none needs any setup from callers. The static registration runs on the first method
 * call, before that call's lookup.
 */
package lorlara.tresos.lib2.generated.nls;

import lorlara.tresos.lib2.nls.NLS;
import lorlara.tresos.lib2.util.ResourceHandler;

/**
 * Message accessors for the Lib2NLS bundle. Each key comes as three members: an ID_ constant
 * holding the key, a method that fetches the text through getLocalizedMessage, and a NONLS_ twin
 * that fetches the same key with the same arguments through getMessage. The static initializer
 * registers the bundle under the name "Lib2NLS" with the base name
 * "lorlara.tresos.lib2.generated.resources.Lib2NLS" and this class's loader. Java runs that
 * initializer before any static method of this class can execute, so every lookup below happens
 * after registration. RESOURCE_BUNDLE is both the registration name and the first argument of
 * every lookup, so the two uses must stay the same string.
 */
public class Lib2NLS extends NLS {

	/**
	 * Name of the ResourceBundle representing this NLS class
	 */
	private final static String RESOURCE_BUNDLE = "Lib2NLS";
	
	static {
		// set this External String resource bundle
		ResourceHandler.registerResourceBundle(RESOURCE_BUNDLE, "lorlara.tresos.lib2.generated.resources."+RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader());
	}
	
	/**
	 * Each ID_ value equals its constant name with the "ID_" prefix removed, so a key can be found
	 * in the bundle by reading the method name. These are compile-time constant Strings, so a
	 * class that only reads an ID_ field gets the value inlined and does not trigger this class's
	 * static initializer. Only calling one of the methods makes sure the bundle has been
	 * registered before a lookup.
	 */
	public static final String ID_ACTION_BROWSE = "ACTION_BROWSE";

	/**
	 * The argument array is empty because this key takes no parameters. The loader is fetched
	 * again on every call, but it is the same object that the static block passed at registration.
	 */
	public static final String ACTION_BROWSE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_BROWSE, new Object[]{ });
	}
	/**
	 * The only difference from ACTION_BROWSE is the call to getMessage instead of
	 * getLocalizedMessage. The key, the bundle name, the loader and the argument array are the
	 * same, so when one member of a pair changes its key or arguments, the other must change with
	 * it.
	 */
	public static final String NONLS_ACTION_BROWSE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_BROWSE, new Object[]{ });
	}
	
	/**
	 * Adding a key means adding an ID_ constant, both accessors, and an entry under the same
	 * string in the bundle named in the static block. Without that entry, the lookup has no text
	 * to find.
	 */
	public static final String ID_ACTION_TABLE_FILTER_SELECT_ALL = "ACTION_TABLE_FILTER_SELECT_ALL";

	/**
	 * The select-all and unselect-all texts are separate keys, so translating one does not affect
	 * the other.
	 */
	public static final String ACTION_TABLE_FILTER_SELECT_ALL(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_TABLE_FILTER_SELECT_ALL, new Object[]{ });
	}
	public static final String NONLS_ACTION_TABLE_FILTER_SELECT_ALL(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_TABLE_FILTER_SELECT_ALL, new Object[]{ });
	}
	
	public static final String ID_ACTION_TABLE_FILTER_UNSELECT_ALL = "ACTION_TABLE_FILTER_UNSELECT_ALL";

	public static final String ACTION_TABLE_FILTER_UNSELECT_ALL(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_TABLE_FILTER_UNSELECT_ALL, new Object[]{ });
	}
	public static final String NONLS_ACTION_TABLE_FILTER_UNSELECT_ALL(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_TABLE_FILTER_UNSELECT_ALL, new Object[]{ });
	}
	
	/**
	 * ACTION_REMOVE, ACTION_ADD, ACTION_UP, ACTION_DOWN and ACTION_DUPLICATE below each take no
	 * arguments, so all five build an empty array on each call.
	 */
	public static final String ID_ACTION_REMOVE = "ACTION_REMOVE";

	public static final String ACTION_REMOVE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_REMOVE, new Object[]{ });
	}
	public static final String NONLS_ACTION_REMOVE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_REMOVE, new Object[]{ });
	}
	
	public static final String ID_ACTION_ADD = "ACTION_ADD";

	public static final String ACTION_ADD(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_ADD, new Object[]{ });
	}
	public static final String NONLS_ACTION_ADD(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_ADD, new Object[]{ });
	}
	
	public static final String ID_ACTION_UP = "ACTION_UP";

	public static final String ACTION_UP(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_UP, new Object[]{ });
	}
	public static final String NONLS_ACTION_UP(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_UP, new Object[]{ });
	}
	
	public static final String ID_ACTION_DOWN = "ACTION_DOWN";

	public static final String ACTION_DOWN(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_DOWN, new Object[]{ });
	}
	public static final String NONLS_ACTION_DOWN(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_DOWN, new Object[]{ });
	}
	
	/**
	 * The key is spelled DUPLICATE, and TOOLTIP_TABLE_DUPLICATE further down is a different key.
	 * An action label and its tooltip are therefore looked up separately.
	 */
	public static final String ID_ACTION_DUPLICATE = "ACTION_DUPLICATE";

	public static final String ACTION_DUPLICATE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_DUPLICATE, new Object[]{ });
	}
	public static final String NONLS_ACTION_DUPLICATE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_DUPLICATE, new Object[]{ });
	}
	
	/**
	 * The expand-all and collapse-all keys follow the same no-argument form as the other ACTION_
	 * keys.
	 */
	public static final String ID_ACTION_EXPAND_ALL = "ACTION_EXPAND_ALL";

	public static final String ACTION_EXPAND_ALL(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_EXPAND_ALL, new Object[]{ });
	}
	public static final String NONLS_ACTION_EXPAND_ALL(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_EXPAND_ALL, new Object[]{ });
	}
	
	public static final String ID_ACTION_COLLAPSE_ALL = "ACTION_COLLAPSE_ALL";

	public static final String ACTION_COLLAPSE_ALL(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_COLLAPSE_ALL, new Object[]{ });
	}
	public static final String NONLS_ACTION_COLLAPSE_ALL(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_COLLAPSE_ALL, new Object[]{ });
	}
	
	/**
	 * The TOOLTIP_TABLE_ keys do not reuse the ACTION_ keys. Each tooltip is its own bundle entry
	 * and is fetched by its own lookup.
	 */
	public static final String ID_TOOLTIP_TABLE_UP = "TOOLTIP_TABLE_UP";

	public static final String TOOLTIP_TABLE_UP(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_UP, new Object[]{ });
	}
	public static final String NONLS_TOOLTIP_TABLE_UP(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_UP, new Object[]{ });
	}
	
	public static final String ID_TOOLTIP_TABLE_DUPLICATE = "TOOLTIP_TABLE_DUPLICATE";

	public static final String TOOLTIP_TABLE_DUPLICATE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_DUPLICATE, new Object[]{ });
	}
	public static final String NONLS_TOOLTIP_TABLE_DUPLICATE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_DUPLICATE, new Object[]{ });
	}
	
	public static final String ID_TOOLTIP_TABLE_DOWN = "TOOLTIP_TABLE_DOWN";

	public static final String TOOLTIP_TABLE_DOWN(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_DOWN, new Object[]{ });
	}
	public static final String NONLS_TOOLTIP_TABLE_DOWN(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_DOWN, new Object[]{ });
	}
	
	public static final String ID_TOOLTIP_TABLE_ADD = "TOOLTIP_TABLE_ADD";

	public static final String TOOLTIP_TABLE_ADD(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_ADD, new Object[]{ });
	}
	public static final String NONLS_TOOLTIP_TABLE_ADD(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_ADD, new Object[]{ });
	}
	
	public static final String ID_TOOLTIP_TABLE_REMOVE = "TOOLTIP_TABLE_REMOVE";

	public static final String TOOLTIP_TABLE_REMOVE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_REMOVE, new Object[]{ });
	}
	public static final String NONLS_TOOLTIP_TABLE_REMOVE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_REMOVE, new Object[]{ });
	}
	
	/**
	 * ACTION_FILTER_COLUMNS and TOOLTIP_TABLE_FILTER_COLUMNS are two distinct keys, and neither
	 * takes arguments.
	 */
	public static final String ID_ACTION_FILTER_COLUMNS = "ACTION_FILTER_COLUMNS";

	public static final String ACTION_FILTER_COLUMNS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_FILTER_COLUMNS, new Object[]{ });
	}
	public static final String NONLS_ACTION_FILTER_COLUMNS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_FILTER_COLUMNS, new Object[]{ });
	}
	
	public static final String ID_TOOLTIP_TABLE_FILTER_COLUMNS = "TOOLTIP_TABLE_FILTER_COLUMNS";

	public static final String TOOLTIP_TABLE_FILTER_COLUMNS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_FILTER_COLUMNS, new Object[]{ });
	}
	public static final String NONLS_TOOLTIP_TABLE_FILTER_COLUMNS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_TABLE_FILTER_COLUMNS, new Object[]{ });
	}
	
	/**
	 * The title key differs from TEXT_SELECT_COLUMNS below, so the title and the body text of the
	 * column selection are fetched separately.
	 */
	public static final String ID_TITLE_TABLE_COLUMN_SELECTION = "TITLE_TABLE_COLUMN_SELECTION";

	public static final String TITLE_TABLE_COLUMN_SELECTION(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_TABLE_COLUMN_SELECTION, new Object[]{ });
	}
	public static final String NONLS_TITLE_TABLE_COLUMN_SELECTION(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_TABLE_COLUMN_SELECTION, new Object[]{ });
	}
	
	/**
	 * The TXT_ keys for file, directory and browse description all use an empty argument array.
	 */
	public static final String ID_TXT_SELECT_FILE = "TXT_SELECT_FILE";

	public static final String TXT_SELECT_FILE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TXT_SELECT_FILE, new Object[]{ });
	}
	public static final String NONLS_TXT_SELECT_FILE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TXT_SELECT_FILE, new Object[]{ });
	}
	
	public static final String ID_TXT_SELECT_DIRECTORY = "TXT_SELECT_DIRECTORY";

	public static final String TXT_SELECT_DIRECTORY(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TXT_SELECT_DIRECTORY, new Object[]{ });
	}
	public static final String NONLS_TXT_SELECT_DIRECTORY(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TXT_SELECT_DIRECTORY, new Object[]{ });
	}
	
	public static final String ID_TXT_BROWSE_DESCRIPTION = "TXT_BROWSE_DESCRIPTION";

	public static final String TXT_BROWSE_DESCRIPTION(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TXT_BROWSE_DESCRIPTION, new Object[]{ });
	}
	public static final String NONLS_TXT_BROWSE_DESCRIPTION(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TXT_BROWSE_DESCRIPTION, new Object[]{ });
	}
	
	/**
	 * This key begins with TEXT_ rather than TXT_. Callers must use the exact spelling, because
	 * the string is what the bundle lookup matches.
	 */
	public static final String ID_TEXT_SELECT_COLUMNS = "TEXT_SELECT_COLUMNS";

	public static final String TEXT_SELECT_COLUMNS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TEXT_SELECT_COLUMNS, new Object[]{ });
	}
	public static final String NONLS_TEXT_SELECT_COLUMNS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TEXT_SELECT_COLUMNS, new Object[]{ });
	}
	
	/**
	 * The ellipsis is part of the key name, so the text with the ellipsis and any plain add label
	 * come from different bundle entries.
	 */
	public static final String ID_LABEL_ADD_ELLIPSIS = "LABEL_ADD_ELLIPSIS";

	public static final String LABEL_ADD_ELLIPSIS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_ADD_ELLIPSIS, new Object[]{ });
	}
	public static final String NONLS_LABEL_ADD_ELLIPSIS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_ADD_ELLIPSIS, new Object[]{ });
	}
	
	public static final String ID_LABEL_DELETE = "LABEL_DELETE";

	public static final String LABEL_DELETE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_DELETE, new Object[]{ });
	}
	public static final String NONLS_LABEL_DELETE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_DELETE, new Object[]{ });
	}
	
	/**
	 * The plural severity labels for errors, warnings and infos, together with results and
	 * details, are separate no-argument keys.
	 */
	public static final String ID_LABEL_ERRORS = "LABEL_ERRORS";

	public static final String LABEL_ERRORS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_ERRORS, new Object[]{ });
	}
	public static final String NONLS_LABEL_ERRORS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_ERRORS, new Object[]{ });
	}
	
	public static final String ID_LABEL_WARNINGS = "LABEL_WARNINGS";

	public static final String LABEL_WARNINGS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_WARNINGS, new Object[]{ });
	}
	public static final String NONLS_LABEL_WARNINGS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_WARNINGS, new Object[]{ });
	}
	
	public static final String ID_LABEL_INFOS = "LABEL_INFOS";

	public static final String LABEL_INFOS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_INFOS, new Object[]{ });
	}
	public static final String NONLS_LABEL_INFOS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_INFOS, new Object[]{ });
	}
	
	public static final String ID_LABEL_RESULTS = "LABEL_RESULTS";

	public static final String LABEL_RESULTS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_RESULTS, new Object[]{ });
	}
	public static final String NONLS_LABEL_RESULTS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_RESULTS, new Object[]{ });
	}
	
	public static final String ID_LABEL_DETAILS = "LABEL_DETAILS";

	public static final String LABEL_DETAILS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_DETAILS, new Object[]{ });
	}
	public static final String NONLS_LABEL_DETAILS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_LABEL_DETAILS, new Object[]{ });
	}
	
	/**
	 * This is the first key that takes a parameter. className becomes element 0 of the array
	 * passed to getLocalizedMessage.
	 */
	public static final String ID_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_SHORT = "MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_SHORT";

	/**
	 * Whatever className holds, including null, is placed in the array unchanged. Any handling of
	 * that value happens inside the inherited lookup.
	 */
	public static final String MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_SHORT(String className){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_SHORT, new Object[]{className});
	}
	public static final String NONLS_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_SHORT(String className){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_SHORT, new Object[]{className});
	}
	
	public static final String ID_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_LONG = "MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_LONG";

	/**
	 * The array keeps parameter order, so className goes to index 0 and classToString to index 1.
	 * For example, ("Foo", "Foo@1a") yields {"Foo", "Foo@1a"}, and swapping the parameters at a
	 * call site swaps those slots.
	 */
	public static final String MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_LONG(String className, String classToString){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_LONG, new Object[]{className, classToString});
	}
	/**
	 * The array must keep the same order as in the localized twin, or the two texts would receive
	 * their values in different slots.
	 */
	public static final String NONLS_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_LONG(String className, String classToString){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ATTEMPTED_TO_LOG_UNKNOWN_CLASS_LONG, new Object[]{className, classToString});
	}
	
	public static final String ID_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_SHORT = "MSG_ATTEMPTED_TO_LOG_NULL_VALUE_SHORT";

	/**
	 * Unlike the unknown-class pair, the null-value pair takes no arguments, so neither text
	 * receives any value from the caller.
	 */
	public static final String MSG_ATTEMPTED_TO_LOG_NULL_VALUE_SHORT(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_SHORT, new Object[]{ });
	}
	public static final String NONLS_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_SHORT(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_SHORT, new Object[]{ });
	}
	
	public static final String ID_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_LONG = "MSG_ATTEMPTED_TO_LOG_NULL_VALUE_LONG";

	public static final String MSG_ATTEMPTED_TO_LOG_NULL_VALUE_LONG(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_LONG, new Object[]{ });
	}
	public static final String NONLS_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_LONG(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ATTEMPTED_TO_LOG_NULL_VALUE_LONG, new Object[]{ });
	}
	
	/**
	 * The keys spell OCCURED as written. Renaming the constant value without renaming the bundle
	 * entry would break the lookup.
	 */
	public static final String ID_MSG_EXCEPTION_OCCURED = "MSG_EXCEPTION_OCCURED";

	/**
	 * className goes into slot 0. MSG_ERROR_OCCURED below has the same one-parameter form under a
	 * different key.
	 */
	public static final String MSG_EXCEPTION_OCCURED(String className){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_EXCEPTION_OCCURED, new Object[]{className});
	}
	public static final String NONLS_MSG_EXCEPTION_OCCURED(String className){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_EXCEPTION_OCCURED, new Object[]{className});
	}
	
	public static final String ID_MSG_ERROR_OCCURED = "MSG_ERROR_OCCURED";

	public static final String MSG_ERROR_OCCURED(String className){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ERROR_OCCURED, new Object[]{className});
	}
	public static final String NONLS_MSG_ERROR_OCCURED(String className){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ERROR_OCCURED, new Object[]{className});
	}
	
	public static final String ID_MSG_ERROR = "MSG_ERROR";

	/**
	 * MSG_ERROR, MSG_WARNING and MSG_INFO each wrap one caller-supplied string at index 0 and
	 * differ only in their key.
	 */
	public static final String MSG_ERROR(String msg){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ERROR, new Object[]{msg});
	}
	public static final String NONLS_MSG_ERROR(String msg){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_ERROR, new Object[]{msg});
	}
	
	public static final String ID_MSG_WARNING = "MSG_WARNING";

	public static final String MSG_WARNING(String msg){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WARNING, new Object[]{msg});
	}
	public static final String NONLS_MSG_WARNING(String msg){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WARNING, new Object[]{msg});
	}
	
	public static final String ID_MSG_INFO = "MSG_INFO";

	public static final String MSG_INFO(String msg){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_INFO, new Object[]{msg});
	}
	public static final String NONLS_MSG_INFO(String msg){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_INFO, new Object[]{msg});
	}
	
	public static final String ID_MSG_WORKSPACE_NOT_VALID = "MSG_WORKSPACE_NOT_VALID";

	/**
	 * loc is the only argument of this key and goes into slot 0.
	 */
	public static final String MSG_WORKSPACE_NOT_VALID(String loc){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_NOT_VALID, new Object[]{loc});
	}
	public static final String NONLS_MSG_WORKSPACE_NOT_VALID(String loc){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_NOT_VALID, new Object[]{loc});
	}
	
	/**
	 * The four EO_DIALOG_ keys for title, timestamp, severity and message take no arguments, so
	 * each is fetched as fixed text.
	 */
	public static final String ID_EO_DIALOG_TITLE = "EO_DIALOG_TITLE";

	public static final String EO_DIALOG_TITLE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_EO_DIALOG_TITLE, new Object[]{ });
	}
	public static final String NONLS_EO_DIALOG_TITLE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_EO_DIALOG_TITLE, new Object[]{ });
	}
	
	public static final String ID_EO_DIALOG_TIMESTAMP = "EO_DIALOG_TIMESTAMP";

	public static final String EO_DIALOG_TIMESTAMP(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_EO_DIALOG_TIMESTAMP, new Object[]{ });
	}
	public static final String NONLS_EO_DIALOG_TIMESTAMP(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_EO_DIALOG_TIMESTAMP, new Object[]{ });
	}
	
	public static final String ID_EO_DIALOG_SEVERITY = "EO_DIALOG_SEVERITY";

	public static final String EO_DIALOG_SEVERITY(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_EO_DIALOG_SEVERITY, new Object[]{ });
	}
	public static final String NONLS_EO_DIALOG_SEVERITY(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_EO_DIALOG_SEVERITY, new Object[]{ });
	}
	
	public static final String ID_EO_DIALOG_MESSAGE = "EO_DIALOG_MESSAGE";

	public static final String EO_DIALOG_MESSAGE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_EO_DIALOG_MESSAGE, new Object[]{ });
	}
	public static final String NONLS_EO_DIALOG_MESSAGE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_EO_DIALOG_MESSAGE, new Object[]{ });
	}
	
	/**
	 * ACTION_DETAILS, TOOLTIP_DETAILS and TITLE_DETAILS are three entries, each distinct from
	 * LABEL_DETAILS above, even though all four share the word DETAILS.
	 */
	public static final String ID_ACTION_DETAILS = "ACTION_DETAILS";

	public static final String ACTION_DETAILS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_DETAILS, new Object[]{ });
	}
	public static final String NONLS_ACTION_DETAILS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_DETAILS, new Object[]{ });
	}
	
	public static final String ID_TOOLTIP_DETAILS = "TOOLTIP_DETAILS";

	public static final String TOOLTIP_DETAILS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_DETAILS, new Object[]{ });
	}
	public static final String NONLS_TOOLTIP_DETAILS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TOOLTIP_DETAILS, new Object[]{ });
	}
	
	public static final String ID_TITLE_DETAILS = "TITLE_DETAILS";

	public static final String TITLE_DETAILS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_DETAILS, new Object[]{ });
	}
	public static final String NONLS_TITLE_DETAILS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_DETAILS, new Object[]{ });
	}
	
	/**
	 * The workspace keys come in pairs: a TITLE_ key with no arguments and a MSG_ key that usually
	 * takes a path. This title goes with MSG_WORKSPACE_NOT_VALID, which takes loc rather than
	 * wsPath.
	 */
	public static final String ID_TITLE_WORKSPACE_NOT_VALID = "TITLE_WORKSPACE_NOT_VALID";

	public static final String TITLE_WORKSPACE_NOT_VALID(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_NOT_VALID, new Object[]{ });
	}
	public static final String NONLS_TITLE_WORKSPACE_NOT_VALID(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_NOT_VALID, new Object[]{ });
	}
	
	public static final String ID_TITLE_WORKSPACE_NOT_YET_CREATED = "TITLE_WORKSPACE_NOT_YET_CREATED";

	public static final String TITLE_WORKSPACE_NOT_YET_CREATED(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_NOT_YET_CREATED, new Object[]{ });
	}
	public static final String NONLS_TITLE_WORKSPACE_NOT_YET_CREATED(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_NOT_YET_CREATED, new Object[]{ });
	}
	
	public static final String ID_MSG_WORKSPACE_NOT_YET_CREATED = "MSG_WORKSPACE_NOT_YET_CREATED";

	/**
	 * wsPath fills slot 0. The no-permission, no-directory and could-not-be-created messages below
	 * use the same single wsPath form.
	 */
	public static final String MSG_WORKSPACE_NOT_YET_CREATED(String wsPath){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_NOT_YET_CREATED, new Object[]{wsPath});
	}
	public static final String NONLS_MSG_WORKSPACE_NOT_YET_CREATED(String wsPath){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_NOT_YET_CREATED, new Object[]{wsPath});
	}
	
	public static final String ID_TITLE_WORKSPACE_NO_PERMISSION = "TITLE_WORKSPACE_NO_PERMISSION";

	public static final String TITLE_WORKSPACE_NO_PERMISSION(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_NO_PERMISSION, new Object[]{ });
	}
	public static final String NONLS_TITLE_WORKSPACE_NO_PERMISSION(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_NO_PERMISSION, new Object[]{ });
	}
	
	public static final String ID_MSG_WORKSPACE_NO_PERMISSION = "MSG_WORKSPACE_NO_PERMISSION";

	public static final String MSG_WORKSPACE_NO_PERMISSION(String wsPath){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_NO_PERMISSION, new Object[]{wsPath});
	}
	public static final String NONLS_MSG_WORKSPACE_NO_PERMISSION(String wsPath){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_NO_PERMISSION, new Object[]{wsPath});
	}
	
	public static final String ID_TITLE_WORKSPACE_NO_DIRECTORY = "TITLE_WORKSPACE_NO_DIRECTORY";

	public static final String TITLE_WORKSPACE_NO_DIRECTORY(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_NO_DIRECTORY, new Object[]{ });
	}
	public static final String NONLS_TITLE_WORKSPACE_NO_DIRECTORY(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_NO_DIRECTORY, new Object[]{ });
	}
	
	public static final String ID_MSG_WORKSPACE_NO_DIRECTORY = "MSG_WORKSPACE_NO_DIRECTORY";

	public static final String MSG_WORKSPACE_NO_DIRECTORY(String wsPath){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_NO_DIRECTORY, new Object[]{wsPath});
	}
	public static final String NONLS_MSG_WORKSPACE_NO_DIRECTORY(String wsPath){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_NO_DIRECTORY, new Object[]{wsPath});
	}
	
	/**
	 * This workspace message takes no path. A caller that wants to show the path must fetch
	 * another key as well.
	 */
	public static final String ID_MSG_PLEASE_SPECIFY_ANOTHER_WORKSPACE = "MSG_PLEASE_SPECIFY_ANOTHER_WORKSPACE";

	public static final String MSG_PLEASE_SPECIFY_ANOTHER_WORKSPACE(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_PLEASE_SPECIFY_ANOTHER_WORKSPACE, new Object[]{ });
	}
	public static final String NONLS_MSG_PLEASE_SPECIFY_ANOTHER_WORKSPACE(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_PLEASE_SPECIFY_ANOTHER_WORKSPACE, new Object[]{ });
	}
	
	public static final String ID_TITLE_WORKSPACE_COULD_NOT_BE_CREATED = "TITLE_WORKSPACE_COULD_NOT_BE_CREATED";

	public static final String TITLE_WORKSPACE_COULD_NOT_BE_CREATED(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_COULD_NOT_BE_CREATED, new Object[]{ });
	}
	public static final String NONLS_TITLE_WORKSPACE_COULD_NOT_BE_CREATED(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TITLE_WORKSPACE_COULD_NOT_BE_CREATED, new Object[]{ });
	}
	
	public static final String ID_MSG_WORKSPACE_COULD_NOT_BE_CREATED = "MSG_WORKSPACE_COULD_NOT_BE_CREATED";

	public static final String MSG_WORKSPACE_COULD_NOT_BE_CREATED(String wsPath){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_COULD_NOT_BE_CREATED, new Object[]{wsPath});
	}
	public static final String NONLS_MSG_WORKSPACE_COULD_NOT_BE_CREATED(String wsPath){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_WORKSPACE_COULD_NOT_BE_CREATED, new Object[]{wsPath});
	}
	
	/**
	 * Both keys for dialog choices take no arguments. The hint below is the only one of the three
	 * that carries a value.
	 */
	public static final String ID_MSG_DO_NOT_SHOW_AGAIN = "MSG_DO_NOT_SHOW_AGAIN";

	public static final String MSG_DO_NOT_SHOW_AGAIN(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_DO_NOT_SHOW_AGAIN, new Object[]{ });
	}
	public static final String NONLS_MSG_DO_NOT_SHOW_AGAIN(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_DO_NOT_SHOW_AGAIN, new Object[]{ });
	}
	
	public static final String ID_MSG_REMEMBER_MY_DECISION = "MSG_REMEMBER_MY_DECISION";

	public static final String MSG_REMEMBER_MY_DECISION(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_REMEMBER_MY_DECISION, new Object[]{ });
	}
	public static final String NONLS_MSG_REMEMBER_MY_DECISION(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_REMEMBER_MY_DECISION, new Object[]{ });
	}
	
	public static final String ID_MSG_DO_NOT_SHOW_AGAIN_DIALOG_HINT = "MSG_DO_NOT_SHOW_AGAIN_DIALOG_HINT";

	/**
	 * prefPage is placed in slot 0 of the array for both the localized and the NONLS_ lookup.
	 */
	public static final String MSG_DO_NOT_SHOW_AGAIN_DIALOG_HINT(String prefPage){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_DO_NOT_SHOW_AGAIN_DIALOG_HINT, new Object[]{prefPage});
	}
	public static final String NONLS_MSG_DO_NOT_SHOW_AGAIN_DIALOG_HINT(String prefPage){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_DO_NOT_SHOW_AGAIN_DIALOG_HINT, new Object[]{prefPage});
	}
	
	/**
	 * ERROR_OCCURED has no MSG_ prefix and takes no argument. MSG_ERROR_OCCURED, by contrast,
	 * takes className, so the two keys are not interchangeable.
	 */
	public static final String ID_ERROR_OCCURED = "ERROR_OCCURED";

	public static final String ERROR_OCCURED(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ERROR_OCCURED, new Object[]{ });
	}
	public static final String NONLS_ERROR_OCCURED(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ERROR_OCCURED, new Object[]{ });
	}
	
	public static final String ID_COULD_NOT_CALCULATE_DEFAULT = "COULD_NOT_CALCULATE_DEFAULT";

	public static final String COULD_NOT_CALCULATE_DEFAULT(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_COULD_NOT_CALCULATE_DEFAULT, new Object[]{ });
	}
	public static final String NONLS_COULD_NOT_CALCULATE_DEFAULT(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_COULD_NOT_CALCULATE_DEFAULT, new Object[]{ });
	}
	
	/**
	 * MSG_EXECUTING_JOBS uses an empty argument array like the other fixed texts.
	 */
	public static final String ID_MSG_EXECUTING_JOBS = "MSG_EXECUTING_JOBS";

	public static final String MSG_EXECUTING_JOBS(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_EXECUTING_JOBS, new Object[]{ });
	}
	public static final String NONLS_MSG_EXECUTING_JOBS(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_MSG_EXECUTING_JOBS, new Object[]{ });
	}
	
	/**
	 * ACTION_VARIABLES and TXT_VARIABLES_DESCRIPTION are the last pair of bundle keys. Everything
	 * after them builds text without any lookup.
	 */
	public static final String ID_ACTION_VARIABLES = "ACTION_VARIABLES";

	public static final String ACTION_VARIABLES(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_VARIABLES, new Object[]{ });
	}
	public static final String NONLS_ACTION_VARIABLES(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_ACTION_VARIABLES, new Object[]{ });
	}
	
	public static final String ID_TXT_VARIABLES_DESCRIPTION = "TXT_VARIABLES_DESCRIPTION";

	public static final String TXT_VARIABLES_DESCRIPTION(){
		return getLocalizedMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TXT_VARIABLES_DESCRIPTION, new Object[]{ });
	}
	public static final String NONLS_TXT_VARIABLES_DESCRIPTION(){
		return getMessage(RESOURCE_BUNDLE, Lib2NLS.class.getClassLoader(), ID_TXT_VARIABLES_DESCRIPTION, new Object[]{ });
	}

	/**
	 * Returns the string form of the argument.
	 */
	public static final String DUMMY(Object arg) {
		// Java chooses a fixed-arity overload before it considers varargs, so a call with one
		// argument that is not an array, such as DUMMY(42), binds here and returns "42". A null
		// argument throws NullPointerException from toString.
		return arg.toString();
	}
		
	/**
	 * Returns the string forms of the arguments, separated by ", ".
	 */
	public static final String DUMMY(Object ... args) {
		// The buffer starts empty, so a call with no arguments returns "".
		StringBuffer result = new StringBuffer();
		// This guard keeps the code from reading index 0 of an empty array. Passing an Object[] as
		// the only argument also binds to this overload, because Object[] is more specific than
		// Object, and its elements are then joined.
		if (args.length > 0) {
			// The first element is appended without a separator. The loop then starts at 1 so that
			// every later element is preceded by ", ". For example, ("a", 1, true) gives "a, 1,
			// true".
			result.append(args[0].toString());
			for (int i=1; i<args.length; i++) {
				result.append(", ");
				// Each element is converted with toString, so a null element throws
				// NullPointerException partway through the join.
				result.append(args[i].toString());
			}
		}
		// The joined text is returned, and the buffer is not used again.
		return result.toString();
	}
}
