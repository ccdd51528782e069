package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the tables in TableCollection. loadTable sets db and tableName; delete works on them
 * for every table.
 */
public abstract class AbstractTable {

	protected SQLiteDatabase db;
	protected String tableName;

	protected AbstractTable(Context ct) {
	}

	public abstract void loadTable(SQLiteDatabase sdb, String tbName);

	public abstract int update(ContentValues cv, String whereClause, String[] whereArgs);

	public abstract long insert(ContentValues cv);

	public int delete(String whereClause, String[] whereArgs) {
		return db.delete(tableName, whereClause, whereArgs);
	}
}
