/*
 * Runs on the client's message thread and turns queued messages into calls on the remote IService,
 * one at a time in arrival order. Codes below 1000 are song events from the service; each carries
 * a resource in "song_res" whose encoded key selects the SongDownloader registered through
 * putCallback. Codes from 1000 up are commands posted by OMService2 that map to open,
 * setDataSource, play, pause, stop, reset, cache removal and cache clearing. The callbacks map is
 * reached from other threads through putCallback and removeCallback, so every access holds lock.
 */
package com.melnolin.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.DownloadTask;
import com.melnolin.dl.SongDownloader;
import com.melnolin.dl.SongResource;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.sdl_session.DownloadUtils;

import java.util.HashMap;

public class ServiceMessageHandler extends Handler {
	private static final String TAG = ServiceMessageHandler.class.getSimpleName();
	private IService service = null;
	/**
	 * Guards only the callbacks map; remote calls are made outside it.
	 */
	private Object lock = new Object();
	/**
	 * Event codes (0 to 5 and 100) arrive as onSongProgress status values. The split at 1000 in
	 * handleMessage depends on every event staying below 1000 and every command at or above it.
	 */
	public static final int STATE_PREPARING = 0;
	public static final int STATE_PREPARED = 1;
	public static final int STATE_DATA_RECEIVED = 2;
	public static final int STATE_COMPLETED = 3;
	public static final int STATE_FREE_SPACE = 4;
	public static final int STATE_CHECK_INTEREST = 5; 
	public static final int STATE_CHECK_SUPPORT = 100;
	public static final int STATE_SET_DATASOURCE = 1000;
	public static final int STATE_OPEN = 1001;
	public static final int START_MEDIAPLAYER = 1002;
	public static final int STOP_MEDIAPLAYER = 1003;
	public static final int PAUSE_MEDIAPLAYER = 1004;
	public static final int RESET_MEDIAPLAYER = 1005;
	public static final int STATE_DELETE_SONG = 1006;
	public static final int RELEASE_MEDIAPLAYER = 1007;
	/**
	 * Keyed by encoded song key, so there is one downloader per key and a later put replaces the
	 * earlier one.
	 */
	private HashMap<Integer, SongDownloader> callbacks = null;

	public ServiceMessageHandler(Looper looper, IService s) {
		super(looper);
		this.service = s;
		callbacks = new HashMap<Integer, SongDownloader>();
	}
	
