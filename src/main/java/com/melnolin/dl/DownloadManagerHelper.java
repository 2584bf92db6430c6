/*
 * Connects the app to a DownloadManager. Most static entry points check the SD card on the
 * caller's thread, then post their work to one background handler thread, where song records
 * become stored resource and task rows that are handed to the manager. The same object receives
 * the manager's callbacks. It writes type 0 tasks back to the infodownloadtask and
 * infosongresource tables, drives progress notifications, and forwards task changes and add
 * results to UI listeners on the main thread. start must run before the entry points, because
 * getManager stays null until then. onManagerReady, the manager's ready callback, rebuilds saved
 * tasks from the database.
 */
package com.melnolin.dl;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.melnolin.framework.core.FileUtils;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.local.MediaQuery;
import com.melnolin.tool.NotificationHelper;
import com.melnolin.tool.ScreenUtil2;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DownloadManagerHelper implements DownloadManager.OnManagerLisener,
		DownloadManager.OnTaskAddListener, DownloadManager.OnTaskChangedListener {
	private static final String TAG = DownloadManagerHelper.class
			.getSimpleName();
	/**
	 * When true, saveTask writes nothing, and notifyUI, the start notification and the failure
	 * notification are suppressed.
	 */
	private static boolean muted = false;
	/**
	 * Created when the class loads, so the handler thread is running before start is called.
	 */
	private static DownloadManagerHelper instance = new DownloadManagerHelper();
	private DownloadManager downloadManager = null;
	/**
	 * Becomes true only on the main thread, in the runnable posted by start. Until then notifyUI
	 * drops updates, and onAddResult shows no toast but still calls onMessage.
	 */
	boolean ready = false; // 是否准备好
	/**
	 * Read only inside runnables posted to the main thread. addUIListener rejects a listener
	 * already present, so each listener is called once per event.
	 */
	Collection<OnUIChangedListener> uiListeners = null;
	private HandlerThread handlerThread = null;
	/**
	 * Bound to one looper thread, so posted runnables run one at a time in posting order, and
	 * database lookups from separate entry points never overlap.
	 */
	private ThreadHandler threadHandler = null;

	/**
	 * Adds no message handling of its own: it only runs posted Runnables on the background looper
	 * and keeps a reference to the helper.
	 */
	class ThreadHandler extends Handler {
		final DownloadManagerHelper helper;

		public ThreadHandler(DownloadManagerHelper helper, Looper looper) {
			super(looper);
			this.helper = helper;
		}
	};

	public interface OnUIChangedListener {
		// type 2:Removed 1:Queued 0:Changed 3:Completed 4:failed
		void onTasksUpdated(int type, DownloadTask... tasks);

		/**
		 * Receives the raw result code from onAddResult, including codes that show no toast, such
		 * as 9.
		 */
		void onMessage(int reason);
	}

	private DownloadManagerHelper() {
		uiListeners = new ArrayList<OnUIChangedListener>();
		handlerThread = new HandlerThread("download message handle thread");
		// The thread must be started before getLooper, which waits for the thread's looper and
		// returns null for a thread that was never started.
		handlerThread.start();
		threadHandler = new ThreadHandler(this, handlerThread.getLooper());
	}

	public static DownloadManagerHelper getInstance() {
		return instance;
	}

	/**
	 * Null until start runs. The static entry points use it without checking.
	 */
	final DownloadManager getManager() {
		return downloadManager;
	}

	void notifyUI(final int type, final DownloadTask... tasks) {
		if (ready && !muted) {
			// The tasks varargs array is captured as is and read later on the main thread, so
			// listeners see the same array object the caller passed.
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					for (OnUIChangedListener listener : uiListeners) {
						listener.onTasksUpdated(type, tasks);
					}
				}
			});

		}
	}

	public void addUIListener(OnUIChangedListener listener) {
		if (!uiListeners.contains(listener)) {
			uiListeners.add(listener);
		}
	}

	public void removeUIListener(OnUIChangedListener listener) {
		if (uiListeners.contains(listener)) {
			uiListeners.remove(listener);
		}
	}

	/**
	 * The helper registers itself for manager, task-added and task-changed callbacks before
	 * starting the manager, so no early callback is missed.
	 */
	public void start() {
		if (!ready) {
			downloadManager = new DownloadManager(this);
			downloadManager.setTaskChangedListener(this);
			downloadManager.setTaskAddListener(this);
			downloadManager.start();
			// ready changes only when the main looper runs this runnable, so code running right
			// after start can still see it false.
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					ready = true;
				}
			});
		}
	}

	void checkTask(DownloadTask task) {
		if (ready && muted) {
		}
	}

	/**
	 * Column mapping as stored: taskid to taskId, type to type, proirity to priority, state to
	 * state. taskToRecord writes the same mapping back. Returns null if table is null or any
	 * column fails Integer.valueOf, for example null or "abc".
	 */
	private static DownloadTask buildTask(DbTable table, SongResource res) {
		DownloadTask t = null;
		if (table != null) {
			try {
				DownloadTask built = new DownloadTask(res);
				built.setTaskId(Integer.valueOf(table.getValue("taskid")));
				built.setType(Integer.valueOf(table.getValue("type")));
				built.setPriority(Integer.valueOf(table.getValue("proirity")));
				built.setState(Integer.valueOf(table.getValue("state")));
				t = built;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return t;
	}

	/**
	 * Looks up the infosongresource row by songid, userid and quality. If there is none, it
	 * inserts one from the fields of ar and queries again. The returned resource is built from the
	 * stored row, not from ar. Returns null when no row can be read or anything throws.
	 */
	static SongResource findOrCreateResource(SongResource ar) {
		SongResource ret = null;
		try {
			Cursor c = DatabaseManager.rawQuery2(String
					.format("select  * from %s where songid=%s and userid='%s' and quality='%s'",
							"infosongresource", sqlNumber(ar.getSongId() + ""),
							escapeSql(ar.getUserId() + ""), escapeSql(ar.getQuality().getCode()
									+ "")));
			if (c == null || c.getCount() < 1) {
				if (c != null) {
					c.close();
				}
				DatabaseManager
						.execSql(String
								.format("insert into %s (songid, userid, songname, songdesc, duration, len, size, flag, complete, quality, valid, singerid, singername, albumid, albumname, pubtime, songstyle, md5, status) values(%s, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
										"infosongresource", sqlNumber(ar.getSongId() + ""),
										escapeSql(ar.getUserId() + ""),
										escapeSql(ar.getSongName()),
										escapeSql(ar.getSongDesc()),
										escapeSql(ar.getDuration() + ""),
										escapeSql(ar.getSize() + ""), escapeSql(ar.getLen() + ""),
										escapeSql(ar.getFlag() + ""),
										ar.isComplete() ? "1" : "0",
										escapeSql(ar.getQuality().getCode() + ""), ar.isValid() ? "1" : "0",
										escapeSql(ar.singerId + ""), escapeSql(ar.singerName),
										escapeSql(ar.albumId + ""), escapeSql(ar.albumName),
										escapeSql(ar.pubTime + ""), escapeSql(ar.songStyle),
										escapeSql(ar.md5 + ""), escapeSql(ar.status + "")));
				// Reading the row back after the insert lets the caller get the values the
				// database stored, not only what ar held.
				c = DatabaseManager
						.rawQuery2(String
								.format("select  * from %s where songid=%s and userid='%s' and quality='%s'",
										"infosongresource", sqlNumber(ar.getSongId() + ""),
										escapeSql(ar.getUserId() + ""),
										escapeSql(ar.getQuality().getCode() + "")));
			}

			if (!(c == null || c.getCount() < 1)) {
				DbTable srRecord = null;
				// Only the first matching row is used. Further rows with the same songid, userid
				// and quality are ignored.
				if (c.moveToNext()) {
					srRecord = new DbTable("infosongresource");
					srRecord.fillFromCursor(c);
				}
				c.close();
				if (srRecord != null) {
					ret = SongResource.fromRecord(srRecord);
				}
			} else {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Doubles each single quote so the value stays inside its '...' literal, for example O'Neil
	 * becomes O''Neil. A null passes through and String.format writes it as null.
	 */
	private static String escapeSql(String dsql) {
		return dsql != null ? dsql.replaceAll("'", "''") : dsql;
	}

	/**
	 * A string that Long.parseLong accepts is used unquoted, for example "123" stays 123. Anything
	 * else, such as "12a", goes through sqlEscapeString and becomes the quoted literal '12a'.
	 */
	private static String sqlNumber(String value) {
		try {
			Long.parseLong(value);
			return value;
		} catch (NumberFormatException e) {
			return DatabaseUtils.sqlEscapeString(value);
		}
	}

	/**
	 * Only rows with type '0' are matched. A new task stores type 0 in the type column, so the
	 * re-read finds the row just inserted. Returns null on any failure.
	 */
	static DownloadTask findOrCreateTask(SongResource sResource) {
		DownloadTask ret = null;
		try {
			Cursor c = DatabaseManager
					.rawQuery2(String
							.format("select  * from %s where resourceid=%s and type='%s'",
									"infodownloadtask",
									sResource.getResourceId() + "", 0 + ""));
			if (c == null || c.getCount() < 1) {
				if (c != null) {
					c.close();
				}
				// A new task is inserted with type 0, so the re-read's type filter matches it. Its
				// state and priority come from the DownloadTask defaults.
				ret = new DownloadTask(sResource);
				ret.setType(0);
				DatabaseManager
						.execSql(String
								.format("insert into %s (resourceid, state, proirity, type) values(%s, '%s', '%s', '%s')",
										"infodownloadtask", sResource
												.getResourceId()
												+ "", ret.getState() + "",
										ret.getPriority() + "", ret.getType()
												+ ""));
				c = DatabaseManager
						.rawQuery2(String
								.format("select  * from %s where resourceid=%s and type='%s'",
										"infodownloadtask", sResource
												.getResourceId()
												+ "",
										0 + ""));
			}

			if (!(c == null || c.getCount() < 1)) {
				DbTable taskRecord = null;
				if (c.moveToNext()) {
					taskRecord = new DbTable("infodownloadtask");
					taskRecord.fillFromCursor(c);
				}
				c.close();
				if (taskRecord != null) {
					// ret is replaced by a task built from the stored row, which carries the
					// taskid the database assigned. If buildTask fails, ret becomes null.
					ret = buildTask(taskRecord, sResource);
				}
			} else {
				if (c != null) {
					c.close();
				}
				ret = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * When the token status is non-zero and stopped plus all tasks reach 50, for example 30
	 * stopped and 20 active, it reports result 9 and adds nothing. Result 9 has no toast in
	 * onAddResult, so only onMessage sees it. Otherwise it delegates with checkQuality false.
	 */
	public static synchronized void download(
			final SongResource.ResourceQuality quality, final DbTable record) {
		final Collection<DownloadTask> stopped = getInstance().getManager()
				.getStoppedTasks();
		final Collection<DownloadTask> tasks = getInstance().getManager()
				.getAllTasks();
		int count = stopped == null ? 0 : stopped.size();
		count = tasks == null ? count : count + tasks.size();
		if (UserSession.getTokenStatus() != 0 && count >= 50) {
			getInstance().onAddResult(9);
			return;
		}
		download(quality, record, false);
	}

	/**
	 * The SD card check runs on the caller's thread. Resource and task lookup and startTask run
	 * later on the handler thread.
	 */
	public static synchronized void download(final SongResource.ResourceQuality quality,
			final DbTable record, final boolean checkQuality) {
		if (!ScreenUtil2.isSdCardReady()) {
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
			return;
		}
		getInstance().threadHandler.post(new Runnable() {
			@Override
			public void run() {
				SongResource.ResourceQuality dq = quality;
				// The quality argument is used only when checkQuality is true. Otherwise
				// audio_effects_middle is used.
				if (!checkQuality) {
					dq = SongResource.ResourceQuality.audio_effects_middle;
				}
				DbTable destRecord = record.copy();

				String songid = destRecord.getValue("songid");
				// 去掉+号
				if (songid != null && songid.startsWith("+")) {
					destRecord.setValue("songid", songid.substring(1));
				}

				SongResource ar = SongResource.fromSong(destRecord, dq);
				ar = findOrCreateResource(ar);
				if (ar == null) {
					// Result 5 shows the invalid-resource toast, both here and when the task row
					// cannot be found or created.
					getInstance().onAddResult(5);
				} else {
					DownloadTask task = findOrCreateTask(ar);
					if (task == null) {
						getInstance().onAddResult(5);
					} else {
						SongDownloader m = new SongDownloader(task);
						m.setProgressStep(10240);
						task.setDownloader(m);
						Tool_Log.getInstance().logCommentClick(destRecord,
								"-", null);
						// A single download is started right away with startTask, while the batch
						// path queues its tasks with addTasks.
						getInstance().getManager().startTask(task);
					}
				}
			}
		});
	}

	/**
	 * Several songs at once: BatchDownloadTask adds them to the manager in one addTasks call.
	 */
	public static synchronized void download(final SongResource.ResourceQuality quality,
			final DbTable[] records) {
		if (!ScreenUtil2.isSdCardReady()) {
			MainThreadPoster.getInstance().post(new SdCardHintTask());
			return;
		}
		BatchDownloadTask task = new BatchDownloadTask();
		task.records = records;
		task.quality = quality;
		getInstance().threadHandler.post(task);
	}

	/**
	 * Like the other control methods below, it returns after a toast when the SD card is not
	 * ready, and otherwise passes the id to the manager on the handler thread.
	 */
	public static synchronized void processTask(final int taskId) {
		if (!ScreenUtil2.isSdCardReady()) {
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
			return;
		}
		getInstance().threadHandler.post(new Runnable() {
			@Override
			public void run() {
				getInstance().getManager().processTasks(new Integer[] { Integer.valueOf(taskId) });
			}
		});
	}

	/**
	 * Runs on the caller's thread, not the handler thread, and returns a new ArrayList holding the
	 * manager's stopped tasks.
	 */
	public static synchronized List<DownloadTask> getDownloadTasks() {
		return new ArrayList<DownloadTask>(getInstance().getManager().getStoppedTasks());
	}

	public static synchronized void pauseTask(final int taskId) {
		if (!ScreenUtil2.isSdCardReady()) {
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
			return;
		}
		getInstance().threadHandler.post(new Runnable() {
			@Override
			public void run() {
				getInstance().getManager().pauseTaskById(taskId);
			}
		});
	}

	/**
	 * Unlike getDownloadTasks, this returns the manager's own collection and not a new list.
	 */
	public static synchronized Collection<DownloadTask> getTaskList() {
		return getInstance().getManager().getAllTasks();
	}

	public static synchronized void stopTask(final int taskId) {
		if (!ScreenUtil2.isSdCardReady()) {
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
			return;
		}
		getInstance().threadHandler.post(new Runnable() {
			@Override
			public void run() {
				getInstance().getManager().stopTasks(true, new Integer[] { Integer.valueOf(taskId) });
			}
		});
	}

	/**
	 * Posts the same stopTasks(true, id) call as stopTask.
	 */
	public static synchronized void deleteTask(final int taskId) {
		if (!ScreenUtil2.isSdCardReady()) {
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
			return;
		}
		getInstance().threadHandler.post(new Runnable() {
			@Override
			public void run() {
				getInstance().getManager().stopTasks(true, new Integer[] { Integer.valueOf(taskId) });
			}
		});
	}

	public static synchronized void startPending() {
		if (!ScreenUtil2.isSdCardReady()) {
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
			return;
		}
		getInstance().threadHandler.post(new Runnable() {
			@Override
			public void run() {
				getInstance().getManager().startPending();
			}
		});
	}

	/**
	 * Issues two update statements, one for the task row and one for its resource row. A failure
	 * in either is printed and not passed on, and if the first fails the second is not run.
	 */
	private static void saveTask(DownloadTask task) {
		if (!muted) {
			try {
				DatabaseManager.execSql(taskToRecord(task).updateSql());
				DatabaseManager.execSql(SongResource
						.toRecord((SongResource) task.getResource()).updateSql());
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Writes the columns that buildTask reads, under the same names, plus resourceid, so a saved
	 * task can be rebuilt by onManagerReady.
	 */
	private static DbTable taskToRecord(DownloadTask task) {
		DbTable ret = null;
		if (task != null) {
			try {
				ret = new DbTable("infodownloadtask");
				ret.setValue("taskid", task.getTaskId() + "");
				ret.setValue("resourceid", task.getResource()
						.getResourceId() + "");
				ret.setValue("state", task.getState() + "");
				ret.setValue("proirity", task.getPriority() + "");
				ret.setValue("type", task.getType() + "");
			} catch (Exception e) {
				e.printStackTrace();
				ret = null;
			}
		}
		return ret;
	}

	public static synchronized void stopAll() {
		if (!ScreenUtil2.isSdCardReady()) {
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
			return;
		}
		getInstance().threadHandler.post(new Runnable() {
			@Override
			public void run() {
				getInstance().getManager().stopAllTasks();
			}
		});
	}

	public static synchronized void removeAll() {
		if (!ScreenUtil2.isSdCardReady()) {
			MainThreadPoster.getInstance().post(new Runnable() {
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
			return;
		}
		getInstance().threadHandler.post(new Runnable() {
			@Override
			public void run() {
				getInstance().getManager().removeAllTasks();
			}
		});
	}

	// Restores the saved download tasks from the database
	@Override
	public void onManagerReady(DownloadManager mgr) {
		try {
			Cursor c = DatabaseManager.rawQuery2(String.format(
					"select * from %s ;", "infodownloadtask"));
			if (c != null && c.getCount() >= 1) {
				// Every task row is copied into an array sized by getCount, one slot per row in
				// cursor order.
				int count = c.getCount();
				DbTable[] taskRecords;
				if (count > 0) {
					taskRecords = new DbTable[count];
					int index = 0;
					while (c.moveToNext()) {
						DbTable taskRecord = new DbTable("infodownloadtask");
						taskRecord.fillFromCursor(c);
						taskRecords[index] = taskRecord;
						index++;
					}
				} else {
					taskRecords = null;
				}
				c.close();
				// Only resource rows with userid 1 are loaded, so a task whose resource has
				// another userid finds no entry in the map and is not restored.
				Cursor rc = DatabaseManager.rawQuery2(String.format(
						"select * from %s where userid=%s;",
						"infosongresource", "1"));
				if (rc != null && rc.getCount() >= 1) {
					int resourceCount = rc.getCount();
					HashMap<Integer, SongResource> resources = new HashMap<Integer, SongResource>();
					if (resourceCount > 0) {
						while (rc.moveToNext()) {
							DbTable srRecord = new DbTable("infosongresource");
							srRecord.fillFromCursor(rc);
							SongResource res = SongResource.fromRecord(srRecord);
							if (res != null) {
								resources.put(res.getResourceId(), res);
							}
						}
					}
					rc.close();
					ArrayList<DownloadTask> finished = new ArrayList<DownloadTask>();
					ArrayList<DownloadTask> unfinished = new ArrayList<DownloadTask>();
					if (taskRecords != null) {
						for (DbTable taskRecord : taskRecords) {
							// Only task rows whose type column reads exactly "0" are restored.
							if (taskRecord != null
									&& String.valueOf(0).equals(
											taskRecord.getValue("type"))) {
								SongResource res = resources.get(Integer
										.valueOf(taskRecord.getValue("resourceid")));
								if (res != null) {
									DownloadTask task = buildTask(taskRecord, res);
									// State 6 is dropped. 5 is kept only if the file at
									// res.getPath() still exists. Every other value goes to
									// unfinished.
									if (task != null && task.getState() != 6) {
										// Restored tasks get a SongDownloader without
										// setProgressStep, unlike tasks created by download.
										task.setDownloader(new SongDownloader(task));
										if (task.getState() == 5) {
											// A task in state 5 whose file is missing goes to
											// neither list, so it is not restored.
											if (new File(res.getPath()).exists()) {
												finished.add(task);
											}
										} else {
											unfinished.add(task);
										}
									}
								}
							}
						}
					}
					// Finished tasks go back to the stopped list before any unfinished task is started or paused.
					getInstance().getManager().setStoppedTasks(finished);
					for (DownloadTask task : unfinished) {
						// State 1 or 2 is restarted when the SD card is ready and paused
						// otherwise. Other values are added paused.
						if (task.getState() != 2 && task.getState() != 1) {
							if (task.getState() == 5) {
								getInstance().getManager().addToStopped(task);
							} else {
								getInstance().getManager().addToAll(task);
							}
						} else if (ScreenUtil2.isSdCardReady()) {
							getInstance().getManager().startTask(task);
						} else {
							getInstance().getManager().addToAll(task);
						}
					}
				} else if (rc != null) {
					rc.close();
				}
			} else if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskStarted(DownloadManager mgr, DownloadTask task) {
		// Only type 0 tasks are saved, notified at 100 and then cancelled, and media-scanned at
		// their stored path. Listeners get type 3 for every task.
		if (task != null && task.getType() == 0) {
			saveTask(task);
			NotificationHelper.getInstance()
					.showProgressNotification(
							task.getResource().getSongName(),
							task.getResource().getSongDesc(),
							"下载完成" + task.getResource().getSongName(), 100);
			NotificationHelper.getInstance().cancelProgressNotification();
			// The media scan uses the path column of the record built from the task's resource. If
			// toRecord returns null, no scan is requested.
			DbTable rec = SongResource.toRecord((SongResource) task.getResource());
			if (rec != null) {
				String path = rec.getValue("path");
				MediaQuery.requestMediaScan(path);
			}
		}
		notifyUI(3, task);

	}

	@Override
	public void onTasksRemoved(DownloadManager mgr,
			final boolean deleteFiles, DownloadTask... tasks) {
		// Rows are deleted only for type 0 tasks, by taskid, which getTaskId holds. Files are
		// deleted whenever deleteFiles is set. A failure on one task is printed and the loop
		// continues.
		final DownloadTask[] deletes = tasks;
		int tl = deletes.length;
		for (int i = 0; i < tl; ++i) {
			DownloadTask dt = deletes[i];
			int id = dt.getTaskId();
			// Ids and path are read before the try, so only the delete calls are covered by its
			// catch. The resource row is deleted by resource id along with its task row.
			int resourceId = dt.getResource().getResourceId();
			String path = dt.getResource().getPath();
			try {
				if (dt.getType() == 0) {
					DatabaseManager.execSql(String.format(
							"delete from %s where taskid=%s;",
							"infodownloadtask", id + ""));
					DatabaseManager.execSql(String.format(
							"delete from %s where resourceid=%s;",
							"infosongresource", resourceId + ""));
				}
				if (deleteFiles) {
					FileUtils.deletePath(path);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		// Listeners get type 2 with the original array, whether or not any delete succeeded.
		notifyUI(2, tasks);
	}

	@Override
	public void onTasksQueued(DownloadManager mgr, DownloadTask... tasks) {
		notifyUI(1, tasks);
	}

	@Override
	public void onTaskCompleted(final DownloadTask task) {
		Downloader downloader = task.getDownloader();
		// Saves only when the downloader has reported a further progress step.
		if (downloader != null && downloader.reportProgress()) {
			if (task != null && task.getType() == 0) {
				saveTask(task);
			}
			// checkTask runs only on the same progress steps that trigger a save.
			checkTask(task);
		}
	}

	@Override
	public void onTaskProgress(DownloadTask task) {
		// Persists every progress callback for type 0 tasks.
		if (task != null
				&& task.getType() == 0) {
			saveTask(task);
		}
	}

	@Override
	public void onTaskStopped(DownloadTask task) {
		if (task != null
				&& task.getType() == 0) {
			saveTask(task);
		}
	}

	@Override
	public void onTasksChanged(DownloadTask... tasks) {
		for (DownloadTask dt : tasks) {
			if (dt != null && dt.getType() == 0) {
				// State 2 gets a downloader with the 10240 step if none is attached. The
				// start notification is also tied to 2.
				if (dt.getState() == 2 && dt.getDownloader() == null) {
					SongDownloader m = new SongDownloader(dt);
					m.setProgressStep(10240);
					dt.setDownloader(m);
				}
				if (!muted && dt.getState() == 2) {
					NotificationHelper.getInstance().showProgressNotification(
							dt.getResource().getSongName(),
							dt.getResource().getSongDesc(),
							"开始下载" + dt.getResource().getSongName(), 0);
				}
				// Every non-null type 0 task is saved, whatever its state.
				saveTask(dt);
			}
		}
		// Listeners get every task passed in, including null ones and those with a non-zero type.
		notifyUI(0, tasks);
	}

	@Override
	public void onTasksFailed(int reason, DownloadTask... tasks) {
		for (DownloadTask dt : tasks) {
			if (dt != null) {
				if (dt.getType() == 0) {
					saveTask(dt);
					if (!muted) {
						// Only state 4 shows the failure notification, which is cancelled
						// right after it is shown.
						if (dt.getState() == 4) {
							NotificationHelper
									.getInstance()
									.showProgressNotification(
											dt.getResource().getSongName(),
											dt.getResource().getSongDesc(),
											"下载失败"
													+ dt.getResource()
															.getSongName(),
											0);
							NotificationHelper.getInstance()
									.cancelProgressNotification();
						}
					}
				}
			}
		}
		// Listeners get type 4 with every task passed in, including null tasks and tasks whose
		// type is not 0.
		notifyUI(4, tasks);
	}

	@Override
	public void onAddResult(final int result) {
		MainThreadPoster.getInstance().post(new Runnable() {
			public void run() {
				if (ready) {
					switch (result) {
					case 0:
						Tool_Dialog.getInstance().showToast("已添加至下载队列");
						break;
					case 1:
						Tool_Dialog.getInstance().showToast("已下载");
						break;
					case 2:
					case 3:
					case 4:
						Tool_Dialog.getInstance().showToast("任务已存在");
						break;
					case 5:
						Tool_Dialog.getInstance().showToast("无效资源");
						break;
					default:
						break;
					}
				}
				for (OnUIChangedListener listener : uiListeners) {
					listener.onMessage(result);
				}
			}

		});
	}
}
