/*
 * Gathers final string keys and int codes shared across the app. Each string only names an entry,
 * and nothing here reads or writes storage. Some different constants share a value, so they
 * address the same entry wherever both are used.
 */
package com.fentalix.muscle.utils;

public class Key {
	public static final String PREF_NAME = "PrefName";

	public static final String AT_AID = "at_aid";

	public static final String CALLED_FROM_ABOUT = "CalledFromAbout";

	public static final String IS_FIRST_LOGIN = "IsFirstLogin";
	public static final String IS_RUN_LOGIN = "is_run_login";
	/**
	 * The stored value is is_first_readjson, which is spelled differently from the field name.
	 */
	public static final String IS_FIRST_READJSPN = "is_first_readjson";
	public static final String JSON_STRING_RESULT = "JsonStringResult";
	public static final String IS_USER_CODE = "is_user_code";
	public static final String ACTION_TYPE = "ActionType";
	public static final String USER_PASSWORD = "user_password";
	public static final String CATEGORY = "category";
	public static final String CATEGORY_NAME = "category_name";
	/**
	 * ID and NAME hold the bare values id and name, so any other key with those values reaches the
	 * same entry.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String PORTRAIT = "portrait";
	
	public static final String SCAN = "scan";
	public static final String FAVOR = "favor";
	public static final String VIEW = "view";
	public static final String ANDPACKAGE = "andpackage";
	public static final String DOWNLOAD = "download";
	public static final String File_SRC = "file_src";
	
	public static final String GAME_NAME = "game_name";
	public static final String GAME_URL = "game_url";
	
	/**
	 * The value is muscle_talename, so retyping the field name as a string would miss the entry.
	 */
	public static final String MUSCLE_TABLENAME = "muscle_talename";
	public static final String MUSCLE_NAME = "muscle_name";
	public static final String TITLE = "title";
	public static final String THUMB = "thumb";
	public static final String MUSCLE_CODE = "muscle_code";
	public static final String MUSCLE_LID = "muscle_lid";
	
	public static final String CONTENTS = "contents";
	public static final String MUSCLE_READY = "muscle_ready";
	public static final String MUSCLE_EQUIPMENT = "muscle_equipment";
	public static final String MUSCLE_PROCEDURE = "muscle_procedure";
	public static final String MUSCLE_TIPS = "muscle_tips";
	
	
	public static final String VIEW_TITLE = "view_title";
	public static final String IDENTIFY_NUMBER = "identify_number";

	public static final String SKIN_PATH = "skin_path";
	public static final String SKIN_POSITION = "skin_position";
	
	public static final String MUSIC_PATH = "music_path";
	public static final String MUSIC_POSITION = "music_position";
	
	public static final String PROPERTIES_PATH = "properties_path";
	public static final String EQUIPMENT_POSITION = "equipment_position";
	
	public static final String VIDEO_NUM = "video_num";
	public static final String LEARN_NUM = "learn_num";
	
	public static final String LEARN_CATEGORY = "learn_category";

	public static final String VIDEO_NAME = "video_name";
	
	/**
	 * TIME holds time, the same value as PUSH_MESSAGE_TIME, so in one Bundle or preference store
	 * the two read and write a single entry.
	 */
	public static final String TIME = "time";
	public static final String TIXING_TIME = "tixing_time";
	
	public static final String VIDEO_TEXT = "video_text";

	public static final String YOUKU_ID = "youku_id";

	public static final String ANDROID_ID = "android_id";
	public static final String VERSION_CODE = "version_code";
	
	public static final String PHONE_NUMBER = "phone_number";

	public static final String GIF_TEXT = "gif_text";

	public static final String GIF_URL = "gif_url";
	public static final String VIDEO_URL = "video_url";
	public static final String VIDEO_DURATION = "video_duration";

	public static final String LOG_TYPE = "log_type";
	/**
	 * LOG_TYPE codes 1 to 3 are distinct, so a further kind needs a number outside them.
	 */
	public static final int VIEW_VIDEO_LOG = 1;
	public static final int FAVOR_VIDEO_LOG = 2;
	public static final int SHARE_VIDEO_LOG = 3;
	
	public static final String SCAN_OVER_LINK = "scan_over_link";
	
	public static final String TRICK_CONTENT = "trick_content";

	public static final String TARGET_ID = "target_id";
	/**
	 * The MEMBERS_TYPE codes 1 to 4 reuse the same small numbers as the LOG_TYPE codes, so a value
	 * alone can't show which set it came from.
	 */
	public static final int MEMBERS_TYPE_PERIPHERY = 1;
	public static final int MEMBERS_TYPE_POI_CHECKIN = 2;
	public static final int MEMBERS_TYPE_POI = 3;
	public static final int MEMBERS_TYPE_TOPIC = 4;

	public static final String TARGET_URL = "target_url";

	/**
	 * TRAVELER_MOBI_ID is an int value, while USER_MOBI_ID is the string key mobi_id; the first is
	 * a value and the second a name.
	 */
	public static final int TRAVELER_MOBI_ID = 5000000;
	public static final String USER_MOBI_ID = "mobi_id";
	public static final String USER_PORTRAIT_URL = "user_portrait_url";
	
	/**
	 * Same value as TIME.
	 */
	public static final String PUSH_MESSAGE_TIME = "time";

	/**
	 * The fields are spelled TOKAN, but the stored values are club_token and user_token.
	 */
	public static final String CLUB_TOKAN = "club_token";

	public static final String USER_TOKAN = "user_token";
	public static final String USER_UPLOAD_USERINFO_STATUS = "user_upload_userinfo_status";
	public static final String ERROR = "error";

	public static final String PRE_TEMP_BMP_URI = "temp_bitmap_uri";

	public static final String CIRCLE_COMMENT_JSON_STRING = "circle_comment_json_string";
	public static final String CIRCLE_HOT_JSON_STRING = "circle_hot_json_string";
	public static final String CIRCLE_NEW_JSON_STRING = "circle_new_json_string";
	public static final String CIRCLE_LEVEL = "circle_level";
	public static final String CIRCLE_ITEM_THUMB_URL = "circle_item_thumb_url";
	public static final String CIRCLE_ITEM_TITLE = "circle_item_title";
	public static final String CIRCLE_ITEM_URL = "circle_item_url";
	public static final String CIRCLE_ITEM_SHARE_THUMB_URL = "circle_item_share_thumb_url";
	/**
	 * These three ints are counts, not keys. CIRCLE_LIST_COUNT and CIRCLE_ITEM_COMMENT are both 10
	 * but are separate constants, so changing one leaves the other.
	 */
	public static final int CIRCLE_LIST_COUNT = 10;
	public static final int CIRCLE_LIST_FIRST = 3;
	public static final int CIRCLE_ITEM_COMMENT = 10;

	/**
	 * The filter key stores memcache_tag, which is worded differently from its field name.
	 */
	public static final String CONF_MEMCACHE_FILTER = "memcache_tag";
	public static final String CONF_MEMCACHE_CROP = "memcache_crop";

	/**
	 * The value keeps the field name's spelling in lower case.
	 */
	public static final String PICTRUE_PERSINAL = "pictrue_persinal";
}
