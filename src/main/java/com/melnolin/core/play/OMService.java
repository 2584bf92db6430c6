/*
 * Runs music playback and song downloads in a long-lived service that clients reach through a
 * bound interface. onCreate builds a handler thread, a player and a cache. Cache and
 * download-session events funnel through postToClient into ClientMsgHandler, which forwards each
 * message to the single registered client callback. The binder stub delegates playback calls to
 * the player and cache calls to CacheManager, and pairs each added song with a session listener
 * kept in sessions. The service holds a partial wake lock and a foreground notification from
 * onCreate until onDestroy, which releases everything and then kills its own process.
 */
package com.melnolin.core.play;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import com.melnolin.core.IClient;
import com.melnolin.core.IService;
import com.melnolin.dl.SongResource;
import com.melnolin.tool.NotificationHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.sdl_session.DownloadSessionManager;
import com.melnolin.sdl_session.DownloadUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class OMService extends Service {
	final String tag = OMService.class.getSimpleName();
    
	PlayerManager player = null;
	private HandlerThread handlerThread = null;
	private CacheManager cacheManager = null;

	/**
	 * Partial wake lock that keeps the CPU running while the screen is off; it is acquired once in
	 * onCreate and released in onDestroy.
	 */
	private PowerManager.WakeLock wakeLock;

	
	/**
	 * Resolved by reflection in onCreate: either startForeground and stopForeground are found, or
	 * both are null and setForeground is used instead; the compat methods branch on which one is
	 * set.
	 */
	private Method setForegroundMethod;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	/**
	 * Argument arrays shared by every reflective call and filled just before each invoke.
	 */
	private Object[] setForegroundArgs = new Object[1];
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	private NotificationManager notificationManager;

	private static final Class<?>[] setForegroundParams = new Class[] { boolean.class };
	private static final Class<?>[] startForegroundParams = new Class[] { int.class, Notification.class };
	private static final Class<?>[] stopForegroundParams = new Class[] { boolean.class };
	
	/**
	 * Guards client: it is held while the binder sets or clears client and while the handler
	 * thread calls into it, so the callback cannot be cleared mid-call.
	 */
	Object lock = new Object();
	IClient client = null;
	ClientMsgHandler clientHandler = null;
	/**
	 * Session listeners keyed by the encoded song key built in addToPlaylist; removeSession looks
	 * them up by that same key.
	 */
	HashMap<Integer, ServiceSessionListener> sessions;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(tag, "onBind");		
		return  binder;
	}
	
	/**
	 * Each binder call works on this service's fields, so onBind hands the same stub to every
	 * client.
	 */
	private final IService.Stub binder = new ServiceStub(this);

	
	@Override
	public void onCreate() {
		Log.i(tag, "onCreate");	
		

		super.onCreate();		
		 
		// create the broadcast filter
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melnolin.player.intent.EXIT");
		// register the receiver with the filter specified above
		try {
			this.registerReceiver(exitReceiver, filter);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		
		// Client messages are handled on this thread rather than the main thread; its looper is
		// quit in onDestroy.
		handlerThread = new HandlerThread("client message handle thread");
		handlerThread.start();

		clientHandler = new ClientMsgHandler(this, handlerThread.getLooper());
		
		player = new PlayerManager(clientHandler);
		cacheManager = CacheManager.getInstance();
		// Cache load results reach the client as code 100 when a resource has loaded and 101 when
		// it failed.
		cacheManager.setOnCompletionHandler(new CacheCompletionHandler(this));
		sessions = new HashMap<Integer, ServiceSessionListener>();
		
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		// Not reference counted, so the single release in onDestroy frees the lock however many
		// times acquire ran.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();


		//Notification
		NotificationHelper.getInstance().setContext(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = NotificationHelper.getInstance().buildNotification("海洋音乐", "欢迎使用海洋音乐", "海洋音乐",null);
		
		try {
		    // getClass().getMethod finds public methods, including inherited ones; if either is
		    // missing, the catch falls back to setForeground.
		    startForegroundMethod = getClass().getMethod("startForeground", startForegroundParams);
		    stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundParams);
		    // onDestroy passes the same id to stopForegroundCompat, so both calls refer to one
		    // notification.
		    startForegroundCompat(65537,notification);
		} catch (NoSuchMethodException e) {
		    // Running on an older platform.
		    startForegroundMethod = stopForegroundMethod = null;
		    try {
		        setForegroundMethod = getClass().getMethod("setForeground", setForegroundParams);
		    } catch (NoSuchMethodException ex) {
		        // With neither API present the service cannot go to the foreground, so onCreate
		        // fails.
		        throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
		    }
		    
		    startForegroundCompat(65537,notification);
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(tag, "onStartCommand");
		// The system does not restart the service on its own after killing its process.
		return START_NOT_STICKY;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(tag, "onRebind");		
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(tag, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(tag, "onUnbind");
		super.onUnbind(intent);
		// Returning true makes the system call onRebind when a client binds again after all
		// clients have unbound.
		return true;
	}

	@Override
	public void onDestroy() {	
		Log.i(tag, "onDestroy");		
		super.onDestroy();

		// Teardown order: leave the foreground and drop notifications, release the player, stop
		// the handler thread, unregister the receiver, then release the cache and the wake lock.
		stopForegroundCompat(65537);
		if(notificationManager != null)
			notificationManager.cancelAll();
		
		player.release();	
		
		// Messages still queued for the client are discarded once the looper quits.
		handlerThread.getLooper().quit();
		
		// unregister the receiver
		try {
			this.unregisterReceiver(exitReceiver);
		} catch (Exception e){
			e.printStackTrace();
		}
		CacheManager.getInstance().release();
		
		if (wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
		}
		
		// Killing the process ends static singletons such as CacheManager together with the
		// service, so every release above must run first.
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * Create a receiver for the application which shall exit when receive the
	 * broadcast.
	 */
	protected BroadcastReceiver exitReceiver = new ExitReceiver(this);
	
	/**
	 * When stopForeground is available, passing true also removes the notification; otherwise the
	 * notification is cancelled by id and setForeground(false) is called.
	 */
	void stopForegroundCompat(int id) {
	    if (stopForegroundMethod != null) {
	        stopForegroundArgs[0] = Boolean.TRUE;
	        invokeMethod(stopForegroundMethod, stopForegroundArgs);
	    }
	    else
	    {
	    	notificationManager.cancel(id);
	        setForegroundArgs[0] = Boolean.FALSE;
	        invokeMethod(setForegroundMethod, setForegroundArgs);
	    }
	   
	}
	
	/**
	 * Mirrors stopForegroundCompat: calls startForeground(id, notification) when available, or
	 * else calls setForeground(true) and then posts the notification under id.
	 */
	void startForegroundCompat(int id, Notification notification) {
	    if (startForegroundMethod != null) {
	        startForegroundArgs[0] = Integer.valueOf(id);
	        startForegroundArgs[1] = notification;
	        invokeMethod(startForegroundMethod, startForegroundArgs);
	    }
	    else 
	    {
	        setForegroundArgs[0] = Boolean.TRUE;
	        invokeMethod(setForegroundMethod, setForegroundArgs);
	        notificationManager.notify(id,notification);
	    }
	}
	
	/**
	 * Invocation failures are logged and swallowed, so a failed foreground change does not throw
	 * out of onCreate or onDestroy.
	 */
	void invokeMethod(Method method, Object[] args) {
	    try {
	        method.invoke(this, args);
	    } catch (InvocationTargetException e) {
	        Log.w("ApiDemos", "Unable to invoke method", e);
	    } catch (IllegalAccessException e) {
	        Log.w("ApiDemos", "Unable to invoke method", e);
	    }
	}
	
	/**
	 * Packs an event into a Message for ClientMsgHandler: what holds the event code, arg1 its data
	 * and obj the resource, and handleMessage picks the client callback by whether obj is null.
	 * Nothing is sent before onCreate has created the handler.
	 */
	public void postToClient(SongResource resource, int what,  int data){

		if(clientHandler != null){
			Message msgNotify = clientHandler.obtainMessage();		
			msgNotify.what = what;	
			msgNotify.arg1 = data;
			msgNotify.obj = resource;
			clientHandler.sendMessage(msgNotify);	
		}
	}
	

	/**
	 * Each playback call checks player for null and then returns a default: false for state
	 * queries and -1 for duration, position and seek.
	 */
	static class ServiceStub extends IService.Stub {
		final OMService service;

		ServiceStub(OMService service) {
			this.service = service;
		}

		@Override
		public void open(SongResource song, boolean start) {
			if (service.player != null)
				service.player.playResource(song, start);
		}

		@Override
		public boolean isPaused() {
			return service.player != null ? service.player.isPaused() : false;
		}

		@Override
		public boolean isCompleted() {
			return service.player != null ? service.player.isCompleted() : false;
		}

		@Override
		public boolean isPreparing() {
			return service.player != null ? service.player.isPreparing() : false;
		}

		@Override
		public int getDuration() {
			return service.player != null ? service.player.getDuration() : -1;
		}

		@Override
		public int getPosition() {
			return service.player != null ? service.player.getPosition() : -1;
		}

		@Override
		public void play() {
			LogUtil.info(service.tag, "AUIDOFOCUS_TEST >>> OMService start");
			if (service.player != null)
				service.player.start();
		}

		@Override
		public long seek(long position) {
			if (service.player != null)
				return service.player.seek(position);
			return -1;
		}

		@Override
		public void reset() {
			if (service.player != null)
				service.player.reset();
		}

		@Override
		public boolean isPrepared() {
			return service.player != null ? service.player.isPrepared() : false;
		}

		@Override
		public boolean isPlaying() {
			return service.player != null ? service.player.isPlaying() : false;
		}

		@Override
		public void pause() {
			LogUtil.info(service.tag, "AUIDOFOCUS_TEST >>> OMService pause");
			if (service.player != null)
				service.player.pause();
		}

		@Override
		public void stop() {
			if (service.player != null)
				service.player.stop();
		}

		@Override
		public void setDataSource(String path) {
			if (service.player != null) {
				service.player.playPath(path);
			}
		}

		@Override
		public void removeCached(int key) {
			CacheManager.getInstance().remove(key, true);
		}

		@Override
		public void clearCache() {
			CacheManager.getInstance().clear();
		}

		@Override
		public boolean addToPlaylist(SongResource resource) {
			boolean retValue = false;
			// A null resource is rejected and the method returns false.
			if (resource != null) {
				// The key combines song id, quality value and format. The same key indexes sessions
				// and is what removeSession takes.
				int key = DownloadUtils.encodeSongKey(resource.getSongId(),
						resource.getQuality().getValue(), resource.getFormat());
				// If the cache already holds this song, its length, size, path and completion
				// state are copied onto the incoming resource before it is added, so cached
				// progress carries over.
				SongResource rs = CacheManager.getInstance().get(key);
				if (rs != null) {
					resource.setLen(rs.getLen());
					resource.setSize(rs.getSize());
					resource.setPath(rs.getPath());
					resource.setComplete(rs.isComplete());
				}

				CacheManager.getInstance().add(resource);
				// put replaces any earlier listener stored under the same key; the new listener
				// registers itself with the download session manager as it is built, using a copy
				// of the resource.
				service.sessions.put(key, new ServiceSessionListener(service,
						resource.copy()));
				retValue = true;
			}

			return retValue;
		}

		@Override
		public boolean removeSession(int key, boolean exit) {
			// Returns false when no listener exists for key; otherwise it unsubscribes the
			// listener, passing exit through, and drops it from sessions.
			ServiceSessionListener slistener = service.sessions.get(key);
			if (slistener == null) {
				return false;
			}
			DownloadSessionManager.getInstance().removeSubscriber(key, slistener,
					exit);
			service.sessions.remove(key);
			return true;
		}

		@Override
		public void setVolume(float left, float right) {
			if (service.player != null)
				service.player.setVolume(left, right);
		}

		@Override
		public void registerCallback(IClient callback) {
			synchronized (service.lock) {
				// Only one client is kept; a later registration replaces the earlier one.
				service.client = callback;
			}
		}

		@Override
		public void unregisterCallback(IClient callback) {
			synchronized (service.lock) {
				// Clears the client whichever callback is passed, then queues -1000, which
				// handleMessage receives with no client set.
				service.client = null;
				service.clientHandler.sendEmptyMessage(-1000);
			}
		}
	}

	/**
	 * Create a receiver for the application which shall exit when receive the
	 * broadcast.
	 */
	static class ExitReceiver extends BroadcastReceiver {
		final OMService service;

		ExitReceiver(OMService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// finish the application
			LogUtil.debug(service.tag, "onReceive " + intent.getAction());
			// Only the EXIT action registered in onCreate calls stopSelf; onDestroy follows once
			// no client is bound.
			if (intent.getAction().equals("com.melnolin.player.intent.EXIT")) {
				service.stopSelf();
			}
		}
	}

	/**
	 * Forwards cache results to the client as code 100 for a loaded resource and 101 for a failed
	 * one, each with data -1.
	 */
	static class CacheCompletionHandler 
		implements CacheManager.OnCompletionHandler {
			final OMService service;
		@Override
		public void onLoaded(SongResource resource) {
			service.postToClient(resource, 100,-1);	
		}

		@Override
		public void onFailed(SongResource resource) {
			service.postToClient(resource, 101,-1);
		}

		CacheCompletionHandler(OMService service) {
			super();
			this.service = service;
		}
		}

	static class ClientMsgHandler extends Handler {
		final OMService service;

		public ClientMsgHandler(OMService service, Looper looper) {
			super(looper);
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Delivery happens under lock, so registerCallback and unregisterCallback wait until
			// the current callback returns.
			synchronized (service.lock) {
				if (service.client != null && msg != null)
					try {
						// Messages that carry a resource go to onSongProgress, for example a
						// download event with code 4 and the received byte count; messages without
						// one go to onProgress with only the code and data.
						if (msg.obj != null)
							service.client.onSongProgress((SongResource) msg.obj,
									msg.what, msg.arg1);
						else
							service.client.onProgress(msg.what, msg.arg1);
					} catch (RemoteException e) {
						// A failed remote call, for example from a client process that has died,
						// is printed and the message is dropped.
						e.printStackTrace();
					}
				else if (service.client == null && msg != null
						&& msg.what == -1000) {
					// TODO: 客户端退出， 如何处理文件
				}
			}
		}
	}
}
