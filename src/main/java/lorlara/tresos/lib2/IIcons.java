/*
 * Declares the file names of the plugin's icon images as string constants, one per role: entry
 * kinds and their linked forms, file and marker states, checkbox states, and toolbar actions with
 * disabled and hover variants. The interface holds no logic. Each field is implicitly public
 * static final and a compile-time constant, so the compiler copies its value into every class that
 * reads it; those classes must be rebuilt after a value changes. Several roles share one file
 * name, so changing one constant leaves the others on the old image.
 */
package lorlara.tresos.lib2;

/**
 * Callers either qualify a name, as IIcons.ICON_HELP, or implement the interface to use the names
 * unqualified. The //$NON-NLS-1$ markers tell Eclipse's externalisation tooling that these strings
 * are not user text to translate.
 */
public interface IIcons {
	  String ICON_DUMMY                    			= "red.gif"; //$NON-NLS-1$
	
	  /**
	   * The four general message icons. ICON_INFO has the same value as ICON_LABEL below, so both
	   * show info.gif.
	   */
	  String ICON_HELP                              = "help.gif"; //$NON-NLS-1$
	  String ICON_WARNING                           = "warning.gif"; //$NON-NLS-1$
	  String ICON_ERROR                             = "error.gif"; //$NON-NLS-1$
	  String ICON_INFO                              = "info.gif"; //$NON-NLS-1$
	
	  /**
	   * ICON_UP and ICON_UP_DISABLED follow the pattern used throughout this interface: a
	   * variant's file name adds "_disabled" (or "_link", "_hover") before the extension of the
	   * base name.
	   */
	  String ICON_HOME                              = "home_nav.gif";        //$NON-NLS-1$
	  String ICON_UP                                = "inst_ptr.gif";        //$NON-NLS-1$
	  String ICON_UP_DISABLED                       = "inst_ptr_disabled.gif"; //$NON-NLS-1$
	  String ICON_PATH                              = "annotation_obj.gif";  //$NON-NLS-1$
	  /**
	   * ICON_LINK has the same value as ICON_TEXT_ENTRY and ICON_FILE ("file_obj.gif"), and
	   * ICON_LINKLINK the same as ICON_TEXT_LINKENTRY; edit each constant separately if one role
	   * needs a different image.
	   */
	  String ICON_LINK                              = "file_obj.gif";  //$NON-NLS-1$
	  String ICON_LINKLINK                          = "file_obj_link.gif";  //$NON-NLS-1$
	  String ICON_LABEL                             = "info.gif"; //$NON-NLS-1$
	  String ICON_LINKLABEL                         = "info_link.gif"; //$NON-NLS-1$
	  String ICON_MENU									  = "view_menu.gif";
	
	  /**
	   * Each entry kind comes as a pair, X_ENTRY and X_LINKENTRY, whose file name inserts "_link"
	   * before ".gif". For example, "fldr_obj.gif" becomes "fldr_obj_link.gif". A new entry kind
	   * needs both images under those names.
	   */
	  String ICON_PAGE_ENTRY                        = "fldr_obj.gif"; //$NON-NLS-1$
	  String ICON_PAGE_LINKENTRY                    = "fldr_obj_link.gif"; //$NON-NLS-1$
	  String ICON_TEXT_ENTRY                        = "file_obj.gif"; //$NON-NLS-1$
	  String ICON_TEXT_LINKENTRY                    = "file_obj_link.gif"; //$NON-NLS-1$
	  String ICON_MULTILINE_TEXT_ENTRY              = "file_obj_multiline.gif"; //$NON-NLS-1$
	  String ICON_MULTILINE_TEXT_LINKENTRY          = "file_obj_multiline_link.gif"; //$NON-NLS-1$
	  String ICON_NUM_ENTRY                         = "build_exec.gif"; //$NON-NLS-1$
	  String ICON_NUM_LINKENTRY                     = "build_exec_link.gif"; //$NON-NLS-1$
	  String ICON_CHECK_ENTRY                       = "generic_xml_obj.gif"; //$NON-NLS-1$
	  String ICON_CHECK_LINKENTRY                   = "generic_xml_obj_link.gif"; //$NON-NLS-1$
	  String ICON_LIST_ENTRY                        = "metharg_obj.gif"; //$NON-NLS-1$
	  String ICON_LIST_LINKENTRY                    = "metharg_obj_link.gif"; //$NON-NLS-1$
	  String ICON_CHOICE_ENTRY                      = "copy_edit.gif"; //$NON-NLS-1$
	  String ICON_CHOICE_LINKENTRY                  = "copy_edit_link.gif"; //$NON-NLS-1$
	  String ICON_REF_ENTRY                         = "javadoc_location_attrib.gif"; //$NON-NLS-1$
	  String ICON_REF_LINKENTRY                     = "javadoc_location_attrib_link.gif"; //$NON-NLS-1$
	  String ICON_TABLE_ENTRY                       = "datasheet.gif"; //$NON-NLS-1$
	  String ICON_TABLE_LINKENTRY                   = "datasheet_link.gif"; //$NON-NLS-1$
	  /**
	   * ICON_MULTI_CONFIG_SET has no _LINKENTRY partner, unlike the entries above it.
	   */
	  String ICON_MULTI_CONFIG_SET                  = "multiconfigset.gif";    //$NON-NLS-1$
	 
	 
	  /**
	   * Integer and float entries have separate images but share the one link image
	   * ICON_NUMBER_LINKENTRY, "numbersheet_link.gif".
	   */
	  String ICON_INTEGER_ENTRY               = "numbersheet.gif"; //$NON-NLS-1$
	  String ICON_FLOAT_ENTRY                       = "floatsheet.gif"; //$NON-NLS-1$
	  String ICON_NUMBER_LINKENTRY                  = "numbersheet_link.gif"; //$NON-NLS-1$
	
