package com.melnolin.core.play;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.melnolin.dl.SongResource;

/**
 * Runs on the service's handler thread.
 */
class OMService$ClientMsgHandler extends Handler {
	final OMService service;

	public OMService$ClientMsgHandler(OMService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The lock is held through the remote call, so register and unregister wait until delivery
		// finishes.
		synchronized (service.lock) {
			if (service.client != null && msg != null)
				try {
					if (msg.obj != null)
						service.client.onSongProgress((SongResource) msg.obj,
								msg.what, msg.arg1);
					else
						service.client.onProgress(msg.what, msg.arg1);
				} catch (RemoteException e) {
					// A failed call is only printed, and the client stays registered.
					e.printStackTrace();
				}
			else if (service.client == null && msg != null
					&& msg.what == -1000) {
				// TODO: 客户端退出， 如何处理文件
			}
		}
	}
}
