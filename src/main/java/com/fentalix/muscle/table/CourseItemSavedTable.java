/*
 * Creates and writes the courseitem_saved table, which links muscle_id and plan_id with a position
 * and a status. loadTable must run before update or insert, since it sets the handle and table
 * name they use.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

public class CourseItemSavedTable extends AbstractTable {

	private static final String TAG = CourseItemSavedTable.class.getSimpleName();
	
	protected CourseItemSavedTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb,String tbName) {
		
		tableName = tbName;
		db = sdb;
		// status becomes 0 when an insert leaves it out. Only _id is unique, so REPLACE overwrites
		// a row only when cv carries an existing _id, and any other insert adds a new row.
		String createSql = "create table IF NOT EXISTS courseitem_saved "
								+ "(_id integer primary key,"
								+ "muscle_id integer,"
								+ "plan_id integer,"
								+ "position integer,"
								+ "status integer default 0)";
		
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
		// A constraint error is swallowed without logging, and 0 is returned in place of a row id.
		i = db.insertWithOnConflict(tableName, null,
				cv, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(SQLiteConstraintException e){
		}
		return i;
	}
}