	  /**
	   * File state icons. Error and warning each have a disabled form, while info has none.
	   */
	  String ICON_FILE                              = "file_obj.gif"; //$NON-NLS-1$
	  String ICON_FILE_EMPTY                        = "file_empty.gif"; //$NON-NLS-1$
	  String ICON_FILE_WARNING                      = "file_warning.gif"; //$NON-NLS-1$
	  String ICON_FILE_DISABLED_WARNING             = "file_disabled_warning.gif"; //$NON-NLS-1$
	  String ICON_FILE_INFO                         = "file_info.gif"; //$NON-NLS-1$
	  String ICON_FILE_ERROR                        = "file_error.gif"; //$NON-NLS-1$
	  String ICON_FILE_DISABLED_ERROR               = "file_disabled_error.gif"; //$NON-NLS-1$
	  String ICON_MARKER_BIN                        = "marker_bin.gif"; //$NON-NLS-1$
	  String ICON_MARKER_DEC                        = "marker_dec.gif"; //$NON-NLS-1$
	  String ICON_MARKER_HEX                        = "marker_hex.gif"; //$NON-NLS-1$
	  String ICON_MARKER_OCT                        = "marker_oct.gif"; //$NON-NLS-1$
	  /**
	   * ICON_MARKER_ERROR and ICON_MARKER_WARNING point to files distinct from ICON_ERROR and
	   * ICON_WARNING above.
	   */
	  String ICON_MARKER_ERROR                      = "marker_error.gif"; //$NON-NLS-1$
	  String ICON_MARKER_WARNING                    = "marker_warning.gif"; //$NON-NLS-1$
	  /**
	   * These two values are .png rather than .gif and begin with a capital "I". A lookup by exact
	   * string treats "Icon_comment.png" and "icon_comment.png" as different names.
	   */
	  String ICON_MARKER_COMMENT                    = "Icon_comment.png"; //$NON-NLS-1$
	  String ICON_MARKER_VARIANT_AFFECTED           = "Icon_variants_affected.png"; //$NON-NLS-1$
	  /**
	   * ICON_MARKER_EMPTY ("transparent.gif") and ICON_TRANSPARENT ("icon_transparent.gif") name
	   * two different files despite their similar roles.
	   */
	  String ICON_MARKER_EMPTY               	    = "transparent.gif"; //$NON-NLS-1$
	  /**
	   * Checkbox images form a grid of checked or unchecked, enabled or disabled, and plain, error
	   * or warning. Constant word order does not always match the file name. ICON_DISABLED_CHECKED
	   * maps to "checked_disabled.gif", while ICON_CHECKED_DISABLED_ERROR maps to
	   * "checked_disabled_error.gif".
	   */
	  String ICON_CHECKED                           = "checked.gif"; //$NON-NLS-1$
	  String ICON_CHECK_ALL                         = "check_all.gif"; //$NON-NLS-1$
	  String ICON_DISABLED_CHECKED                  = "checked_disabled.gif"; //$NON-NLS-1$
	  String ICON_CHECKED_ERROR                     = "checked_error.gif"; //$NON-NLS-1$
	  String ICON_CHECKED_DISABLED_ERROR            = "checked_disabled_error.gif"; //$NON-NLS-1$
	  String ICON_CHECKED_WARNING                   = "checked_warning.gif"; //$NON-NLS-1$
	  String ICON_CHECKED_DISABLED_WARNING          = "checked_disabled_warning.gif"; //$NON-NLS-1$
	  String ICON_UNCHECKED                         = "unchecked.gif"; //$NON-NLS-1$
	  String ICON_UNCHECK_ALL                       = "uncheck_all.gif"; //$NON-NLS-1$
	  String ICON_DISABLED_UNCHECKED                = "unchecked_disabled.gif"; //$NON-NLS-1$
	  String ICON_UNCHECKED_ERROR                   = "unchecked_error.gif"; //$NON-NLS-1$
	  String ICON_UNCHECKED_DISABLED_ERROR          = "unchecked_disabled_error.gif"; //$NON-NLS-1$
	  String ICON_UNCHECKED_WARNING                 = "unchecked_warning.gif"; //$NON-NLS-1$
	  String ICON_UNCHECKED_DISABLED_WARNING        = "unchecked_disabled_warning.gif"; //$NON-NLS-1$
	