	private void startService(){
		Log.i(TAG, "start");
		try {
			if (service != null) {
				service.play();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void playResource(SongResource res, boolean isUsedCache) {
		if (service != null) {
			try {
				service.open(res, isUsedCache);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void playPath(String path) {
		if (service != null) {
			try {
				service.setDataSource(path);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void stopPlayback(){
		Log.i(TAG, "stop");
		try {
			if (service != null) {
				service.stop();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks in the task list first and then in the downloaded tasks, matching only tasks whose getType() is
	 * 0. The key is encoded the same way as in handleMessage.
	 */
	private boolean hasSongKey(int songKey){
		// Type-0 tasks are treated as songs and their resource is cast to SongResource; a match
		// needs the same id, quality value and format, encoded as in handleMessage.
		boolean ret = false;
		for(DownloadTask task : DownloadManagerHelper.getTaskList()){
			if(task != null && task.getType() == 0){
				SongResource res = (SongResource) task.getResource();
				if(res != null){
					int key = DownloadUtils.encodeSongKey(res.getSongId(), res.getQuality().getValue(), res.getFormat());
					if(songKey == key){
						ret = true;
						break;
					}
				} 
			}
		}
		// The downloaded list is scanned only if the task list had no match.
		if(!ret){
			for(DownloadTask task : DownloadManagerHelper.getDownloadTasks()){
				if(task != null && task.getType() == 0){
					SongResource res = (SongResource) task.getResource();
					if(res != null){
						int key = DownloadUtils.encodeSongKey(res.getSongId(), res.getQuality().getValue(), res.getFormat());
						if(songKey == key){
							ret = true;
							break;
						}
					}
				}
			}
		}
		return ret;
	}
	
	private void pausePlayback(){
		Log.i(TAG, "pause");
		try {
			if (service != null) {
				service.pause();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The map entry is removed under the lock, but removeCached is called outside it, so a slow
	 * binder call does not block putCallback or removeCallback.
	 */
	private void removeSongCallback(int songKey) {
		synchronized (lock) {
			if (callbacks != null) {
				callbacks.remove(songKey);
			}
		}
		try {
			service.removeCached(songKey);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void resetPlayback(){
		Log.i(TAG, "reset");
		try {
			if (service != null) {
				service.reset();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * RELEASE_MEDIAPLAYER only clears the service's cache.
	 */
	private void releaseState(){
		try {
			service.clearCache();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void removeCallback(int songKey) {
		synchronized (lock) {
			if (callbacks != null) {
				callbacks.remove(songKey);
			}
		}
	}

	public void putCallback(int songKey, SongDownloader cb) {
		synchronized (lock) {
			if (callbacks != null) {
				callbacks.put(songKey, cb);
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int songKey = 0;
		SongDownloader callback = null;
		SongResource res = null;
		if (msg != null){
			Bundle data = msg.getData();
			// Only event codes carry "song_res". If no callback is registered for the derived key,
			// callback stays null and the event is dropped. Commands skip this step because their
			// bundles hold other keys.
			if(msg.what < 1000){
				res = data.getParcelable("song_res");
				songKey = DownloadUtils.encodeSongKey(res.getSongId(), res.getQuality().getValue(), res.getFormat());
				synchronized (lock) {
					if (callbacks != null) {
						callback = callbacks.get(songKey);
					}
				}
			}
			switch (msg.what) {
			case STATE_PREPARING: {
				if (callback != null) {
					callback.onPreparing(res);
				}
				break;
			}
			case STATE_PREPARED: {
				if (callback != null) {
					callback.onPrepared(res);
				}
				break;
			}
			case STATE_DATA_RECEIVED: {
				if (callback != null) {
					callback.onDataReceived(res);
				}
				break;
			}
			// "extra" holds the percent value from onSongProgress and is passed on as the second
			// argument.
			case STATE_COMPLETED: {
				if(data != null){
					int stubIdx = data.getInt("extra");
					if (callback != null) {
						callback.onCompleted(res, stubIdx);
					}
				}
				break;
			}
			// The "extra" value is passed as the third argument of onProgress, with 0 as the
			// second.
			case STATE_FREE_SPACE: {
				if (data != null) {
					int freeSpace = data.getInt("extra");
					if (callback != null) {
						callback.onProgress(res, 0, freeSpace);
					}
				}
				break;
			}
			case STATE_CHECK_INTEREST: {
				if (callback != null) {
					callback.isInterested(res);
				}
				break;
			}
			// Does not use the callback. It starts a download of the played resource when neither
			// task list holds a type-0 task with its key and the "setting_downwithlisten"
			// preference is true (default false). Any exception from the lookup or the download is
			// logged and ignored.
			case STATE_CHECK_SUPPORT: {
				try {
					if (res != null && !hasSongKey(songKey)
							&& PrefsStore.getInstance().getBooleanOr("setting_downwithlisten", false)) {
						DownloadManagerHelper.download(res.getQuality(), SongResource.toRecord(res), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case STATE_SET_DATASOURCE:{
				if (data != null) {
					String path = data.getString("song_path");
					if(path != null){
						playPath(path);
					}
				}
				break;
			}
			// The resource is read here because the branch for codes below 1000 did not run for
			// this command.
			case STATE_OPEN:{
				if (data != null) {
					boolean isCache = data.getBoolean("is_cache");
					res = data.getParcelable("song_res");
					playResource(res, isCache);
				}
				break;
			}
			// Removes the callback and the service's cached data for the key in "songkey".
			case STATE_DELETE_SONG: {
				if (data != null) {
					int deletekey = data.getInt("songkey");
					removeSongCallback(deletekey);
				}
				break;
			}
			case START_MEDIAPLAYER:{
				startService();
				break;
			}
			case STOP_MEDIAPLAYER:{
				stopPlayback();
				break;
			}
			case PAUSE_MEDIAPLAYER:{
				pausePlayback();
				break;
			}
			case RESET_MEDIAPLAYER:{
				resetPlayback();
				break;
			}
			case RELEASE_MEDIAPLAYER:{
				releaseState();
				break;
			}
			}
		}
	}
}
