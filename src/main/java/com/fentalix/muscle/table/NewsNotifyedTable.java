/*
 * Creates and writes the news_notifyed table, which records items by id and aid along with a read
 * flag and a time. loadTable must run first to set the handle and name used by update and insert.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

/**<br/>
 * save RSS<br/>
 * 存储订阅内容<br/>
 */
public class NewsNotifyedTable extends AbstractTable {
	
	private static final String TAG = NewsNotifyedTable.class.getSimpleName();
	
	/**
	 * This constructor is public, while the other table classes shown here have protected
	 * constructors.
	 */
	public NewsNotifyedTable(Context ct){
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb, String tbName) {
		tableName = tbName;
		db = sdb;
		// id and aid are each unique on their own, and isRead starts at 0 when an insert leaves it
		// out.
		String createSql = "create table IF NOT EXISTS news_notifyed "
								+ "(_id integer primary key,"
								+ "table_name text,"
								+ "id integer unique,"
								+ "aid integer unique," 
								+ "isRead integer default 0," 
								+ "unixtime long)";
		db.execSQL(createSql);
	}

	@Override
	public int update(ContentValues cv, String whereClause, String[] whereArgs) {
		return db.update(tableName, cv, whereClause, whereArgs);
	}

	@Override
	public long insert(ContentValues cv) {
		long i = 0;
		try {
			// Inserting an existing id or aid replaces that row, so isRead returns to 0 unless cv
			// sets it. Use update to change the flag alone. A caught constraint error returns 0.
			i = db.insertWithOnConflict(tableName, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLiteConstraintException e) {
		}
		return i;
	}
}
