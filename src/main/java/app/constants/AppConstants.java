/*
 * Holds the app's shared string values as static fields. These are user-facing text for labels,
 * prompts and messages, identifier strings named as keys, and the file names of ten profile icons.
 * Nothing here computes anything; callers read each field directly through the class name.
 */
package app.constants;

/**
 * Every field is static but not final, so an assignment anywhere in the app changes the value for
 * every later reader. The class holds no instance state.
 */
public class AppConstants {
	

	/**
	 * Text the user sees on buttons, titles and prompts. Changing a value here changes the wording
	 * everywhere that field is read, since this class has no per-language variants.
	 */
	public static String ADD_LABEL = "Add";
	public static String NAME_LABEL = "Name";
	public static String EMAIL_LABEL = "email";
	public static String HIDE_LABEL = "HIDE";

	public static String SHOW_LABEL = "SHOW";
	public static String NEW_PROFILE_LABEL = "New profile";
	public static String SEND_MAIL_LABEL = "Send mail...";
	public static String ENTER_PIN_MESSAGE = "Enter Your PIN";
	public static String UPDATE_PIN_MESSAGE = "Update Your PIN";
	public static String CREATE_PIN_MESSAGE = "Create your new PIN";
	/**
	 * The only message here that spans a full sentence; it is the text shown once PIN entry has
	 * failed too many times.
	 */
	public static String MAX_PIN_ATTEMPTS_MESSAGE = "Maximum number of attempts for wrong pin has been exceeded, try to reset the PIN.";
	public static String ADD_VIDEOS_LABEL = "ADD VIDEOS";
	public static String DELETE_VIDEOS_LABEL = "DELETE VIDEOS";
	public static String NO_VIDEOS_PLAYED_MESSAGE = "No Videos Played Yet";

	
	/**
	 * From here on the strings are mostly identifiers named as keys. NO_VIDEOS_AVAILABLE_MESSAGE
	 * and DASHBOARD_PROFILE_ICON_DESCRIPTION are display text mixed in among them.
	 */
	public static String IS_FIRST_RUN_KEY = "isFirstRun";
	public static String VIDEO_OBJECT_KEY = "VIDEO_OBJECT";
	public static String VIDEO_SUMMARY_OBJ_KEY = "Video_Summary_Obj";
	public static String TIMER_VALUE_KEY = "TIMER_VALUE";
	public static String TIMER_ON_KEY = "TIMER_ON";
	/**
	 * The timer's start button reads this while a timer is running; it is shown, not stored.
	 */
	public static String RESUME_TIMER_LABEL = "RESUME TIMER";
	public static String EMAIL_KEY = "email_key";
	public static String SUMMARY_EXTRA_KEY = "summary_extra";
	public static String PROFILE_NAME_KEY = "profile_name";
	public static String ADD_MODE_KEY = "add";
	/**
	 * Ten icon file names that differ only in the number before .png, running from
	 * profile_icon1.png to profile_icon10.png.
	 */
	public static String PROFILE_ICON1_FILE = "profile_icon1.png";
	public static String PROFILE_ICON2_FILE = "profile_icon2.png";
	public static String PROFILE_ICON3_FILE = "profile_icon3.png";
	public static String PROFILE_ICON4_FILE = "profile_icon4.png";
	public static String PROFILE_ICON5_FILE = "profile_icon5.png";
	public static String PROFILE_ICON6_FILE = "profile_icon6.png";
	public static String PROFILE_ICON7_FILE = "profile_icon7.png";
	public static String PROFILE_ICON8_FILE = "profile_icon8.png";
	public static String PROFILE_ICON9_FILE = "profile_icon9.png";
	public static String PROFILE_ICON10_FILE = "profile_icon10.png";
	public static String ICON_ADD_PROFILE_KEY = "icon_add_profile";
	public static String AGE_KEY = "age";
	public static String ENABLE_PIN_KEY = "enable_pin";
	public static String CHANGE_PIN_KEY = "change_pin";
	public static String SIDE_MENU_SETTINGS_KEY = "side_menu_settings";
	public static String SIDE_MENU_TIMER_KEY = "side_menu_timer";
	public static String FLAG_KEY = "flag";
	public static String FIRST_PROFILE_CREATION_KEY = "first_profile_creation";
	public static String OTHER_PROFILE_CREATION_KEY = "other_profile_creation";
	public static String PROFILE_EDIT_KEY = "profile_edit";
	public static String DELETE_KEY = "delete";
	public static String NO_VIDEOS_AVAILABLE_MESSAGE = "No videos Available";
	public static String DASHBOARD_PROFILE_ICON_DESCRIPTION = "Dash Board Profile Icon";

}
