/*
 * Provides one process-wide SQLiteOpenHelper for the database file om.db at schema version 3. When
 * the file is first created, onCreate builds the tables listed in createTables from their
 * TableSchemas definitions.
 */
package com.melnolin.framework.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnolin.framework.tool.LogUtil;

/**
 * 数据库连接辅助类，继承标准Android数据库连接类
 */
public class OmDatabaseHelper extends SQLiteOpenHelper {

	private static OmDatabaseHelper instance;

	private static final String tag = OmDatabaseHelper.class.getSimpleName();

	public static synchronized OmDatabaseHelper getInstance(Context context) {
		// Only the first call's context is kept; later calls return the same instance.
		if (instance == null)
			instance = new OmDatabaseHelper(context);
		return instance;
	}

	private OmDatabaseHelper(Context context) {
		super(context, "om.db", null, 3);

	}

	private boolean createTables(SQLiteDatabase db) {
		// All nine tables are created in one transaction, so a SQLException rolls back every one
		// of them and the method returns false.
		db.beginTransaction();
		try {
			String[] tables = { "infohistory", "infolocalsong",
					"infolocalalbum", "infolocalartist", "infodownloadtask",
					"infosongresource", "relfolderuser",
					"inforecentlisten", "infolog" };
			for (String table : tables) {
				db.execSQL(new DbTable(table).createTableSql());
			}
			db.setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			LogUtil.error(tag, e.getMessage());
			return false;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.info(tag, ">>>>>>>>>SQLite onCreate<<<<<<<<<");
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
