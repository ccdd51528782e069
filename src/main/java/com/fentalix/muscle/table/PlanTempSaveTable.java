package com.fentalix.muscle.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The exercises of the plan being generated: plan_saved's columns and writes, in a table of its
 * own. PlanGenerateView empties and refills it.
 */
public class PlanTempSaveTable extends PlanSavedTable {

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
}
