/*
 * Keeps the local folder tables in step with cloud folder tasks. A caller sets folder, songs and
 * listener, then sends a result code to handler, which applies the matching change to infofolder
 * or relfoldersong and, for some codes, reports a folder_result string. Those three fields are
 * shared state that is read only when the message is handled, so they must be set before sending
 * and left alone until it has run.
 */
package com.melnolin.tool;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.DbTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 云歌单（文件夹）的本地数据库维护：任务结果码到达 handler 后更新本地库并通知监听者
 */
public class CloudFolderManager {

	/** 当前操作的歌单（infofolder） */
	DbTable folder = null;

	/** 当前操作的歌单歌曲（relfoldersong） */
	ArrayList<DbTable> songs = new ArrayList<DbTable>();

	/**
	 * Null is allowed: every branch checks it, so the database updates still happen when no
	 * listener is set.
	 */
	OnFolderResultListener listener = null;

	/**
	 * Handles the result codes of cloud folder tasks: updates the local database
	 * and reports success to the listener.
	 */
	Handler handler = new Handler() {

		/**
		 * Each result code triggers at most one database update and at most one listener notification
		 * with a folder_result value.
		 */
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> result;
			// Codes outside 100000 to 100007 reach default and change nothing.
			switch (msg.what) {
				// The database is updated before the listener is told, so a listener reading the
				// database already sees the change.
				case 100000:
					saveFolderToDb(folder);
					if (listener != null) {
						result = new HashMap<String, Object>();
						result.put("folder_result", "create_success");
						listener.onResult(result);
					}
					break;

				case 100001:
					deleteFolderDb(folder);
					if (listener != null) {
						result = new HashMap<String, Object>();
						result.put("folder_result", "delete_success");
						listener.onResult(result);
					}
					break;

				case 100002:
					renameFolderDb(folder);
					if (listener != null) {
						result = new HashMap<String, Object>();
						result.put("folder_result", "rename_success");
						listener.onResult(result);
					}
					break;

				// Adding songs, removing songs and code 100006 send no result to the listener, even
				// when one is set.
				case 100003:
					addSongsToFolderDb();
					if (listener != null) {
					}
					break;

				case 100004:
					removeSongsFromFolderDb();
					if (listener != null) {
					}
					break;

				case 100005:
					if (listener != null) {
						result = new HashMap<String, Object>();
						// Listeners receive these values exactly as written, so changing one changes
						// what they must compare against.
						result.put("folder_result", "getfodler_success");
						listener.onResult(result);
					}
					break;

				case 100006:
					if (listener != null) {
					}
					break;

				case 100007:
					if (listener != null) {
						result = new HashMap<String, Object>();
						result.put("folder_result", "synfolder_success");
						listener.onResult(result);
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Writes the folder row through replaceRow; a null folder is skipped without error.
	 */
	void saveFolderToDb(DbTable folder) {
		if (folder != null) {
			DatabaseManager.replaceRow(folder);
		}
	}

	/**
	 * Removes the folder row and then every song link with the same folderid, so no relfoldersong
	 * rows are left pointing at a deleted folder.
	 */
	void deleteFolderDb(DbTable folder) {
		if (folder != null) {
			DatabaseManager.writableDatabase().delete("infofolder", "folderid = ?",
					new String[] { folder.getValue("folderid") });
			DatabaseManager.writableDatabase().delete("relfoldersong", "folderid = ?",
					new String[] { folder.getValue("folderid") });
		}
	}

	/**
	 * Updates only foldername, matched by folderid; the other columns of the stored row are left
	 * as they are.
	 */
	void renameFolderDb(DbTable folder) {
		if (folder != null) {
			ContentValues values = new ContentValues();
			values.put("foldername", folder.getValue("foldername"));
			DatabaseManager.writableDatabase().update("infofolder", values, "folderid = ?",
					new String[] { folder.getValue("folderid") });
		}
	}

	/**
	 * Converts songs to an array sized to the list and writes them all in one replaceRows call.
	 */
	void addSongsToFolderDb() {
		DatabaseManager.replaceRows(songs.toArray(new DbTable[songs.size()]));
	}

	/**
	 * Deletes one link per song, matched by both folderid and songid, so the same song stays in
	 * other folders; an empty list deletes nothing.
	 */
	void removeSongsFromFolderDb() {
		for (DbTable song : songs) {
			DatabaseManager.writableDatabase().delete("relfoldersong", "folderid = ? and songid = ?",
					new String[] { song.getValue("folderid"), song.getValue("songid") });
		}
	}

	/**
	 * 歌单操作结果，folder_result 为结果值
	 */
	public interface OnFolderResultListener {
		void onResult(HashMap<String, Object> result);
	}
}
