/*
 * Creates and writes the circle_comment SQLite table. loadTable must run first, because it stores
 * the database handle and table name that update and insert then use. Rows are keyed by _id, and
 * post_url is unique, so an insert replaces any row that has the same url.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalix.muscle.log.MyLog;

/**<br/>
 * save comment
 */
public class CircleCommentTable extends AbstractTable {

	private static final String TAG = CircleCommentTable.class.getSimpleName();

	protected CircleCommentTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb, String tbName) {
		tableName = tbName;
		db = sdb;
		// The CREATE uses the fixed name circle_comment, while update and insert act on tbName, so
		// they only reach this table when the caller passes that name.
		String createSql = "create table IF NOT EXISTS circle_comment " 
							+ "(_id integer primary key," 
							+ "post_image_url text," 
							+ "post_like int," 
							+ "post_thumb text," 
							+ "post_timestamp Date," 
							+ "post_title text," 
							+ "post_unlike int," 
							+ "post_url text unique," 
							+ "post_view_counts int," 
							+ "share_thumb text)";

		// IF NOT EXISTS lets loadTable run on every start without touching an existing table or
		// its rows.
		db.execSQL(createSql);
		MyLog.d(TAG, "circle_comment db create success");
	}

	@Override
	public int update(ContentValues cv, String whereClause, String[] whereArgs) {
		return db.update(tableName, cv, whereClause, whereArgs);
	}

	@Override
	public long insert(ContentValues cv) {
		long i = 0;
		try {
			// CONFLICT_REPLACE deletes any row with the same _id or post_url before inserting, so
			// inserting post_url u twice leaves one row, the later one. If a constraint error
			// still escapes, i stays 0 and 0 is returned instead of a row id.
			i = db.insertWithOnConflict(tableName, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLiteConstraintException e) {
			MyLog.e(TAG, "insert exception");
		}
		return i;
	}
}
