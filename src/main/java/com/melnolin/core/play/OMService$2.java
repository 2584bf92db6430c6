package com.melnolin.core.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.melnolin.framework.tool.LogUtil;

/**
 * Create a receiver for the application which shall exit when receive the
 * broadcast.
 */
class OMService$2 extends BroadcastReceiver {
	final OMService service;

	OMService$2(OMService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// finish the application
		LogUtil.debug(service.tag, "onReceive " + intent.getAction());
		// The filter registers only this action. stopSelf destroys the service only once no client
		// is bound, and onDestroy then ends the process.
		if (intent.getAction().equals("com.melnolin.player.intent.EXIT")) {
			service.stopSelf();
		}
	}
}
