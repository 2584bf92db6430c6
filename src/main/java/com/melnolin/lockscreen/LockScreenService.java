/*
 * Keeps a screen-off listener alive for as long as the service lives. onCreate registers receivers
 * for the EXIT broadcast and for screen-off, and builds the launch intent once. On screen-off
 * while playing, a non-secure keyguard is disabled through a KeyguardLock before the activity
 * starts. onDestroy unregisters both receivers, re-enables the keyguard, and starts the service
 * again unless exiting was set.
 */
package com.melnolin.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.melnolin.core.OMService2;
import com.melnolin.framework.tool.LogUtil;

/**
 * Sticky service that opens LockScreenActivity each time the screen turns off while OMService2
 * reports isPlaying(). It stops on the EXIT broadcast.
 */
public class LockScreenService extends Service {

	Intent launchIntent = null;
	/**
	 * Set only by exitReceiver. onDestroy reads it to choose between restarting and staying
	 * stopped.
	 */
	boolean exiting = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug("LockScreenService", "onReceive " + intent.getAction());
			if (intent.getAction().equals("com.melnolin.player.intent.EXIT")) {
				exiting = true;
				stopSelf();
			}
		}
	};  
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 注册广播，监听退出
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("com.melnolin.player.intent.EXIT");
		try {
			registerReceiver(exitReceiver, exitFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context. The same
		// intent is reused for every screen-off.
		launchIntent = new Intent(LockScreenService.this, LockScreenActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		launchIntent.putExtra("startcmd", "lockscreen");
		
		// ACTION_SCREEN_OFF is only delivered to receivers registered at runtime, so it is
		// registered here.
		IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		try {
			registerReceiver(screenOffReceiver, offFilter); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The KeyguardLock is created on the first screen-off and reused after that. onDestroy
	 * re-enables it and clears it.
	 */
	KeyguardManager keyguardManager = null;
	KeyguardManager.KeyguardLock keyguardLock = null; 
	private BroadcastReceiver screenOffReceiver   = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
        	LogUtil.error("","收到消息:" + intent.getAction());
            
            if(intent.getAction().equals(android.content.Intent.ACTION_SCREEN_OFF)){
            	if(OMService2.getInstance().isPlaying()){
            		// 播放状态下自动解锁
                    keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);   
                    // The keyguard is only disabled when it is not secure. With a PIN or pattern,
                    // the activity still starts and shows over the keyguard through its own window
                    // flags.
                    if (!keyguardManager.isKeyguardSecure()) {
                    	if (keyguardLock == null) {
                    		keyguardLock =  keyguardManager.newKeyguardLock("zdLock 1");  
                    	}
                    	keyguardLock.disableKeyguard();
                    }
                    
                    startActivity(launchIntent);
            	}
            }
        } 
    };
    
    
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. The intent
		// passed in is not used.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered in its own try, so a failure with one does not skip the
		// other.
		try{
			unregisterReceiver(screenOffReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
		// Unless the EXIT broadcast stopped it, starting itself again from onDestroy brings the
		// service back and registers the screen-off receiver again.
		if (!exiting) {
			Intent restartIntent = new Intent(this, LockScreenService.class);
			startService(restartIntent);
		}
	}
}
