/*
 * Creates the SQLite table named push and writes rows to it through the database handle kept in
 * AbstractTable. loadTable must run before update or insert, because it stores the handle and the
 * table name that both of them use.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

public class PushTable extends AbstractTable {

	private static final String TAG = "PushTable";

	protected PushTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb, String tbName) {
		this.tableName = tbName;
		db = sdb;
		// The create statement always uses the fixed name push, whatever tbName holds, while
		// update and insert address tbName.
		final String table_creating_sql = "create table IF NOT EXISTS push"
				+ " (_id integer primary key,title text ,content  text,time text,type text,url text,isread integer,catid text,flag text)";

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
		// This is the row id from insertWithOnConflict. If a SQLiteConstraintException is thrown,
		// it is swallowed and 0 is returned.
		return cur;
	}
}
