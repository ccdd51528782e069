/*
 * Creates and writes the course_list table, one row per course with its position, name,
 * description, numeric settings and three spare text columns. loadTable must be called first,
 * since it sets the handle and table name used by update and insert.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

public class CourseListTable extends AbstractTable {

	private static final String TAG = CourseListTable.class.getSimpleName();
	
	protected CourseListTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb,String tbName) {
		
		tableName = tbName;
		db = sdb;
		// Only _id is unique, so two courses may share a name or a position. unixtime is declared
		// long, which SQLite treats with NUMERIC affinity.
		String createSql = "create table IF NOT EXISTS course_list "
								+ "(_id integer primary key,"
								+ "position integer,"
								+ "unixtime long,"
								+ "name text,"
								+ "zushu integer,"
								+ "cishu integer,"
								+ "youyang integer,"
								+ "nandu integer,"
								+ "plan_description text,"
								+ "gender integer,"
								+ "all_num integer, "
								+ "param1 text,"
								+ "param2 text,"
								+ "param3 text)";
		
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
		// REPLACE matters only when cv includes an _id that already exists. Then that row is
		// swapped for the new one, and columns absent from cv become null. A caught constraint
		// error yields 0.
		i = db.insertWithOnConflict(tableName, null,
				cv, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(SQLiteConstraintException e){
		}
		return i;
	}
}
