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
import com.melnolin.core.IService$Stub;
import com.melnolin.dl.SongResource;
import com.melnolin.tool.NotificationHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Bound playback service. It holds a partial wake lock from onCreate to onDestroy and ends its own
 * process when it is destroyed.
 */
public class OMService extends Service {
	final String tag = OMService.class.getSimpleName();
    
	PlayerManager player = null;
	private HandlerThread handlerThread = null;
	private CacheManager cacheManager = null;

	private PowerManager.WakeLock wakeLock;

	
	private Method setForegroundMethod;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private Object[] setForegroundArgs = new Object[1];
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	private NotificationManager notificationManager;

	private static final Class<?>[] setForegroundParams = new Class[] { boolean.class };
	private static final Class<?>[] startForegroundParams = new Class[] { int.class, Notification.class };
	private static final Class<?>[] stopForegroundParams = new Class[] { boolean.class };
	
	/**
	 * Guards client. Binder threads and the client message thread both read or replace it under
	 * this lock.
	 */
	Object lock = new Object();
	IClient client = null;
	OMService$ClientMsgHandler clientHandler = null;
	HashMap<Integer, ServiceSessionListener> sessions;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(tag, "onBind");		
		return  binder;
	}
	
	private final IService$Stub binder = new OMService$1(this);

	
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
		
		
		handlerThread = new HandlerThread("client message handle thread");
		// The thread must be started before getLooper, which returns null for a thread that is not
		// alive.
		handlerThread.start();

		clientHandler = new OMService$ClientMsgHandler(this, handlerThread.getLooper());
		
		// PlayerManager receives clientHandler, so the handler has to exist first.
		player = new PlayerManager(clientHandler);
		cacheManager = CacheManager.getInstance();
		cacheManager.setOnCompletionHandler(new OMService$CacheCompletionHandler(this));
		sessions = new HashMap<Integer, ServiceSessionListener>();
		
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		// Not reference counted, so the single release in onDestroy frees it however often it was
		// acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();


		//Notification
		NotificationHelper.getInstance().setContext(this);
		// Must be set before startForegroundCompat, because its setForeground fallback posts the
		// notification through it.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = NotificationHelper.getInstance().buildNotification("海洋音乐", "欢迎使用海洋音乐", "海洋音乐",null);
		
		// startForeground and stopForeground are looked up together. If either is missing, both
		// are cleared and setForeground is used instead. If neither exists, creation fails with
		// IllegalStateException.
		try {
		    startForegroundMethod = getClass().getMethod("startForeground", startForegroundParams);
		    stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundParams);
		    // The same id is passed to stopForegroundCompat in onDestroy.
		    startForegroundCompat(65537,notification);
		} catch (NoSuchMethodException e) {
		    // Running on an older platform.
		    startForegroundMethod = stopForegroundMethod = null;
		    try {
		        setForegroundMethod = getClass().getMethod("setForeground", setForegroundParams);
		    } catch (NoSuchMethodException ex) {
		        throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
		    }
		    
		    startForegroundCompat(65537,notification);
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(tag, "onStartCommand");
		// The system does not recreate the service after killing it unless start intents are
		// pending.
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
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	@Override
	public void onDestroy() {	
		Log.i(tag, "onDestroy");		
		super.onDestroy();

		stopForegroundCompat(65537);
		if(notificationManager != null)
			notificationManager.cancelAll();
		
		player.release();	
		
		// Messages still queued for the client are dropped once the looper quits.
		handlerThread.getLooper().quit();
		
		// unregister the receiver
		try {
			// Unregistering a receiver that was never registered throws, so failures here are only
			// printed.
			this.unregisterReceiver(exitReceiver);
		} catch (Exception e){
			e.printStackTrace();
		}
		CacheManager.getInstance().release();
		
		if (wakeLock != null && wakeLock.isHeld()){
			wakeLock.release();
		}
		
		// Ends the whole process, so this must stay the last step; nothing after it would run.
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * Create a receiver for the application which shall exit when receive the
	 * broadcast.
	 */
	protected BroadcastReceiver exitReceiver = new OMService$2(this);
	
	/**
	 * On the fallback path the notification is cancelled by id here, because setForeground does
	 * not remove it.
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
	 * Failures are logged and swallowed, so the service can stay in the background without any
	 * error reaching the caller.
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
	 * Delivered on the handler thread. A non-null resource goes to onSongProgress and a null one
	 * to onProgress. Calls made before onCreate are dropped.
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
	
}
