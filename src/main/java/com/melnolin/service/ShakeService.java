/*
 * Hosts the shake detector as a started service. A start intent with the shake action turns the
 * sensor on or off to match the shake preference, and each detected shake skips to the previous or
 * next item while playing. An exit broadcast stops the service, and onDestroy then stops the
 * sensor.
 */
package com.melnolin.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.melnolin.core.OMService2;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.tool.Tool_PlayCtrl;

public class ShakeService extends Service implements
		ShakeShuffleSensor.OnShakeListener {

	private ShakeShuffleSensor shakeSensor;

	/**
	 * Registered in onCreate. The exit action stops this service, which leads to onDestroy and
	 * stops the sensor.
	 */
	protected BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug("ShakeService", "onReceive " + intent.getAction());
			if (intent.getAction().equals("com.melnolin.player.intent.EXIT")) {
				ShakeService.this.stopSelf();
			}
		}
	};

	/**
	 * Creates the sensor once and reuses it; startListening does nothing if it is already
	 * listening or the preference is off.
	 */
	private void startShakeSensor() {
		if (shakeSensor == null) {
			shakeSensor = new ShakeShuffleSensor(this);
			shakeSensor.setOnShakeListener(this);
		}
		shakeSensor.startListening();
	}

	private void stopShakeSensor() {
		if (shakeSensor != null) {
			shakeSensor.stopListening();
		}
	}

	@Override
	public void onShake(int which) {
		// 0 means previous and 1 means next. Either one acts only while isPlaying reports true.
		if (which == 0) {
			// Send last song message
			if (OMService2.getInstance().isPlaying()) {
				Tool_PlayCtrl.getInstance().playPrevious();
			}
		} else if (which == 1) {
			// Send next song message
			if (OMService2.getInstance().isPlaying()) {
				Tool_PlayCtrl.getInstance().playNext();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding gives no interface; the service is used only by starting it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melnolin.player.intent.EXIT");

		try {
			this.registerReceiver(this.exitReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		stopShakeSensor();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int status;
		// A null intent or an empty action changes nothing, so the sensor keeps its current state.
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			status = super.onStartCommand(intent, flags, startId);
		} else {
			String action = intent.getAction();
			// Read on each start command, so sending the shake action again after the setting
			// changes applies the new value.
			boolean shakeEnable = PrefsStore.getInstance().getBooleanOr("setting_shakechangesong",true);

			if (action.equals("cn.kuwo.player.shake")) {
				if (shakeEnable)
					startShakeSensor();
				else
					stopShakeSensor();
			}

			status = super.onStartCommand(intent, flags, startId);
		}
		return status;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
