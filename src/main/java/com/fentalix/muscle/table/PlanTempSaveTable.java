package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

/**
 * The exercises of the plan being generated, with the columns of plan_saved. PlanGenerateView
 * empties and refills it.
 */
public class PlanTempSaveTable extends AbstractTable {

	private static final String TAG = PlanTempSaveTable.class.getSimpleName();
	
	protected PlanTempSaveTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb,String tbName) {
		
		// tbName must be plan_saved_temp, because the create statement names that table itself.
		tableName = tbName;
		db = sdb;
		String createSql = "create table IF NOT EXISTS plan_saved_temp "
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
		i = db.insertWithOnConflict(tableName, null,
				cv, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(SQLiteConstraintException e){
		}
		return i;
	}
}
