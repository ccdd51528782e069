package com.fentalix.muscle.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The user's plans: course_list's columns and writes, in a table of its own. User plan ids stay
 * below 10000. param1 is the reminder time "HH:mm" and param2 the reminder switch "1"/"0".
 */
public class PlanListTable extends CourseListTable {

	private static final String TAG = PlanListTable.class.getSimpleName();
	
	protected PlanListTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb,String tbName) {
		
		// tbName must be plan_list, because the create statement names that table itself.
		tableName = tbName;
		db = sdb;
		String createSql = "create table IF NOT EXISTS plan_list "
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
}
