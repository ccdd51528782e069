/*
 * Creates and writes the favorite table, whose rows pair an id with a part and store a position.
 * loadTable must run first. DBUpdate's step 4 also calls it to rebuild the table during migration.
 */
package com.fentalix.muscle.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

/**<br/>
 * save favorite
 */
public class FavoriteTable extends AbstractTable {

	private static final String TAG = FavoriteTable.class.getSimpleName();

	protected FavoriteTable(Context ct) {
		super(ct);
	}

	@Override
	public void loadTable(SQLiteDatabase sdb, String tbName) {
		tableName = tbName;
		db = sdb;
		// unique(id,part) allows the same id under different parts, but only once per part.
		// DBUpdate step 4 depends on this four-column layout.
		String createSql = "create table IF NOT EXISTS favorite "
				+ "(_id integer primary key," + "id text," + "part text,"
				+ "position integer," + "unique(id,part))";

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
			// Inserting an id and part that already exist replaces that row, giving it the new
			// position. A caught constraint error returns 0.
			i = db.insertWithOnConflict(tableName, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLiteConstraintException e) {
		}
		return i;
	}
}