	  String ICON_TRANSPARENT                       = "icon_transparent.gif"; //$NON-NLS-1$
	
	  /**
	   * Action icons from here on mostly come in sets. The base file is followed by "_disabled"
	   * and sometimes "_hover" variants, as with calculator.gif, calculator_disabled.gif and
	   * calculator_hover.gif.
	   */
	  String ICON_REF                               = "earth2.gif"; //$NON-NLS-1$
	  String ICON_CALCULATED                        = "calculator.gif"; //$NON-NLS-1$
	  String ICON_CALCULATED_DISABLED               = "calculator_disabled.gif"; //$NON-NLS-1$
	  String ICON_CALCULATED_HOVER                  = "calculator_hover.gif"; //$NON-NLS-1$
	  String ICON_MANUAL_EDITED                     = "manual_edited.gif"; //$NON-NLS-1$
	  String ICON_TO_DEFAULT                        = "to_default.gif"; //$NON-NLS-1$
	  String ICON_TO_DEFAULT_DISABLED               = "to_default_disabled.gif"; //$NON-NLS-1$
	  String ICON_TO_DEFAULT_HOVER                  = "to_default_hover.gif"; //$NON-NLS-1$
	  String ICON_BULK_CHANGE                       = "bulk_change.gif"; //$NON-NLS-1$
	  String ICON_BULK_CHANGE_DISABLED              = "bulk_change_disabled.gif"; //$NON-NLS-1$
	  String ICON_NO_DEFAULT                        = "no_default.gif"; //$NON-NLS-1$
	  String ICON_NO_DEFAULT_DISABLED               = "no_default_disabled.gif"; //$NON-NLS-1$
	  String ICON_NO_DEFAULT_HOVER                  = "no_default_hover.gif"; //$NON-NLS-1$
	  String ICON_REF_DISABLED                      = "earth2_disabled.gif"; //$NON-NLS-1$
	  String ICON_ADD				                   	= "add.gif"; //$NON-NLS-1$
	  String ICON_ADD_DISABLED                      = "add_disabled.gif"; //$NON-NLS-1$
	  String ICON_DELETE                            = "delete.gif"; //$NON-NLS-1$
	  String ICON_DELETE_DISABLED                   = "delete_disabled.gif"; //$NON-NLS-1$
	  String ICON_ARROW_UP                          = "arrow_up.gif"; //$NON-NLS-1$
	  String ICON_ARROW_UP_DISABLED                 = "arrow_up_disabled.gif"; //$NON-NLS-1$
	  String ICON_ARROW_DOWN                        = "arrow_down.gif"; //$NON-NLS-1$
	  String ICON_ARROW_DOWN_DISABLED               = "arrow_down_disabled.gif"; //$NON-NLS-1$
	  String ICON_ARROW_LEFT                        = "arrow_left.gif"; //$NON-NLS-1$
	  /**
	   * The error arrows use the plural "_errors" in the file name while the constants say ERROR,
	   * so a renamed image must keep "arrow_left_errors.gif" as written. Warning arrows use the
	   * singular.
	   */
	  String ICON_ARROW_LEFT_ERROR                  = "arrow_left_errors.gif"; //$NON-NLS-1$
	  String ICON_ARROW_LEFT_WARNING                = "arrow_left_warning.gif"; //$NON-NLS-1$
	  String ICON_ARROW_RIGHT                       = "arrow_right.gif"; //$NON-NLS-1$
	  String ICON_ARROW_RIGHT_ERROR                 = "arrow_right_errors.gif"; //$NON-NLS-1$
	  String ICON_ARROW_RIGHT_WARNING               = "arrow_right_warning.gif"; //$NON-NLS-1$
	  String ICON_ARROW_LEFT_RIGHT                  = "arrow_left_right.gif"; //$NON-NLS-1$
	  String ICON_ARROW_LEFT_RIGHT_ERROR            = "arrow_left_right_errors.gif"; //$NON-NLS-1$
	  String ICON_ARROW_LEFT_RIGHT_WARNING          = "arrow_left_right_warning.gif"; //$NON-NLS-1$
	  String ICON_COPY                              = "copy.gif"; //$NON-NLS-1$
	  String ICON_COPY_WARN                         = "copy_warn.gif"; //$NON-NLS-1$
	  String ICON_COPY_DISABLED                     = "copy_disabled.gif"; //$NON-NLS-1$
	  String ICON_WRITE                             = "write.gif"; //$NON-NLS-1$
	  String ICON_WRITE_HOVER                       = "write_hover.gif"; //$NON-NLS-1$
	  String ICON_WRITE_CALCULATED                  = "write_calculated.gif"; //$NON-NLS-1$
	  String ICON_WRITE_CALCULATED_DISABLED         = "write_calculated_disabled.gif"; //$NON-NLS-1$
	  String ICON_WRITE_CALCULATED_HOVER            = "write_calculated_hover.gif"; //$NON-NLS-1$
	  String ICON_WRITE_DISABLED                    = "write_disabled.gif"; //$NON-NLS-1$
	  /**
	   * The SYNCED constants are backed by "pawn_add" images. The _CHILDS forms use the "_small"
	   * files.
	   */
	  String ICON_SYNCED                            = "pawn_add.gif"; //$NON-NLS-1$
	  String ICON_SYNCED_DISABLED                   = "pawn_add_disabled.gif"; //$NON-NLS-1$
	  String ICON_SYNCED_CHILDS                     = "pawn_add_small.gif"; //$NON-NLS-1$
	  String ICON_SYNCED_CHILDS_DISABLED            = "pawn_add_small_disabled.gif"; //$NON-NLS-1$
	  String ICON_EXCLAMATION_MARK                  = "exclamation_mark.gif"; //$NON-NLS-1$
	  /**
	   * ICON_AUTO_CALCULATE ("auto_calculate.gif") differs from ICON_AUTOCALCULATE further down
	   * ("gear_refresh.gif") by only an underscore, yet the two name different images.
	   */
	  String ICON_AUTO_CALCULATE					 	= "auto_calculate.gif"; //$NON-NLS-1$
	  String ICON_AUTO_CALCULATE_DISABLED			= "auto_calculate_disabled.gif"; //$NON-NLS-1$
	  String ICON_ADD_CHILD							= "add_child.gif"; //$NON-NLS-1$
	  String ICON_ADD_CHILD_DISABLED				= "add_child_disabled.gif"; //$NON-NLS-1$
	  /**
	   * ICON_TRESOS_16 and ICON_CONFIGURATION both hold "Tresos16x16.gif".
	   */
	  String ICON_TRESOS_16                   		= "Tresos16x16.gif"; //$NON-NLS-1$
	  String ICON_SAVE                              = "save.gif"; //$NON-NLS-1$
	  String ICON_SAVE_DISABLED                     = "save_disabled.gif"; //$NON-NLS-1$
	  String ICON_SAVEALL                           = "saveall.gif"; //$NON-NLS-1$
	  /**
	   * ICON_ENALBED and ICON_DISABLED form a pair of stand-alone images. ICON_DISABLED is its own
	   * icon here, not a suffix variant of another constant.
	   */
	  String ICON_ENALBED                           = "media_play_green.gif"; //$NON-NLS-1$
	  String ICON_DISABLED                          = "media_stop_red.gif"; //$NON-NLS-1$
	  String ICON_GUIDEDCONFIG_WIZARD				 = "guidedconfig_wizard.gif"; //$NON-NLS-1$
	  /**
	   * EXTERNAL_BROWSER is the one constant without the ICON_ prefix, so a search on that prefix
	   * will not find it.
	   */
	  String EXTERNAL_BROWSER               	= "external_browser.gif"; //$NON-NLS-1$
	  String ICON_SAVEALL_DISABLED                  = "saveall_disabled.gif"; //$NON-NLS-1$
	  
