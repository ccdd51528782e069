/*
 * Holds the app's fixed database and file paths together with the table and column names. The
 * table names match the names written into the CREATE statements of the table classes and into
 * DBUpdate's SQL, so changing one value without the other separates them. Every path is absolute
 * under the package's data directory, except PATH_IMAGE.
 */
package com.fentalix.muscle.table;

import java.io.File;

/**<br/>
 * the database mainfest table<br/>
 */
public class DBConst {

	// database path
	public static final String PATH_DB_DIR = "/data/data/com.fentalix.muscle/databases";
	/**
	 * data.db lies inside PATH_DB_DIR. DBUpdate also writes its temporary db_temp.db into that
	 * directory.
	 */
	public static final String PATH_DB_FILE = "/data/data/com.fentalix.muscle/databases/data.db";
	public static final String PACKAGE_NAME = "com.fentalix.muscle";
	public static final String PATH_FILE_DIR = "/data/data/com.fentalix.muscle/files";
	public static final String PATH_APK_FILE = "/data/app/com.fentalix.muscle.apk";

	public static final String APP_NAME = "mobicustom";
	/**
	 * On Android the separator is "/", so this gives the relative path "mobicustom/mobicustom
	 * image", a folder of the same name nested in mobicustom.
	 */
	public static final String PATH_IMAGE = APP_NAME + File.separator
			+ APP_NAME + " image";

	// tables
	public static final String TABLE_HELP = "help";
	/**
	 * These values must equal the fixed names in the CREATE statements. For example, DBUpdate step
	 * 4 loads FavoriteTable under TABLE_FAVORITE, and its CREATE always builds "favorite".
	 */
	public static final String TABLE_FAVORITE = "favorite";
	public static final String TABLE_PUSH = "push";
	public static final String TABLE_VIDEO = "video";
	public static final String TABLE_NEWS_NPTIFYED = "news_notifyed";
	public static final String TABLE_EXERCISE_LOG = "exercise_log";
	public static final String TABLE_COURSE_LIST = "course_list";
	public static final String TABLE_COURSEITEM_SAVED = "courseitem_saved";
	public static final String TABLE_PLAN_LIST = "plan_list";
	public static final String TABLE_PLAN_SAVED = "plan_saved";
	public static final String TABLE_SHOW_HOT_SHOW = "show_hot_show";
	public static final String TABLE_SHOW_TAG_DETAIL = "show_tag_detail";

	/**
	 * DBUpdate's step 7 drops the tables named by TABLE_CIRCLE_COMMENT, TABLE_CIRCLE_NEW and
	 * TABLE_CIRCLE_HOT.
	 */
	public static final String TABLE_CIRCLE_NEW = "circle_new";
	public static final String TABLE_CIRCLE_HOT = "circle_hot";
	public static final String TABLE_CIRCLE_SHARE = "circle_share";
	public static final String TABLE_CIRCLE_FAVOR = "circle_favor";
	public static final String TABLE_CIRCLE_COMMENT = "circle_comment";

	/**
	 * Every table created in this package declares _id as its integer primary key.
	 */
	public static final String COLUMN_LOCAL_ID = "_id";
	public static final String COLUMN_GIF_URL = "gif_url";
	public static final String COLUMN_GIF_TEXT = "gif_text";
	public static final String COLUMN_VIDEO_URL = "video_url";
	public static final String COLUMN_VIDEO_NAME = "video_name";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_VIDEO_TEXT = "video_text";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_THUMB = "thumb";
	public static final String COLUMN_ERROR = "gif_error";
	/**
	 * COLUMN_PUSH_TIME has the same value as COLUMN_TIME, so on one table both names refer to the
	 * same column.
	 */
	public static final String COLUMN_PUSH_TIME = "time";
	public static final String COLUMN_SCAN = "scan";
	public static final String COLUMN_FAVOR = "favor";
	public static final String COLUMN_ANDPACKAGE = "andpackage";
	public static final String COLUMN_UPDATE_COUNT = "update_count";
}
