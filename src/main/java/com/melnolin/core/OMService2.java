/*
 * Acts as a process-wide client for a remote IService player. connect() stores the binder, starts
 * a HandlerThread whose ServiceMessageHandler forwards playback commands to it, and registers
 * clientCallback so the service's progress events come back. Play requests first take audio focus
 * and then post messages instead of calling the binder directly, so remote calls run in order off
 * the caller's thread. Focus changes, phone calls and the music-command broadcast all pause
 * through one AudioFocusHelper, which remembers which source paused playback so that only that
 * same source can resume it. Play methods send nothing until connect() has run.
 */
package com.melnolin.core;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnolin.dl.SongDownloader;
import com.melnolin.dl.SongResource;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.sdl_session.DownloadUtils;
import com.melnolin.tool.Tool_PlayCtrl;

public class OMService2 {
	
	static String TAG = OMService2.class.getSimpleName();

	/**
	 * Marker type with no members; the focus listener, broadcast receiver and phone listener
	 * implement it so AudioFocusHelper can tell by object identity which of them caused a pause.
	 */
	interface Action {
	}

	private static OMService2 instance = new OMService2();

	/**
	 * Guards connect() against running twice; only disconnect() sets it back to false.
	 */
	private boolean connected = false;
	private IService service = null;
	private Context context = null;
	Handler callbackHandler = null;
	/**
	 * Holds the stub actually registered, so disconnect() unregisters that same object.
	 */
	private IClient.Stub clientStub = null;
	private HandlerThread messageThread = null;
	/**
	 * Runs on messageThread; stays null until connect(), and every sender checks it first.
	 */
	ServiceMessageHandler messageHandler = null; 
	OMService2.AudioFocusHelper focusHelper;
	/**
	 * Invoked by the service through binder, so it only repackages each event as a Message.
	 * onProgress goes to the handler from setCallbackHandler with status as what and percent as
	 * arg1. onSongProgress goes to messageHandler with the resource in "song_res" and percent in
	 * "extra", which handleMessage reads for codes below 1000.
	 */
	private final IClient.Stub clientCallback = new IClient.Stub() {
		@Override
		public void onProgress(int status, int percent) {
			if (callbackHandler != null) {
				Message message = callbackHandler.obtainMessage();
				message.what = status;
				message.arg1 = percent;
				callbackHandler.sendMessage(message);
			}
		}

		@Override
		public void onSongProgress(SongResource res, int status, int percent) {
			if (messageHandler != null) {
				Message message = messageHandler.obtainMessage();
				message.what = status;
				Bundle data = new Bundle();
				data.putParcelable("song_res", res);
				data.putInt("extra", percent);
				message.setData(data);
				messageHandler.sendMessage(message);
			}
		}
	};
	
	private OMService2.MusicBroadcastReceiver musicReceiver = new OMService2.MusicBroadcastReceiver();
	/**
	 * abandonAudioFocus2() nulls this and connect() creates a new one, so a later session uses a
	 * different Action identity.
	 */
	private OnAudioFocusChangeListener audioFocusListener = new OMService2.OnAudioFocusChangeListener();
	
	private OMService2(){
	}
	
	public static OMService2 getInstance(){
		return instance;
	}
	
