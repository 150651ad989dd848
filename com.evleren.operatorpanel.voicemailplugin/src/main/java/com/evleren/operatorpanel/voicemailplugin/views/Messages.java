/*
 * Supplies the user-visible text for the voice mail views. The static initializer hands the bundle
 * name and this class to Eclipse NLS, which reads the matching properties file and sets each
 * public static String field to the value of the key with the same name. The values are set once,
 * when the class first loads, so callers only read the fields. Adding a string means adding both a
 * field here and a key in the properties file.
 */
package com.evleren.operatorpanel.voicemailplugin.views;

import org.eclipse.osgi.util.NLS;

/**
 * String externalization.
 */
public class Messages extends NLS {
	/**
	 * NLS resolves this base name through the class loader to a messages properties file, with
	 * locale variants, in the views package, so moving or renaming the package without updating it
	 * would break every lookup.
	 */
	private static final String BUNDLE_NAME = "com.evleren.operatorpanel.voicemailplugin.views.messages"; //$NON-NLS-1$
	/**
	 * The fields stay public, static and non-final because NLS assigns them by reflection, using
	 * their names. Each name must equal a key in the bundle, and the prefix groups the keys by the
	 * window or view they belong to.
	 */
	public static String VoiceMailWindow_folder_header_label;
	public static String VoiceMailWindow_name_header_label;
	public static String VoiceMailWindow_number_header_label;
	public static String VoiceMailWindow_extension_header_label;
	public static String VoiceMailWindow_duration_header_label;
	public static String VoiceMailWindow_date_and_time_header_label;
	public static String VoiceMailWindow_inbox_voice_mail_tab_label;
	public static String VoiceMailWindow_old_voice_mail_tab_label;
	public static String VoiceMailWindow_work_voice_mail_tab_label;
	public static String VoiceMailWindow_family_voice_mail_tab_label;
	public static String VoiceMailWindow_friends_voice_mail_tab_label;
	public static String VoiceMailWindow_all_voice_mail_tab_label;
	public static String VoiceMailItemBox_listen_to_label;
	public static String VoiceMailItemBox_delete_label;
	public static String VoiceMailItemBox_forward_label;
	public static String VoiceMailItemBox_move_to_folder_label;
	public static String VoiceMailItemBox_dial_label;
	public static String VoiceMailItemBox_dial_with_outside_line_number_label;
	public static String VoiceMailItemBox_delete_confirmation_title;
	public static String VoiceMailItemBox_delete_confirmation_body;
	public static String VoiceMailForwardWindow_forward_window_title;
	public static String VoiceMailForwardWindow_ok_button_label;
	public static String VoiceMailForwardWindow_cancel_button_label;
	public static String VoiceMailForwardWindow_everyone_directory_label;
	public static String VoiceMailForwardWindow_expand_all_tool_tip_label;
	public static String VoiceMailForwardWindow_collapse_all_tool_tip_label;
	public static String VoiceMailForwardWindow_voice_mail_group_label;
	public static String VoiceMailForwardWindow_extensions_group_label;
	public static String VoiceMailView_read_label;
	public static String VoiceMailView_unread_label;
	public static String VoiceMailView_inbox_label;
	public static String VoiceMailView_actions_label;
	public static String VoiceMailView_show_header_label;
	public static String VoiceMailView_show_lines_label;
	public static String VoiceMailView_alternate_row_background_label;
	public static String VoiceMailView_row_height_label;
	public static String VoiceMailView_columns_label;
	public static String VoiceMailView_copy_cell_label;
	public static String VoiceMailView_copy_row_label;
	public static String VoiceMailView_reset_to_default_label;
	public static String VoiceMailView_font_size_label;
	public static String VoiceMailView_expand_columns_to_fit_table_label;
	public static String VoiceMailView_normalize_columns_label;
	public static String VoiceMailView_table_settings_label;
	public static String VoiceMailView_type_label;
	public static String VoiceMailView_mark_as_read_label;
	public static String VoiceMailView_mark_selected_as_read_label;
	public static String VoiceMailView_mark_all_as_read_label;
	public static String VoiceMailView_forward_selected_label;
	public static String VoiceMailView_move_selected_to_label;
	public static String VoiceMailView_delete_selected_to_label;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops the class from being instantiated, since it only holds static
	 * fields.
	 */
	private Messages() {
	}
}