	  String ICON_NEW_PROJECT                 	= "new_project.gif"; //$NON-NLS-1$
	  
	  /**
	   * The export constants keep the "export_log" file names, and the clear constants use
	   * "file_clear".
	   */
	  String ICON_FILE_EXPORT                		= "export_log.gif"; //$NON-NLS-1$
	  String ICON_FILE_EXPORT_DISABLED       	    = "export_log_disabled.gif"; //$NON-NLS-1$
	  String ICON_FILE_CLEAR                       	= "file_clear.gif";  //$NON-NLS-1$
	  String ICON_FILE_CLEAR_DISABLED               = "file_clear_disabled.gif";  //$NON-NLS-1$
	  String ICON_COLLAPSEALL                       = "collapseall.gif";  //$NON-NLS-1$
	  String ICON_EXPANDALL                         = "expandall.gif";  //$NON-NLS-1$
	  String ICON_TABLE                             = "table.gif";  //$NON-NLS-1$
	  /**
	   * The table-clear pair are .png files, unlike the other table icons.
	   */
	  String ICON_TABLE_CLEAR                       = "icon_table_clear.png"; //$NON-NLS-1$
	  String ICON_TABLE_CLEAR_DISABLED              = "icon_table_clear_disabled.png"; //$NON-NLS-1$
	  String ICON_TABLE_FILTER_COL                  = "table_filter_col.gif"; //$NON-NLS-1$
	  
	  
	  