	/**
	 * Creates a new OMPhoneStateListener on each call and keeps no reference to it; that listener
	 * is the Action that pauses on ringing or off-hook and resumes on idle.
	 */
	private void registerPhoneListener(Context context){
		LogUtil.debug(TAG, "regist telephony listener");
		if (context != null) {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			PhoneStateListener stateListener = new OMService2.OMPhoneStateListener();
			telManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	/**
	 * Registers only when service is set, which connect() does just before calling this; a remote
	 * failure is only logged and connect() still marks itself connected.
	 */
	private void registerClient(IClient.Stub client) {
		if (service != null) {
			clientStub = client;
			try {
				service.registerCallback(clientStub);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resetting first makes an explicit play discard any pause recorded by focus, a call or the
	 * broadcast. For example, after a call pauses playback and the user presses play,
	 * pendingAction is null, so the call ending no longer starts playback a second time. The
	 * result of the focus request is not checked.
	 */
	private void requestAudioFocus2() {
		LogUtil.debug(TAG, "requestAudioFocus");
		if (focusHelper != null) {
			focusHelper.reset();
		}
		if (context != null) {
			AudioManager AudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			AudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO) 
	private void abandonAudioFocus2() {
		// abandonAudioFocus exists from API 8. Nulling the listener afterwards makes repeated
		// calls do nothing.
		if (Build.VERSION.SDK_INT >= 8) {
			LogUtil.info(TAG, "Abandon audio focus");
			if (context != null && audioFocusListener != null) {
				AudioManager AudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				AudioManager.abandonAudioFocus(audioFocusListener);			
				audioFocusListener = null;
			}
		}
	}
	
	/**
	 * Queued on the handler thread rather than sent straight to the binder, so it runs after any
	 * open or start messages already waiting.
	 */
	final void sendPauseMessage() {
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(ServiceMessageHandler.PAUSE_MEDIAPLAYER);
		}
	}
	
	/**
	 * pausedByFocus and pendingAction together record one interruption; the methods are
	 * synchronized so both fields always change together.
	 */
	class AudioFocusHelper {
		private boolean pausedByFocus;
		private OMService2.Action pendingAction;
		
		AudioFocusHelper(){
			this.pausedByFocus = false;
			this.pendingAction = null;
		}
		
		public synchronized void reset(){
			pausedByFocus = false;
			pendingAction = null;
		}

		/**
		 * Resumes only for the same Action object that caused the pause. For example, a call
		 * pauses playback (pendingAction = phone listener), a later focus gain returns false, and
		 * only CALL_STATE_IDLE restarts it. startPlayback re-requests focus and so calls reset()
		 * again; the monitor is reentrant, so that nested call on the same thread does not block.
		 */
		public synchronized boolean tryResume(OMService2.Action act) {
			
			if(pendingAction == act && pausedByFocus){
				pendingAction = null;
				pausedByFocus = false;
				
				LogUtil.info(TAG, "AUIDOFOCUS_TEST >>> AudioFocusHelper start");
				startPlayback();
				Tool_PlayCtrl.getInstance().updateState(2);
				return true;
			}else{
				return false;
			}
		}

		/**
		 * Only the first interruption is recorded: while pausedByFocus is true, later causes are
		 * ignored and the first one keeps the right to resume. Nothing is recorded when the player
		 * is idle, so an interruption while stopped never leads to an automatic start.
		 */
		public synchronized void forcePause(OMService2.Action reason) {
			if(!pausedByFocus && (isPlaying()||isPreparing() || isPrepared())){
				LogUtil.info(TAG, "AUIDOFOCUS_TEST >>> AudioFocusHelper forcepause");
				pausedByFocus = true;
				sendPauseMessage();
				Tool_PlayCtrl.getInstance().updateState(3);
				
				pendingAction = reason;
			}
		}
		
	}
	
	/**
	 * Any kind of gain restores full volume and tries to resume; permanent and transient loss both
	 * pause; loss that allows ducking only lowers the volume.
	 */
	class OnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener, OMService2.Action{

		@Override
		public void onAudioFocusChange(int focusChange) {
			LogUtil.info(TAG, "state change : " + focusChange);
			switch (focusChange) {
			  case AudioManager.AUDIOFOCUS_GAIN:
			  case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			  case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				  
				  LogUtil.info(TAG, "gain focus.");
				  //是否需要将播放器的音量恢复
				  setVolume(1.0f, 1.0f);
				  //tryResume only start media player
				  if(focusHelper != null)
					  focusHelper.tryResume(this);
			      break;

			  // Permanent loss is handled like transient loss, so a later gain can still resume if
			  // this listener caused the pause.
			  case AudioManager.AUDIOFOCUS_LOSS:
			  case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				  if(focusHelper != null)
					  focusHelper.forcePause(this);
				  break;

			  case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				  // Lowers the volume to 0.1 only while playing. The next gain restores 1.0.
				  if(isPlaying())
					  setVolume(0.1f, 0.1f); 
				  break;
			  default:
				  LogUtil.info(TAG, "unknow audio focus change");
				  break;
			}
		}
		
	}
	
	/**
	 * Pause and stop commands pause playback with this receiver as the cause. No branch here calls
	 * tryResume, so such a pause lasts until requestAudioFocus2 resets the helper.
	 */
	class MusicBroadcastReceiver extends BroadcastReceiver implements Action{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			String subAction = null;
			// The action is matched case-insensitively; a null or empty action is ignored.
			if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.android.music.musicservicecommand")) {
				if (bundle != null) {
					subAction = bundle.getString("command");
				}
				LogUtil.debug(TAG, "subAction:" + subAction);
				if (subAction == null) {
					return;
				}
				if (subAction.equalsIgnoreCase("pause") || subAction.equalsIgnoreCase("stop")) {
					if (focusHelper != null)
						focusHelper.forcePause(this);
				} else if (subAction.equalsIgnoreCase("togglepause")) {
					// toggling is not handled
				}
			}
		}
	}
	
	class OMPhoneStateListener extends PhoneStateListener implements OMService2.Action{
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			LogUtil.info(TAG, "onCallStateChanged: " + state);
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			  case TelephonyManager.CALL_STATE_IDLE:
			      if(focusHelper != null)
					  focusHelper.tryResume(this);
			      break;

			  case TelephonyManager.CALL_STATE_RINGING:
			  case TelephonyManager.CALL_STATE_OFFHOOK:
				  if(focusHelper != null)
					  focusHelper.forcePause(this);
				  break;
			}
		}

	}
	
	/**
	 * Returns the service's value, or -1 without a service or on remote failure.
	 */
	public long seek(long pos){
		Log.i(TAG, "seek:" + pos);
		try {
			if (service != null) {
				return service.seek(pos);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Calls the binder directly on the caller's thread, which is the focus callback's thread when
	 * ducking or restoring volume.
	 */
	public void setVolume(float left, float right){
		try {
			if (service != null) {
				service.setVolume(left, right);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops only the local downloader for the key, so later song events for it are ignored; unlike
	 * deleteSong, it leaves the service's cache alone.
	 */
	public void removeCallback(int songKey) {
		if (messageHandler != null) {
			messageHandler.removeCallback(songKey);
		}
	}

	/**
	 * A null service returns before connected is set, so a later call can retry. Registration uses
	 * c, and the context field is set only afterwards; requestAudioFocus2 and disconnect() depend
	 * on that field. A failed receiver registration is only logged and the connection goes on.
	 */
	public synchronized void connect(Context c , IService service) {
		if (!connected) {
			if (service == null) {
				Log.d(TAG, "OMService connect failed!");
				return;
			}
			
			focusHelper = new OMService2.AudioFocusHelper();
			if (audioFocusListener == null) {
				audioFocusListener = new OMService2.OnAudioFocusChangeListener();
			}
			
			registerPhoneListener(c);
			//注册音乐广播接受者
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("com.android.music.musicservicecommand");
			try{
				c.registerReceiver(musicReceiver, iFilter);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			context = c;
			this.service = service;
			// The thread must be started before getLooper(); the handler is created before
			// registerClient so song events that arrive right after registration find it.
			messageThread = new HandlerThread("client message send thread");
			messageThread.start();
			messageHandler = new ServiceMessageHandler(messageThread.getLooper(), this.service);
			registerClient(clientCallback);
			connected = true;
		}
	}

	/**
	 * onProgress events that arrive before a handler is set are dropped.
	 */
	public void setCallbackHandler(Handler handler) {
		this.callbackHandler = handler;
	}

	/**
	 * Queues STATE_OPEN with the resource and cache flag; the handler turns it into
	 * service.open().
	 */
	public synchronized void playResource(SongResource res, boolean isCache) {
		requestAudioFocus2();
		if (messageHandler != null) {
			Message message = messageHandler.obtainMessage();
			message.what = ServiceMessageHandler.STATE_OPEN;
			Bundle data = new Bundle();
			data.putParcelable("song_res", res);
			data.putBoolean("is_cache", isCache);
			message.setData(data);
			messageHandler.sendMessage(message);
		}
	}
	
	/**
	 * Queues STATE_SET_DATASOURCE; the handler skips a null path.
	 */
	public synchronized void playPath(String path) {
		requestAudioFocus2();
		if (messageHandler != null) {
			Message message = messageHandler.obtainMessage();
			message.what = ServiceMessageHandler.STATE_SET_DATASOURCE;
			Bundle data = new Bundle();
			data.putString("song_path", path);
			message.setData(data);
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * cb only gates the call and is not otherwise used; returns false when cb or service is null
	 * or the remote call fails.
	 */
	public boolean removeSession(SongDownloader cb, int songKey, boolean exit) {
		boolean ret = false;
		if (cb != null && service != null) {
			try {
				ret = service.removeSession(songKey, exit);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * The key is built from song id, quality value and format, the same encoding handleMessage
	 * uses, so cb receives the song events for exactly this resource. The callback is stored even
	 * when service is null, in which case the method returns false.
	 */
	public boolean playWithCallback(SongDownloader cb, SongResource res) {
		boolean ret = false;
		if (cb != null && res != null) {
			int key = DownloadUtils.encodeSongKey(res.getSongId(), res.getQuality().getValue(), res.getFormat());
			if (messageHandler != null) {
				messageHandler.putCallback(key, cb);
			}
			try {
				if (service != null) {
					ret = service.addToPlaylist(res);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Queued; the handler removes the callback and asks the service to drop cached data for the
	 * key.
	 */
	public void deleteSong(int songKey) {
		if (messageHandler != null) {
			Message message = messageHandler.obtainMessage();
			message.what = ServiceMessageHandler.STATE_DELETE_SONG;
			Bundle data = new Bundle();
			data.putInt("songkey", songKey);
			message.setData(data);
			messageHandler.sendMessage(message);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Does nothing unless a service is set. Clearing connected lets connect() run again, and
	 * abandoning focus makes that next connect() create a fresh focus listener.
	 */
	public void disconnect() {
		if (service != null) {
			try {
				service.unregisterCallback(clientStub);
				context.unregisterReceiver(musicReceiver);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			abandonAudioFocus2();
			service = null;
			connected = false;
		}
	}

	/**
	 * Requests focus (which also resets the helper) before queuing the start; tryResume also calls
	 * this.
	 */
	public void startPlayback() {
		requestAudioFocus2();
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(ServiceMessageHandler.START_MEDIAPLAYER);
		}
	}
	
	/**
	 * Clears any recorded interruption first so nothing resumes on its own after this pause. Call
	 * it only after connect(), because focusHelper is used without a null check.
	 */
	public void resetFocusAndPause(){
		focusHelper.reset();
		sendPauseMessage();
	}

	/**
	 * Like isPrepared and isPlaying, a synchronous binder query that returns false without a
	 * service or on remote failure; forcePause uses all three to decide whether there is anything
	 * to pause.
	 */
	public boolean isPreparing() {
		boolean ret = false;
		try {
			if (service != null) {
				ret = service.isPreparing();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean isPrepared() {
		boolean ret = false;
		try {
			if (service != null) {
				ret = service.isPrepared();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean isPlaying() {
		boolean ret = false;
		try {
			if (service != null) {
				ret = service.isPlaying();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Like getPosition, returns -1 without a service or on remote failure.
	 */
	public int getDuration() {
		int ret = -1;
		try {
			if (service != null) {
				ret = service.getDuration();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public int getPosition() {
		int ret = -1;
		try {
			if (service != null) {
				ret = service.getPosition();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * The handler maps RELEASE_MEDIAPLAYER to service.clearCache().
	 */
	public void clearPlayerState(){
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(ServiceMessageHandler.RELEASE_MEDIAPLAYER);
		}
	}
}
