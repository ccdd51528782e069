/*
 * Creates and writes the exercise_log table, one row per plan per calendar day with a completion
 * count. loadTable must run before update or insert, because it sets the handle and table name
 * they use.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

/**<br/>
 * save course<br/>
 * 存储做了什么课程<br/>
 */
public class ExerciseLogTable extends AbstractTable {

	private static final String TAG = ExerciseLogTable.class.getSimpleName();
	
	protected ExerciseLogTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb,String tbName) {
		
		tableName = tbName;
		db = sdb;
		// Unlike the other tables, the CREATE uses tbName, so the table created and the table
		// written are always the same. unique(year,month,day,plan_id) allows one row per plan per
		// day.
		String createSql = "create table IF NOT EXISTS " + tbName
								+ " (_id integer primary key,"
								+ "year integer,"
								+ "month integer,"
								+ "day integer,"
								+ "plan_id integer," +
								"complete_cishu integer default 0," +
								"unique(year,month,day,plan_id))";
		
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
		// A second insert for the same year, month, day and plan_id replaces the first row.
		// complete_cishu then falls back to 0 unless cv sets it, so callers must put the full
		// count in cv. A caught constraint error returns 0.
		i = db.insertWithOnConflict(tableName, null,
				cv, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(SQLiteConstraintException e){
		}
		return i;
	}
}
