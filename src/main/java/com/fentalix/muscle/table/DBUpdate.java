/*
 * Moves the app's SQLite database up to version 7 in steps, each guarded by the version read once
 * when onUpdate starts. Step 4 rebuilds favorite with one added column. Steps 5 and 6 copy
 * exercise rows from a bundled raw database file into muscles, and step 7 drops three circle
 * tables. The caller supplies the open database and a MobiService, which serves as the Context for
 * table objects and as the source of the raw resource.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentalix.muscle.R;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**<br/>
 * database update<br/>
 * 数据库更新<br/>
 */
public class DBUpdate {
	SQLiteDatabase db;
	FavoriteTable mFavoriteTable;

	ExerciseLogTable mExerciseLogTable;

	MobiService mService;

	/**
	 * Target version, stored by step 7; it equals the highest step number in onUpdate.
	 */
	int new_dbversion = 7;

	/**
	 * mService is the Context for FavoriteTable and ExerciseLogTable and the source of the raw
	 * resource, so it must be set whenever step 4 or step 5 runs.
	 */
	public DBUpdate(SQLiteDatabase db, MobiService mService) {
		mFavoriteTable = null;
		mExerciseLogTable = null;
		this.db = db;
		this.mService = mService;
	}

	public void onUpdate() {
		// Every later block tests this starting value. A database at version 3 runs steps 4, 5, 6
		// and 7 in one call, one at 5 runs only 6 and 7, and one at 7 or above runs none.
		int oldVersion = db.getVersion();
		// Steps 5 and 6 store the version after they complete, so a failed copy is retried on a
		// later call. Steps 4 and 7 store it first, so a step that throws is not retried.
		if (oldVersion < 4) {
			db.setVersion(4);
			// 标号重新命名
			String sql = "ALTER TABLE favorite RENAME TO favorite_temp";
			// Renaming first frees the name favorite, so loadTable below creates a fresh table
			// instead of keeping the old one through IF NOT EXISTS.
			db.execSQL(sql);
			mFavoriteTable = new FavoriteTable(mService);
			mFavoriteTable.loadTable(db, DBConst.TABLE_FAVORITE);

			// 复制收藏内容
			String insertSql = "INSERT INTO favorite SELECT *,_id FROM favorite_temp";

			// SELECT *,_id yields every old column plus _id again at the end. The INSERT has no
			// column list, so the old table must have exactly three columns to fill the new four.
			// For example, old row (5, x, arm) becomes (5, x, arm, 5), with _id copied into
			// position.
			db.execSQL(insertSql);

			// 删除旧表
			String droptableSql = "DROP TABLE if exists favorite_temp";
			db.execSQL(droptableSql);

		}

		if (oldVersion < 5) {

			// Dropping and recreating exercise_log throws away all of its rows.
			String sql = "DROP TABLE IF EXISTS " + DBConst.TABLE_EXERCISE_LOG;
			db.execSQL(sql);
			mExerciseLogTable = new ExerciseLogTable(mService);
			mExerciseLogTable.loadTable(db, DBConst.TABLE_EXERCISE_LOG);

			// muscles is emptied before the copy starts, so the inserts below refill it only from
			// the bundled data.
			db.execSQL("DELETE FROM muscles");

			File dir = new File(DBConst.PATH_DB_DIR);
			File dbFileName = new File(DBConst.PATH_DB_DIR, "db_temp.db");

			try {
				if (!dir.exists())
					dir.mkdir();

				// The raw resource is written out to a file because openOrCreateDatabase opens a
				// database by path, not from a stream.
				InputStream is = mService.getResources().openRawResource(
						R.raw.exercises_data_new);
				FileOutputStream fos = new FileOutputStream(dbFileName);
				// The copy moves 1024 bytes at a time. read returns -1 at end of stream, and that
				// ends the loop.
				byte[] buffer = new byte[1024];
				int count = 0;
				// 开始复制dbFileName
				while ((count = is.read(buffer)) > 0)
					fos.write(buffer, 0, count);
				fos.flush();
				fos.close();
				is.close();
				// 新的数据库
				SQLiteDatabase tdb = SQLiteDatabase.openOrCreateDatabase(
						dbFileName, null);
				// The loop runs getCount times after moveToFirst, so an empty muscles table in the
				// bundled file inserts nothing.
				Cursor c = tdb.rawQuery("select * from muscles", null);
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {

					ContentValues cvs = new ContentValues();

					// _id is kept from the bundled row so that local rows carry the same ids,
					// which step 6 matches on.
					int _id = StringUtil.parseNull(

					Integer.valueOf(c.getInt(c.getColumnIndex("_id"))));

					String num = StringUtil.parseNull(c.getString(c.getColumnIndex("num")));

					String part = StringUtil.parseNull(c.getString(c.getColumnIndex("part")));

					String equipment = StringUtil.parseNull(c.getString(c.getColumnIndex("equipment")));

					String muscles = StringUtil.parseNull(c.getString(c.getColumnIndex("muscles")));

					String name = StringUtil.parseNull(c.getString(c.getColumnIndex("name")));

					String code = StringUtil.parseNull(c.getString(c.getColumnIndex("code")));

					String pcode = StringUtil.parseNull(c.getString(c.getColumnIndex("pcode")));

					String ready = StringUtil.parseNull(c.getString(c.getColumnIndex("ready")));

					String procedure = StringUtil.parseNull(

					c.getString(c.getColumnIndex("procedure")));

					String tips = StringUtil.parseNull(c.getString(c.getColumnIndex("tips")));

					cvs.put("_id", _id);
					cvs.put("num", num);
					cvs.put("part", part);
					cvs.put("equipment", equipment);
					cvs.put("muscles", muscles);
					cvs.put("name", name);
					cvs.put("code", code);
					cvs.put("pcode", pcode);
					cvs.put("ready", ready);
					cvs.put("procedure", procedure);
					cvs.put("tips", tips);

					// SQLiteDatabase.insert returns -1 on failure instead of throwing, so a row
					// that fails is skipped and never reaches the catch.
					db.insert("muscles", null, cvs);

					c.moveToNext();

				}
				c.close();
				tdb.close();

				// The temporary file is deleted only after the cursor and the second database are
				// both closed.
				dbFileName.delete();

			} catch (Exception e) {
				// Any exception returns before setVersion(5), so steps 6 and 7 are also skipped in
				// this call.
				System.out.println(e.getMessage());
				return;

			}
			db.setVersion(5);

		}

		// This copies the bundled file again but rewrites only ready, procedure and tips on rows
		// already in muscles. Bundled row 12 updates local row 12, and if there is no local row 12
		// nothing is added.
		if (oldVersion < 6) {

			File dir = new File(DBConst.PATH_DB_DIR);
			File dbFileName = new File(DBConst.PATH_DB_DIR, "db_temp.db");

			try {
				if (!dir.exists())
					dir.mkdir();

				InputStream is = mService.getResources().openRawResource(

				R.raw.exercises_data_new);
				FileOutputStream fos = new FileOutputStream(dbFileName);
				byte[] buffer = new byte[1024];
				int count = 0;
				// 开始复制dbFileName
				while ((count = is.read(buffer)) > 0)

					fos.write(buffer, 0, count);
				fos.flush();
				fos.close();
				is.close();
				// 新的数据库
				SQLiteDatabase tdb = SQLiteDatabase.openOrCreateDatabase(dbFileName, null);
				Cursor c = tdb.rawQuery("select * from muscles", null);
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {

					ContentValues cvs = new ContentValues();

					int _id = StringUtil.parseNull(

					Integer.valueOf(c.getInt(c.getColumnIndex("_id"))));

					String ready = StringUtil.parseNull(c.getString(c.getColumnIndex("ready")));

					String procedure = StringUtil.parseNull(

					c.getString(c.getColumnIndex("procedure")));

					String tips = StringUtil.parseNull(

					c.getString(c.getColumnIndex("tips")));

					cvs.put("_id", _id);

					cvs.put("ready", ready);
					cvs.put("procedure", procedure);
					cvs.put("tips", tips);

					// _id is also in cvs, so the matched row's _id is set to the value it already
					// has.
					db.update("muscles", cvs, "_id=?", new String[] { String.valueOf(_id) });

					c.moveToNext();

				}
				c.close();
				tdb.close();

				dbFileName.delete();

			} catch (Exception e) {
				// As in step 5, a failure returns before setVersion(6), and step 7 is skipped.
				e.printStackTrace();
				return;

			}
			db.setVersion(6);
		}

		if (oldVersion < 7) {
			db.setVersion(new_dbversion);
			// Without IF EXISTS, execSQL throws when a table is absent, and the drops after it in
			// this block do not run. Each circle table's loadTable can create its table again with
			// the columns shown there.
			db.execSQL("drop table " + DBConst.TABLE_CIRCLE_COMMENT);
			db.execSQL("drop table " + DBConst.TABLE_CIRCLE_NEW);
			db.execSQL("drop table " + DBConst.TABLE_CIRCLE_HOT);
		}
	}
}
