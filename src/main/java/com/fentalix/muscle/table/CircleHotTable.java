/*
 * Creates and writes the circle_hot table, which has the circle_comment columns plus tag and
 * post_background_url. loadTable must run first to set the handle and name that update and insert
 * use. post_url is unique, so inserting a known url replaces its row.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalix.muscle.log.MyLog;

/**<br/>
 * save hot
 */
public class CircleHotTable extends AbstractTable {

	private static final String TAG = CircleHotTable.class.getSimpleName();

	protected CircleHotTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb, String tbName) {
		tableName = tbName;
		db = sdb;
		// post_timestamp is declared Date, which SQLite gives NUMERIC affinity. A value that reads
		// as a number is stored as a number, and other text stays text.
		String createSql = "create table IF NOT EXISTS circle_hot " 
							+ "(_id integer primary key," 
							+ "post_image_url text," 
							+ "post_like int," 
							+ "post_thumb text," 
							+ "post_timestamp Date," 
							+ "post_title text," 
							+ "post_unlike int," 
							+ "post_url text unique," 
							+ "post_view_counts int," 
							+ "share_thumb text," 
							+ "tag text,"
							+ "post_background_url text)";

		db.execSQL(createSql);
		MyLog.d(TAG, "circle_hot db create success");
	}

	@Override
	public int update(ContentValues cv, String whereClause, String[] whereArgs) {
		return db.update(tableName, cv, whereClause, whereArgs);
	}

	@Override
	public long insert(ContentValues cv) {
		long i = 0;
		try {
			// REPLACE removes the row holding the same _id or post_url, so a re-fetched post
			// overwrites its earlier copy. If a constraint error is thrown anyway, the method
			// returns 0 rather than a row id.
			i = db.insertWithOnConflict(tableName, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLiteConstraintException e) {
			MyLog.e(TAG, "insert exception");
		}
		return i;
	}
}
