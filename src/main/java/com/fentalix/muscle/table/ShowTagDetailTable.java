/*
 * Creates the show_tag_detail SQLite table, which has the same columns as show_hot_show plus a
 * nickname, and writes rows to it. loadTable sets the database handle and table name, so it must
 * run before update or insert.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

public class ShowTagDetailTable extends AbstractTable {

	private static final String TAG = "ShowHotShowTable";

	protected ShowTagDetailTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb, String tbName) {
		this.tableName = tbName;
		db = sdb;
		// Created under the fixed name show_tag_detail no matter what tbName holds; update and
		// insert use tbName.
		final String table_creating_sql = "create table IF NOT EXISTS show_tag_detail"
				+ " (_id integer primary key,describe text,gap_time text,image_url text,label text,mobi_id integer,nickname text,show_id integer,show_like integer,show_remark_counts integer,show_timestamp text,show_url text,show_view_counts integer,thumb_url text)";
		db.execSQL(table_creating_sql);

	}

	@Override
	public int update(ContentValues cv, String whereClause, String[] whereArgs) {
		return db.update(tableName, cv, whereClause, whereArgs);
	}

	@Override
	public long insert(ContentValues cv) {
		long cur = 0;
		try {
			// 5: replace the existing row on conflict
			cur = db.insertWithOnConflict(this.tableName, null, cv, 5);
		} catch (SQLiteConstraintException e) {
		}
		// Returns the id from insertWithOnConflict, or 0 when a constraint exception was caught
		// and swallowed.
		return cur;
	}
}
