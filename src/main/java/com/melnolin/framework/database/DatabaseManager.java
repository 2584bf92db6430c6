/*
 * Wraps the shared OmDatabaseHelper in static calls. init must run first to store the helper;
 * after that, execSql, replaceRow and replaceRows write through its writable connection and
 * rawQuery2 reads through its readable one. DbTable supplies the SQL text that the row methods
 * run.
 */
package com.melnolin.framework.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melnolin.framework.tool.LogUtil;

/**
 * 数据连接管理器，整个应用程数据库操作的入口
 */
public class DatabaseManager {

	private static final String tag = DatabaseManager.class.getSimpleName();

	private static OmDatabaseHelper helper;

	/**
	 * Only execSql synchronizes on this lock; replaceRows and the reads do not take it.
	 */
	private static Object lock = new Object();

	/**
	 * 写数据的时候，使用系统的数据库连接
	 * 
	 * @return
	 */
	public static SQLiteDatabase writableDatabase() {
		// Throws NullPointerException if init has not yet set helper.
		return helper.getWritableDatabase();
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 *            SQL语句
	 * @return 成功或失败标志
	 */
	public static Boolean execSql(String sql) {
		try {
			synchronized (lock) {
				writableDatabase().execSQL(sql);
			}
			return true;
		} catch (SQLException e) {
			// Only SQLException is caught here; it is logged and reported as false, while other
			// runtime errors propagate to the caller.
			LogUtil.error(tag, e.getMessage());
			return false;
		}
	}

	/**
	 * 初始化数据库管理器
	 * 
	 * @param context
	 *            上下文环境
	 */
	public static void init(Context context) {
		helper = OmDatabaseHelper.getInstance(context);
	}

	/**
	 * 替换行
	 * 
	 * @param table
	 *            更新的表行
	 * @return 成功或失败标志
	 */
	public static boolean replaceRow(DbTable table) {
		// The delete's outcome is ignored and the two statements run separately, so the returned
		// flag reflects only the insert.
		execSql(table.deleteByKeySql());
		return execSql(table.insertSql());
	}

	/**
	 * 替换多行
	 * 
	 * @param tablearray
	 *            表行数组
	 * @return
	 */
	public static boolean replaceRows(DbTable[] tablearray) {
		SQLiteDatabase db = writableDatabase();
		boolean finished = false;
		// 所有操作放在事务中执行
		db.beginTransaction();
		try {
			for (int i = 0; i < tablearray.length; i++) {
				// Null entries are skipped; any exception rolls back every row written so far and
				// leaves finished false.
				if (tablearray[i] != null) {
					db.execSQL(tablearray[i].deleteByKeySql());
					db.execSQL(tablearray[i].insertSql());
				}
			}
			db.setTransactionSuccessful();
			finished = true;
		} catch (Exception e) {
			LogUtil.error(tag, e.getMessage());
		} finally {
			db.endTransaction();
		}
		return finished;
	}

	/**
	 * 使用系统的读连接，获取数据
	 * 
	 * @return
	 */
	public static SQLiteDatabase readableDatabase() {
		return helper.getReadableDatabase();
	}

	public static Cursor rawQuery2(String sql) {
		Cursor cursor = null;
		try {
			// On SQLException the method returns null; otherwise the caller owns the cursor and
			// must close it.
			cursor = readableDatabase().rawQuery(sql, null);
		} catch (SQLException e) {
			// 查询失败时返回null
		}
		return cursor;
	}

}
