/*
 * Stores search keywords with a millisecond timestamp in infohistory and reads them back newest
 * first, capped at MAX_COUNT.
 */
package com.melnolin.tool;

import android.content.ContentValues;
import android.database.Cursor;

import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.DbTable;

import java.util.ArrayList;

/**
 * 搜索关键词历史（infohistory），最新的在前
 */
public class HistoryManager {

	static HistoryManager instance = new HistoryManager();

	/** 最多保存的条数 */
	static final int MAX_COUNT = 10;

	private HistoryManager() {
	}

	public static HistoryManager getInstance() {
		return instance;
	}

	/**
	 * 取得历史记录，没有时返回null
	 */
	public DbTable[] getHistory() {
		ArrayList<DbTable> records = new ArrayList<DbTable>();
		Cursor cursor = DatabaseManager.rawQuery2("select * from infohistory order by time desc");
		if (cursor != null) {
			// Stops after ten rows, so older rows stay in the table but are never returned;
			// moveToNext runs before the size check, which only moves the cursor one extra step.
			while (cursor.moveToNext() && records.size() < MAX_COUNT) {
				DbTable record = new DbTable("infohistory");
				record.fillFromCursor(cursor);
				records.add(record);
			}
			cursor.close();
		}
		return records.size() > 0 ? records.toArray(new DbTable[records.size()]) : null;
	}

	/**
	 * 记录一次搜索，同一关键词只保留最新一条
	 */
	public void addHistory(String keyword) {
		ContentValues values = new ContentValues();
		values.put("content", keyword);
		values.put("time", String.valueOf(System.currentTimeMillis()));
		// The row goes through replace rather than insert, and content and time are the only
		// columns set.
		DatabaseManager.writableDatabase().replace("infohistory", null, values);
	}
}
