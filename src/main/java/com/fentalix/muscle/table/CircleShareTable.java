/*
 * Creates and writes the circle_share table, with the same columns as circle_favor except tag and
 * post_background_url. loadTable must run first to set the handle and table name. Inserts replace
 * rows whose url or unixtime clash.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.fentalix.muscle.log.MyLog;

/**<br/>
 * save share
 */
public class CircleShareTable extends AbstractTable {

	private static final String TAG = CircleShareTable.class.getSimpleName();
	
	protected CircleShareTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb,String tbName) {
		
		tableName = tbName;
		db = sdb;
		// url and unixtime are each unique, and the CREATE uses the fixed name circle_share rather
		// than tbName.
		String createSql = "create table IF NOT EXISTS circle_share "
							+ "(_id integer primary key,"
							+ "thumb text,"
							+ "title text,"
							+ "url text unique,"
							+ "unixtime long unique,"
							+ "share_thumb text)";
		
		db.execSQL(createSql);
		MyLog.d(TAG, "circle_share db create success");
	}

	@Override
	public int update(ContentValues cv, String whereClause, String[] whereArgs) {
		return db.update(tableName,cv,whereClause,whereArgs);
	}

	@Override
	public long insert(ContentValues cv) {
		long i = 0;
		try{
		// REPLACE can drop up to two old rows, one matching url and one matching unixtime, before
		// the new row goes in. 0 is returned if a constraint error escapes.
		i = db.insertWithOnConflict(tableName, null,
				cv, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(SQLiteConstraintException e){
			MyLog.e(TAG, "insert exception");
		}
		return i;
	}
}
