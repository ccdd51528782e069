/*
 * Creates and writes the help table of entries keyed by a unique text id with title, thumb,
 * category, package, flag and type fields. loadTable must be called before update or insert, since
 * it sets the handle and table name they use.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

/**<br/>
 * save advertise<br/>
 * 存储mobicustom中的课表和各种广告<br/>
 */
public class HelpTable extends AbstractTable {

	private static final String TAG = HelpTable.class.getSimpleName();
	
	protected HelpTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb,String tbName) {
		
		tableName = tbName;
		db = sdb;
		// id is unique text separate from the integer _id, so entries are matched on id while _id
		// stays local.
		String createSql = "create table IF NOT EXISTS help "
								+ "(_id integer primary key,"
								+ "id text unique," 
                                + "title text,"
								+ "thumb text,"
								+ "catid text,"
								+ "andpackage text,"
								+ "flag text,"
								+ "type text)";
		db.execSQL(createSql);
	}

	@Override
	public int update(ContentValues cv, String whereClause, String[] whereArgs) {
		return db.update(tableName,cv,whereClause,whereArgs);
	}

	@Override
	public long insert(ContentValues cv) {
		long i = 0;
		try{
		// An entry whose id already exists replaces the stored row, and columns absent from cv
		// become null. A caught constraint error returns 0.
		i = db.insertWithOnConflict(tableName, null,
				cv, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(SQLiteConstraintException e){
		}
		return i;
	}
}
