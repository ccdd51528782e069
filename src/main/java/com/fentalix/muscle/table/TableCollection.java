/*
 * Manages the app's SQLite data. It copies bundled database files from assets or raw resources
 * into the app's databases directory, opens them, and offers query helpers that return cursors or
 * single values. The asynchronous openDatabase() path opens data1.db through openFile, runs
 * DBUpdate, builds the per-table wrapper objects in loadMapAndTable, then re-imports the bundled
 * course rows in loadCourse, which needs the course wrappers to exist already. The public db field
 * is the connection every query shares, and each query first calls checkDB, which reopens through
 * openFile when db is null or closed. Cursors returned by query methods stay open for the caller
 * to close, while single-value helpers close their own.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TableCollection {

	/**
	 * Names both the asset that openDatabase(Context) copies and the file that createAndOpenDbFile
	 * creates in the same directory.
	 */
	private static final String DB_NAME = "data.db";
	/**
	 * Older database file that openFile takes favorites from and then deletes; the current data
	 * lives in data1.db.
	 */
	private static final String MUSCLE_EXERCISE_DB = "exercises_data_new.db";
	private static final String TAG = "TableCollection";
	/**
	 * Shared connection for every query method. It is assigned by openFile, openDatabase(Context)
	 * and checkDB, cleared by closeDataBase, and also written from the background thread started
	 * in openDatabase().
	 */
	public SQLiteDatabase db = null;
	public HelpTable helpTable = null;
	public PushTable pushTable = null;
	public FavoriteTable favoriteTable = null;
	public CircleFavorTable mCircleFavorTable = null;
	public CircleShareTable mCircleShareTable = null;
	public CircleNewTable mCircleNewTable = null;
	public CircleHotTable mCircleHotTable = null;
	public CircleCommentTable mCircleCommentTable = null;
	public ExerciseLogTable mExerciseLogTable = null;
	public NewsNotifyedTable mNewsNotifyedTable = null;
	public PlanSavedTable mPlanSavedTable = null;
	public PlanListTable mPlanListTable = null;
	public PlanTempSaveTable mPlanTempSaveTable = null;
	public CourseItemSavedTable mCourseItemSavedTable = null;
	public CourseListTable mCourseListTable = null;
	public ShowHotShowTable mShowHotShowTable = null;
	public ShowTagDetailTable mShowTagDetailTable = null;

	/**
	 * Read only by openDatabase(Context); it points at the same file createAndOpenDbFile builds
	 * from its own literals.
	 */
	String filePath = "/data/data/com.fentalix.muscle/databases/data.db";
	String pathStr = "/data/data/com.fentalix.muscle/databases";

	private MobiService mService;

	/**
	 * Leaves mService null, so any method that reads resources or builds table wrappers needs the
	 * Context constructor instead.
	 */
	public TableCollection() {
	}

	/**
	 * The cast requires ct to be a MobiService; any other Context throws ClassCastException here.
	 */
	public TableCollection(Context ct) {
		mService = (MobiService) ct;
	}

	/**
	 * Opens data.db, first copying the bundled asset of that name when the file is absent. If
	 * opening the asset or writing the copy throws IOException, it falls back to
	 * createAndOpenDbFile, which returns an empty database or null.
	 */
	public SQLiteDatabase openDatabase(Context context) {
		File databaseFilename = new File(filePath);
		SQLiteDatabase database = null;

		if (databaseFilename.exists()) {
			MyLog.e(TAG, "db exists");
			database = SQLiteDatabase.openOrCreateDatabase(databaseFilename,
					null);
		} else {
			File dir = new File(pathStr);

			// mkdir creates only the last path element, and a false result is just logged. A
			// missing directory then shows up as an IOException from the FileOutputStream, which
			// sends control to the fallback.
			if (dir.mkdir()) {
				MyLog.d(TAG, "success to mkdir");
			} else {
				MyLog.d(TAG, "fail to mkdir");
			}
			try {
				InputStream is = context.getAssets().open(DB_NAME);
				FileOutputStream fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[1024];
				int count = 0;

				// read returns -1 at end of stream, so the loop copies in 1024-byte chunks. For
				// example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
				while ((count = is.read(buffer)) > 0) {

					fos.write(buffer, 0, count);

				}

				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();

				return createAndOpenDbFile();

			}
			// The recursive call finds the freshly copied file, takes the exists branch and opens
			// it.
			database = openDatabase(context);
		}
		return database;

	}

	/**
	 * 创建数据库文件，如果创建成功，使用openOrCreateDatabase打开后返回SQLiteDatabase对象。这里的创建只是把目录和文件预先创建好。
	 * 数据文件没有表结构。
	 * <p>
	 * 如果数据库文件存在，则不会去更改它的版本号。
	 * 如果数据库文件不存在，就会把生成的数据库的文件版本号设置为-1。
	 * <p>
	 * 
	 * @return 如果成功则返回创建好的数据库对象，如果失败，则返回一个null
	 */
	private SQLiteDatabase createAndOpenDbFile() {
		File dirFile = new File("/data/data/com.fentalix.muscle/databases");
		File databaseFile = new File("/data/data/com.fentalix.muscle/databases",
				DB_NAME);
		SQLiteDatabase db = null;

		try {
			boolean blDbFileExist = false;
			if (!dirFile.exists()) {
				if (!dirFile.mkdirs()) {
					throw new IOException("database directory create fails!");
				} else {
					MyLog.d(TAG,
							"Create Directory " + dirFile.getAbsolutePath()
									+ " success!");
				}
			}
			if (!databaseFile.exists()) {
				if (!databaseFile.createNewFile()) {
					throw new IOException("database file create fails!");
				}
				MyLog.d(TAG,
						"Create File " + databaseFile.getAbsolutePath()
								+ " success!");
			} else {
				blDbFileExist = true;
			}
			db = SQLiteDatabase.openOrCreateDatabase(
					databaseFile.getAbsolutePath(), null);
			if (!blDbFileExist) {
				db.setVersion(-1);
			}

		} catch (IOException e) {
			MyLog.e(TAG, "TableCollection - createDbFile(): " + e);
			e.printStackTrace();
			db = null;
		} catch (Throwable t) {
			MyLog.e(TAG, "createDbFile", t);
			db = null;
		}
		return db;
	}

	/**
	 * Builds the main connection on data1.db. It copies raw resource exercises_data_new into that
	 * file when missing. If the older exercises_data_new.db exists, it moves that file's favorite
	 * id/part pairs into the new file and deletes the old one. The version is set to 7 only when
	 * data1.db was copied on this call, so an existing file keeps its stored version. Returns null
	 * when any step throws.
	 */
	private SQLiteDatabase openFile() {
		File dir = new File("/data/data/com.fentalix.muscle/databases");
		File databaseFilename = new File("/data/data/com.fentalix.muscle/databases",
				MUSCLE_EXERCISE_DB);
		File dbFileName = new File("/data/data/com.fentalix.muscle/databases",
				"data1.db");
		SQLiteDatabase database;
		boolean blnewData = false;
		InputStream is = null;
		FileOutputStream fos = null;
		SQLiteDatabase olddb = null;
		Cursor c = null;

		try {
			if (!dir.exists())
				dir.mkdir();// 目录不存在则先建立目录

			// blnewData ends up true when data1.db already existed, meaning nothing was copied
			// this time.
			if (!dbFileName.exists()) {
				// 数据库不存在，从资源导入
				is = mService.getResources().openRawResource(
						R.raw.exercises_data_new);
				fos = new FileOutputStream(dbFileName);
				byte[] buffer = new byte[1024];
				int count = 0;

				while ((count = is.read(buffer)) > 0) {

					fos.write(buffer, 0, count);

				}

				fos.flush();
				fos.close();
				is.close();
			} else {
				blnewData = true;
			}
			if (databaseFilename.exists()) {
				// 旧数据库存在，导入原有的收藏数据
				olddb = SQLiteDatabase.openOrCreateDatabase(
						databaseFilename, null);
				// Both connections are open at once, so rows stream from olddb straight into
				// database.
				database = SQLiteDatabase.openOrCreateDatabase(dbFileName, null);

				String sql = "select * from favorite ";
				// 查询旧数据库中的数据
				c = olddb.rawQuery(sql, null);
				c.moveToFirst();

				// The loop runs getCount times with one moveToNext per pass, so an empty old
				// favorite table inserts nothing.
				for (int i = 0; i < c.getCount(); i++) {

					ContentValues cvs = new ContentValues();
					String id = c.getString(c.getColumnIndex("id"));
					String part = c.getString(c.getColumnIndex("part"));

					// Only id and part are carried over; _id and position are left to the new
					// favorite table's own defaults.
					cvs.put("id", id);
					cvs.put("part", part);

					// 添加数据到新文件
					database.insert("favorite", null, cvs);

					c.moveToNext();

				}

				c.close();
				olddb.close();

				// After the old file is deleted, a later call finds it absent and takes the else
				// branch, so the favorite copy happens once.
				databaseFilename.delete(); // 删除原来数据库

				if (!blnewData) {
					// 如果新数据库不存在则设置最新的数据库版本号
					database.setVersion(7);
				}

				return database;

			} else {
				// 旧数据库不存在，不用导入收藏数据
				// 直接打开新数据库
				database = SQLiteDatabase.openOrCreateDatabase(dbFileName, null);

				if (!blnewData) {
					// 如果新数据库不存在则设置最新的数据库版本号
					database.setVersion(7);
				}
				return database;
			}
		} catch (Exception e) {
			MyLog.e(TAG, "openFile", e);
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
			if (c != null) {
				c.close();
			}
			// On an exception during the migration, these release the cursor and old connection;
			// on success both were already closed.
			if (olddb != null && olddb.isOpen()) {
				olddb.close();
			}
		}
		return null;

	}

	/**
	 * Copies raw resource b into b.db only when that file is missing, then opens it, so an
	 * existing b.db is opened as it is. On failure it prints the message and returns null unless
	 * the open itself had succeeded.
	 */
	public SQLiteDatabase copyCityCodeFile() {
		File dir = new File("/data/data/com.fentalix.muscle/databases");

		File databaseFilename = new File("/data/data/com.fentalix.muscle/databases",
				"b.db");
		SQLiteDatabase database = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {

			if (!dir.exists())
				dir.mkdir();// 目录不存在则先建立目录

			if (!databaseFilename.exists()) {

				is = mService.getResources().openRawResource(
						R.raw.b);
				fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[1024];
				int count = 0;

				while ((count = is.read(buffer)) > 0) {

					fos.write(buffer, 0, count);

				}

				fos.flush();
				fos.close();
				is.close();
			}

			database = SQLiteDatabase
					.openOrCreateDatabase(databaseFilename, null);

		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
		}
		return database;

	}

	/**
	 * Work runs on an AsyncTask, so this returns before db is assigned. Until the background task
	 * finishes, db may still be null.
	 */
	public void openDatabase() {
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {

				File databaseFilename = new File(
						"/data/data/com.fentalix.muscle/databases", "c.db");

				// Removes any leftover c.db before the main database is opened.
				if (databaseFilename.exists()) {
					databaseFilename.delete();
				}

				db = openFile();
				if (db != null) {
					// The order matters here. DBUpdate gets the connection before the wrappers are
					// built, and loadCourse uses mCourseListTable and mCourseItemSavedTable, which
					// loadMapAndTable creates.
					DBUpdate upDb = new DBUpdate(db, mService);
					upDb.onUpdate();

					loadMapAndTable();
					loadCourse();
				}
				return null;
			}

		}.execute("");

	}

	/**
	 * Synchronous variant on data.db. It builds the wrappers but runs neither DBUpdate nor
	 * loadCourse. If this connection is later closed, checkDB reopens data1.db through openFile,
	 * not data.db.
	 */
	public void openDatabaseNew() {
		db = openDatabase(mService);
		if (db != null) {
			loadMapAndTable();
		}
	}

	/**
	 * Setting db to null makes the next query's checkDB reopen through openFile.
	 */
	public void closeDataBase() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Each call replaces every wrapper with a new instance created from mService and hands it the
	 * current db and its table name. This requires db to be set and mService to be non-null.
	 */
	public void loadMapAndTable() {

		mShowHotShowTable = new ShowHotShowTable(mService);
		mShowHotShowTable.loadTable(db, "show_hot_show");

		mShowTagDetailTable = new ShowTagDetailTable(mService);
		mShowTagDetailTable.loadTable(db, "show_tag_detail");

		mCircleNewTable = new CircleNewTable(mService);
		mCircleNewTable.loadTable(db, "circle_new");

		mCircleHotTable = new CircleHotTable(mService);
		mCircleHotTable.loadTable(db, "circle_hot");

		mCircleCommentTable = new CircleCommentTable(mService);
		mCircleCommentTable.loadTable(db, "circle_comment");

		mCourseItemSavedTable = new CourseItemSavedTable(mService);
		mCourseItemSavedTable.loadTable(db, "courseitem_saved");

		mCourseListTable = new CourseListTable(mService);
		mCourseListTable.loadTable(db, "course_list");

		mPlanTempSaveTable = new PlanTempSaveTable(mService);
		mPlanTempSaveTable.loadTable(db, "plan_saved_temp");

		mPlanListTable = new PlanListTable(mService);
		mPlanListTable.loadTable(db, "plan_list");

		mPlanSavedTable = new PlanSavedTable(mService);
		mPlanSavedTable.loadTable(db, "plan_saved");

		mExerciseLogTable = new ExerciseLogTable(mService);
		mExerciseLogTable.loadTable(db, "exercise_log");

		favoriteTable = new FavoriteTable(mService);
		favoriteTable.loadTable(db, "favorite");

		mCircleFavorTable = new CircleFavorTable(mService);
		mCircleFavorTable.loadTable(db, "circle_favor");

		mCircleShareTable = new CircleShareTable(mService);
		mCircleShareTable.loadTable(db, "circle_share");

	}

	/**
	 * Re-imports the bundled course data on its own background task, started after the wrappers
	 * exist. It copies raw resource course into course_temp.db, then reads plan_course rows into
	 * course_list and plan_course_saved rows into courseitem_saved through the wrappers.
	 */
	private void loadCourse() {

		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				// 已经导入过并且课程表的id超过9999时不再导入
				Cursor test = db.rawQuery(
						"select max(_id) as _id from course_list", null);
				test.moveToFirst();
				int maxId = test.getInt(test.getColumnIndex("_id"));
				test.close();
				// Example: with the stored value at 1 and a largest course id of 10012, the import
				// is skipped. With the stored value at 0, or with no course id above 9999, it
				// re-imports even when rows already exist.
				if (mService
						.getSharedPreferences("PrefName", 0)
						.getInt("coure_table", 0) > 0
						&& maxId > 9999) {
					mService.getSharedPreferences("PrefName", 0).edit()
							.putInt("coure_table", 1);
				} else {

					// Both wrappers' delete is called with no selection and no arguments before
					// the raw rows are inserted again.
					mCourseListTable.delete(null, null);
					mCourseItemSavedTable.delete(null, null);

					File dir = new File(
							"/data/data/com.fentalix.muscle/databases");

					File databaseFilename = new File(
							"/data/data/com.fentalix.muscle/databases",
							"course_temp.db");

					InputStream is = null;
					FileOutputStream fos = null;
					try {

						if (!dir.exists())
							dir.mkdir();// 目录不存在则先建立目录

						// Any earlier course_temp.db is removed, so the raw resource is copied
						// into a fresh file.
						if (databaseFilename.exists()) {
							databaseFilename.delete();
						}

						is = mService.getResources()
								.openRawResource(R.raw.course);
						fos = new FileOutputStream(
								databaseFilename);
						byte[] buffer = new byte[1024];
						int count = 0;

						while ((count = is.read(buffer)) > 0) {

							fos.write(buffer, 0, count);

						}

						fos.flush();
						fos.close();
						is.close();

						SQLiteDatabase database = SQLiteDatabase
								.openOrCreateDatabase(databaseFilename, null);

						Cursor c = database.rawQuery(
								"select * from plan_course", null);
						c.moveToFirst();

						for (int i = 0; i < c.getCount(); i++) {
							int _id = StringUtil.parseNull(c.getInt(c
									.getColumnIndex("_id")));
							String name = StringUtil.parseNull(c.getString(c
									.getColumnIndex("name")));

							int zushu = StringUtil.parseNull(c.getInt(c
									.getColumnIndex("zushu")));
							int cishu = StringUtil.parseNull(c.getInt(c
									.getColumnIndex("cishu")));
							int youyang = StringUtil.parseNull(c.getInt(c
									.getColumnIndex("youyang")));
							int nandu = StringUtil.parseNull(c.getInt(c
									.getColumnIndex("nandu")));

							String plan_description = StringUtil
									.parseNull(c.getString(c
											.getColumnIndex("plan_description")));
							// 总数
							int all_num = StringUtil.parseNull(c.getInt(c
									.getColumnIndex("all_num")));

							String param1 = StringUtil.parseNull(c.getString(c
									.getColumnIndex("param1")));
							String param2 = StringUtil.parseNull(c.getString(c
									.getColumnIndex("param2")));

							ContentValues cvs = new ContentValues();

							// The source _id is carried over unchanged, not assigned anew by
							// course_list.
							cvs.put("_id", _id);
							cvs.put("name", name);
							cvs.put("zushu", zushu);
							cvs.put("cishu", cishu);
							cvs.put("nandu", nandu);
							cvs.put("youyang", youyang);
							cvs.put("plan_description", plan_description);
							cvs.put("all_num", all_num);
							cvs.put("param1", param1);
							cvs.put("param2", param2);

							mCourseListTable.insert(cvs);
							c.moveToNext();

						}
						c.close();

						// Second pass: each plan_course_saved row supplies a muscle_id, plan_id
						// and position for courseitem_saved.
						Cursor cs = database.rawQuery(
								"select * from plan_course_saved", null);
						cs.moveToFirst();
						for (int j = 0; j < cs.getCount(); j++) {
							int muscle_id = StringUtil.parseNull(cs.getInt(cs
									.getColumnIndex("muscle_id")));
							int plan_id = StringUtil.parseNull(cs.getInt(cs
									.getColumnIndex("plan_id")));
							int position = StringUtil.parseNull(cs.getInt(cs
									.getColumnIndex("position")));

							ContentValues res = new ContentValues();
							res.put("muscle_id", muscle_id);
							res.put("plan_id", plan_id);
							res.put("position", position);
							mCourseItemSavedTable.insert(res);

							cs.moveToNext();
						}
						cs.close();

						// If an exception occurs before this point, the finally block closes only
						// the streams. The leftover course_temp.db is then deleted at the start of
						// the next import.
						database.close();
						databaseFilename.delete();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeQuietly(fos);
						closeQuietly(is);
					}
				}

				return null;
			}

		}.execute("");

	}

	/**
	 * Reopens through openFile, meaning data1.db, whichever file was open before. It assigns only
	 * db and does not rebuild the table wrappers.
	 */
	private void checkDB() {

		if (db == null || !db.isOpen()) {
			MyLog.d(TAG, "openDatabase in checkDB");
			db = openFile();
		}
	}

	/**
	 * Wraps the value in single quotes so it can be placed inside SQL text.
	 */
	private String addQuote(String str) {
		return "'" + str + "'";
	}

	/**
	 * A null argument is ignored, and an IOException from close is printed, not thrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins each favorite to its exercise by matching muscles.num to favorite.id and the part
	 * columns, newest position first. A favorite with no matching muscles row is left out of the
	 * result.
	 */
	public Cursor getFavoriteList() {
		checkDB();
		String sql = "select muscles._id as muscle_id,"
				+ "favorite.position," + "favorite._id as _id,"
				+ "favorite.id as id,"
				+ "favorite.part as part,"
				+ "muscles.muscles as muscles,"
				+ "muscles.name as name," + "muscles.pcode as pcode "
				+ "from favorite,muscles where muscles.num=favorite.id and "
				+ "muscles.part=favorite.part order by position desc";
		return db.rawQuery(sql, null);
	}

	/**
	 * Same join and order as getFavoriteList, but it also returns the code, ready, procedure and
	 * tips text for detail views.
	 */
	public Cursor getFavoriteDetailList() {
		checkDB();
		String sql = "select " + "favorite._id as _id,"
				+ "favorite.id as id,"
				+ "favorite.part as part,"
				+ "muscles.muscles as muscles,"
				+ "muscles.name as name," + "muscles.pcode as pcode,"
				+ "muscles.code as code," + "muscles.ready as ready,"
				+ "muscles.procedure as procedure," + "muscles.tips as tips "
				+ "from favorite,muscles where muscles.num=favorite.id and "
				+ "muscles.part=favorite.part order by position desc";
		return db.rawQuery(sql, null);
	}

	/**
	 * Bound arguments select the favorite rows for one part/id pair; an empty cursor means the
	 * exercise is not a favorite.
	 */
	public Cursor getFavoriteItem(String part, String id) {
		checkDB();
		String sql = "select * from favorite where part=? and id=?";
		return db.rawQuery(sql, new String[] { part, id });
	}

	public Cursor getHelps() {
		checkDB();
		return db.rawQuery("select * from help", null);
	}

	public Cursor getMessage() {
		checkDB();
		return db.rawQuery("select * from push order by time DESC", null);
	}

	/**
	 * Parts "9" and "2" are merged with UNION, which has no ORDER BY and drops duplicate rows.
	 * Every other part is filtered and sorted by num cast to an integer. For example, num values
	 * "10" and "2" come back as 2, 10, not in text order.
	 */
	public Cursor getMuscle(String tableName) {
		checkDB();
		String sql;
		String[] args = null;
		if (tableName.equals("9") || tableName.equals("2")) {
			sql = "select * from muscles where part='9' UNION select * from muscles where part='2'";
		} else {
			sql = "select * from muscles where part=?"
					+ " order by cast(num as int) asc";
			args = new String[] { tableName };
		}
		Cursor cur = db.rawQuery(sql, args);
		return cur;
	}

	/**
	 * lid is an int concatenated into the SQL; the cursor holds at most the rows whose _id equals
	 * it.
	 */
	public Cursor getMuscleItem(int lid) {
		checkDB();
		String sql = "select * from muscles where _id=" + lid;
		Cursor cur = db.rawQuery(sql, null);
		return cur;
	}

	/**
	 * The num/part pair must exist; on an empty cursor, moveToFirst fails and getInt throws.
	 */
	public int getMuscleId(String num, String part) {
		checkDB();
		String sql = "select _id from muscles where num=? and part=?";
		Cursor cur = db.rawQuery(sql, new String[] { num, part });
		cur.moveToFirst();
		int id = cur.getInt(cur.getColumnIndex("_id"));
		cur.close();
		return id;
	}

	/**
	 * Substring match on either column. For example, catname "arm" becomes "%arm%", and any % or _
	 * inside catname also acts as a wildcard.
	 */
	public Cursor getSearchList(String catname) {
		checkDB();
		String sql = "select * from muscles where muscles like ? or name like ?";
		String pattern = "%" + catname + "%";

		return db.rawQuery(sql, new String[] { pattern, pattern });
	}

	public Cursor getMuscles() {
		checkDB();
		String sql = "select pcode from muscles ";
		return db.rawQuery(sql, null);
	}

	/**
	 * String.valueOf turns a null url into the text "null", so a null argument searches for that
	 * literal. The result is true for one or more matching rows.
	 */
	public boolean getCircleFavorItem(String url) {
		checkDB();
		String sql = " select _id from circle_favor where url=?";
		Cursor cs = db.rawQuery(sql, new String[] { String.valueOf(url) });
		int count = cs.getCount();
		cs.close();
		return (count > 0);
	}

	public Cursor getAllCircleNew() {
		checkDB();
		// datetime() normalizes post_timestamp before sorting. Values SQLite cannot parse become
		// NULL and sort last in descending order.
		String sql = "select * from circle_new order by datetime(post_timestamp) desc";
		return db.rawQuery(sql, null);
	}

	public Cursor getAllCircleHot() {
		checkDB();
		String sql = "select * from circle_hot order by post_view_counts desc";
		return db.rawQuery(sql, null);
	}

	public Cursor getAllCircleComment() {
		checkDB();
		String sql = "select * from circle_comment";
		return db.rawQuery(sql, null);
	}

	public Cursor getAllFavoredCircle() {
		checkDB();
		String sql = "select * from circle_favor order by unixtime desc";
		return db.rawQuery(sql, null);
	}

	public Cursor getAllSharedCircle() {
		checkDB();
		String sql = "select * from circle_share order by unixtime desc";
		return db.rawQuery(sql, null);
	}

	/**
	 * The position argument is matched against the equipment column.
	 */
	public Cursor getCertainEquipmentMuscle(String position) {
		checkDB();
		String sql = "select * from muscles where equipment=?";

		return db.rawQuery(sql, new String[] { position });
	}

	/**
	 * Like getMuscleId, this needs an existing num/part pair, because the first row is read
	 * without checking the count.
	 */
	public String getCertainEquip(String num, String part) {
		checkDB();
		String sql = "select equipment from muscles where num=? and part=?";
		Cursor c = db.rawQuery(sql, new String[] { num, part });
		c.moveToFirst();
		String equip = c.getString(c.getColumnIndex("equipment"));
		c.close();
		return equip;
	}

	/*
	 * 获取收藏ID的最大值
	 */
	public int getMaxID() {
		// Reads the single aggregate row of the largest favorite _id; the count check returns 0
		// when the cursor holds no row.
		checkDB();
		String sql = "select max(_id) as id from favorite";
		Cursor c = db.rawQuery(sql, null);
		if (c.getCount() == 0) {
			c.close();
			return 0;
		}
		// 如果为表格空，则返回0
		c.moveToFirst();
		int i = c.getInt(c.getColumnIndex("id"));
		c.close();
		return i;

	}

	/*
	 * 获取重新选择页面的数据
	 */
	public Cursor getChoiseList(String sqlString) {
		// The caller's SQL text runs unchanged with no bound arguments.
		checkDB();

		return db.rawQuery(sqlString, null);
	}

	/**
	 * Lists the temporary plan's items in position order, each joined to its exercise by
	 * muscle_id.
	 */
	public Cursor getChoiseList() {
		checkDB();
		String sqlString = "select "
				+ "plan_saved_temp.position as position,"
				+ "plan_saved_temp._id as _id,"
				+ "plan_saved_temp.plan_id as plan_id,"
				+ "plan_saved_temp.muscle_id as muscle_id,"
				+ "muscles.pcode as pcode,"
				+ "muscles.code as code,"
				+ "muscles.name as name,"
				+ "muscles.muscles as muscles,"
				+ "muscles.part as part,"
				+ "muscles.ready as ready,"
				+ "muscles.procedure as procedure,"
				+ "muscles.tips as tips,"
				+ "muscles.num as num from plan_saved_temp,muscles "
				+ "where plan_saved_temp.muscle_id=muscles._id "
				+ "order by plan_saved_temp.position";
		return db.rawQuery(sqlString, null);
	}

	/*
	 * 获取某个月的锻炼日记,返回一个集合，其中包含有多少天的日记，day按照顺序排好序
	 */
	public Cursor getCertainMonthExercise(int year, int month) {
		// GROUP BY day returns one row per distinct day. For example, logs on days 3, 3 and 15
		// give rows 3 and 15.
		checkDB();
		String sql = "select day from exercise_log where year=" + year
				+ " and month=" + month + " group by day order by day asc";
		return db.rawQuery(sql, null);
	}

	/*
	 * 由时间的int来获取id
	 */
	public int getPlanIDWithUnixtime(long t) {
		// Needs an exact unixtime match. It returns 0 when no plan matches, and the first row's
		// _id when several do.
		checkDB();
		String sql = "select _id from plan_list where unixtime=" + t;
		Cursor cur = db.rawQuery(sql, null);
		if (cur.getCount() == 0) {
			cur.close();
			return 0;
		}

		cur.moveToFirst();
		int id = cur.getInt(cur.getColumnIndex("_id"));
		cur.close();
		return id;
	}

	/*
	 * 获取所有的Plan
	 */
	public Cursor getPlanList() {
		// Lists only ids below 10000. The day-log queries below send plan_id values above 9999 to
		// course_list.
		checkDB();
		String sql = "select * from plan_list where _id<10000 order by position desc";
		return db.rawQuery(sql, null);
	}

	/*
	 * 获取某个plan里所有按照position排好序的movements
	 */
	public Cursor getCertainOnePlan(int plan_id) {
		// plan_id is concatenated as an int, and rows come back in position order joined to their
		// exercises.
		checkDB();
		String sql = "select " + "plan_saved.position as position,"
				+ "plan_saved._id as _id,"
				+ "plan_saved.plan_id as plan_id,"
				+ "plan_saved.muscle_id as muscle_id,"
				+ "muscles.pcode as pcode,"
				+ "muscles.code as code,"
				+ "muscles.name as name,"
				+ "muscles.muscles as muscles,"
				+ "muscles.part as part,"
				+ "muscles.ready as ready,"
				+ "muscles.procedure as procedure,"
				+ "muscles.tips as tips,"
				+ "muscles.num as num from plan_saved,muscles "
				+ "where plan_saved.plan_id=" + plan_id
				+ " and plan_saved.muscle_id=muscles._id order by "
				+ "plan_saved.position";
		return db.rawQuery(sql, null);
	}

	/*
	 * 获取某个plan的属性
	 */
	public Cursor getOnePlanAttr(int plan_id) {
		// Returns the plan_list row whose _id equals plan_id, or an empty cursor.
		checkDB();
		String sql = "select * from plan_list where _id=" + plan_id;
		return db.rawQuery(sql, null);
	}

	/*
	 * 获取计划ID的最大值
	 */
	public int getPlanListMaxID() {
		// Same single-row max read as getMaxID, applied to plan_list.
		checkDB();
		String sql = "select max(_id) as id from plan_list";
		Cursor c = db.rawQuery(sql, null);
		if (c.getCount() == 0) {
			c.close();
			return 0;
		}
		// 如果为表格空，则返回0
		c.moveToFirst();
		int i = c.getInt(c.getColumnIndex("id"));
		c.close();
		return i;

	}

	/*
	 * 获取某个月某一天完成了多少次
	 */
	public int getExerciseCishu(int yaer, int month, int day, int plan_id) {
		// Returns complete_cishu from the first matching log row, or 0 when that plan has no entry
		// on that date.
		checkDB();
		String sql = "select * from exercise_log where year=" + yaer
				+ " and month=" + month + " and day=" + day + " "
				+ "and plan_id=" + plan_id;
		Cursor c = db.rawQuery(sql, null);
		if (c.getCount() == 0) {
			c.close();
			return 0;
		}
		c.moveToFirst();
		int i = c.getInt(c.getColumnIndex("complete_cishu"));
		c.close();
		return i;

	}

	/** 获取某一天的日记 */
	public Cursor getCertainDayExerciseLog(int yaer, int month, int day) {
		// Only plan_id values below 10000 join to plan_list. For example, plan_id 42 appears here,
		// while 10003 appears only in getCertainDayCourseExerciseLog.
		checkDB();
		String sql = "select "
				+ "exercise_log.complete_cishu as complete_cishu,"
				+ "exercise_log._id as _id,"
				+ "exercise_log.plan_id as plan_id,"
				+ "plan_list.unixtime as unixtime,"
				+ "plan_list.name as name,"
				+ "plan_list.plan_description as plan_description,"
				+ "plan_list.all_num as all_num "
				+ "from exercise_log,plan_list where year="
				+ yaer
				+ " and month="
				+ month
				+ " and day="
				+ day
				+ " and exercise_log.plan_id=plan_list._id and "
				+ "exercise_log.plan_id<10000";
		return db.rawQuery(sql, null);
	}

	/** 获取某一天的课程日记 */
	public Cursor getCertainDayCourseExerciseLog(int yaer, int month, int day) {
		// Counterpart of getCertainDayExerciseLog: plan_id values above 9999 join to course_list
		// and also return the zushu, cishu and youyang columns.
		checkDB();
		String sql = "select "
				+ "exercise_log.complete_cishu as complete_cishu,"
				+ "exercise_log._id as _id,"
				+ "exercise_log.plan_id as plan_id,"
				+ "course_list.name as name,"
				+ "course_list.plan_description as plan_description,"
				+ "course_list.all_num as all_num,"
				+ "course_list.zushu as zushu,"
				+ "course_list.cishu as cishu,"
				+ "course_list.youyang as youyang "
				+ "from exercise_log,course_list where year="
				+ yaer
				+ " and month="
				+ month
				+ " and day="
				+ day
				+ " and exercise_log.plan_id=course_list._id and "
				+ "exercise_log.plan_id>9999";
		return db.rawQuery(sql, null);
	}

	/*
	 * 根据param获取所有的课程
	 */
	public Cursor getCourse(String param1) {
		// Bound param1 selects the courses, ordered by ascending _id.
		checkDB();
		String sql = "select * from course_list where param1=?"
				+ " order by _id asc";
		return db.rawQuery(sql, new String[] { param1 });
	}

	/*
	 * 获取某个课程里所有按照position排好序的movements
	 */
	public Cursor getCertainCourse(int plan_id) {
		// Same shape as getCertainOnePlan, but it reads courseitem_saved, the table that
		// loadCourse fills.
		checkDB();
		String sql = "select " + "courseitem_saved.position as position,"
				+ "courseitem_saved._id as _id,"
				+ "courseitem_saved.plan_id as plan_id,"
				+ "courseitem_saved.muscle_id as muscle_id,"
				+ "muscles.pcode as pcode,"
				+ "muscles.code as code,"
				+ "muscles.name as name,"
				+ "muscles.muscles as muscles,"
				+ "muscles.part as part,"
				+ "muscles.ready as ready,"
				+ "muscles.procedure as procedure,"
				+ "muscles.tips as tips,"
				+ "muscles.num as num from courseitem_saved,muscles "
				+ "where courseitem_saved.plan_id=" + plan_id
				+ " and courseitem_saved.muscle_id=muscles._id order by "
				+ "courseitem_saved.position";
		return db.rawQuery(sql, null);
	}

	/*
	 * 获取课程的属性
	 */
	public Cursor getOnCourseAttr(int plan_id) {
		// Returns the course_list row whose _id equals plan_id, or an empty cursor.
		checkDB();
		String sql = "select * from course_list where _id=" + plan_id;
		return db.rawQuery(sql, null);
	}

	/*
	 * 获取show_hot_show表的全部数据
	 */
	public Cursor getShowHotShow() {
		checkDB();
		String sql = "select * from show_hot_show";
		return db.rawQuery(sql, null);
	}
	/*
	 * 获取标签列表
	 */
	public Cursor getShowTag(){
		checkDB();
		String sql = "select * from show_tag_detail";
		return db.rawQuery(sql, null);
	}

}