	  /**
	   * Restore and refresh follow the same base plus "_disabled" pattern.
	   */
	  String ICON_RESTORE_LOG               		= "restore_log.gif"; //$NON-NLS-1$
	  String ICON_RESTORE_LOG_DISABLED      	    = "restore_log_disabled.gif"; //$NON-NLS-1$
	  String ICON_REFRESH                           = "refresh.gif";  //$NON-NLS-1$
	  String ICON_REFRESH_DISABLED                  = "refresh_disabled.gif";  //$NON-NLS-1$
	  
	  
	  String ICON_CONFIGURATION               		= "Tresos16x16.gif"; //$NON-NLS-1$
	  String ICON_RECYCLE_BIN               		= "recycle_bin.gif"; //$NON-NLS-1$
	  String ICON_SEARCH                    		= "search.gif"; //$NON-NLS-1$
	  /**
	   * This is the "gear_refresh.gif" auto-calculate icon, not the "auto_calculate.gif" one
	   * declared earlier.
	   */
	  String ICON_AUTOCALCULATE               		= "gear_refresh.gif"; //$NON-NLS-1$   
	  String ICON_WIZARD                      		= "gears.gif"; //$NON-NLS-1$
	  
	  
	  
	  String ICON_UNDO_EDIT						   = "undo_edit.gif"; //$NON-NLS-1$
	  String ICON_REDO_EDIT						   = "redo_edit.gif"; //$NON-NLS-1$

	  
	  /**
	   * Table checkbox images are a separate set from the checkbox grid above. Only checked and
	   * unchecked have disabled forms here, and the check-all pair has none.
	   */
	  String ICON_TABLE_CHECK_ALL                         	= "table_check_all.gif"; //$NON-NLS-1$
	  String ICON_TABLE_UNCHECK_ALL                       	= "table_uncheck_all.gif"; //$NON-NLS-1$
	  String ICON_TABLE_CHECKED                         	= "table_checked.gif"; //$NON-NLS-1$
	  String ICON_TABLE_UNCHECKED                       	= "table_unchecked.gif"; //$NON-NLS-1$
	  String ICON_TABLE_CHECKED_DISABLED                  	= "table_checked_disabled.gif"; //$NON-NLS-1$
	  String ICON_TABLE_UNCHECKED_DISABLED           		= "table_unchecked_disabled.gif"; //$NON-NLS-1$
	  
	  String ICON_CLIPBOARD           			   			= "paste_edit.gif"; //$NON-NLS-1$
	  
	  /**
	   * Both marker edit images begin with a capital "I", like the .png markers above.
	   */
	  String ICON_MARKER_DELETE							= "Icon_marker_delete.gif"; //$NON-NLS-1$
	  String ICON_MARKER_ADD							 	= "Icon_marker_add.gif"; //$NON-NLS-1$
	  
	  /**
	   * ICON_FOLDER has the same value as ICON_PAGE_ENTRY ("fldr_obj.gif").
	   */
	  String ICON_FOLDER									= "fldr_obj.gif"; //$NON-NLS-1$
	  /**
	   * The info checkbox states add to the error and warning ones in the grid above but have no
	   * disabled forms.
	   */
	  String ICON_UNCHECKED_INFO							= "unchecked_info.gif"; //$NON-NLS-1$
	  String ICON_CHECKED_INFO								= "checked_info.gif"; //$NON-NLS-1$
	 
	  
}
