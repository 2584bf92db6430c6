/*
 * Singleton that shows toasts and progress dialogs for one Context. init must run before any other
 * call, because it creates the dialogs that the show and dismiss methods use, and toasts are built
 * from the same context. Each show method does nothing while enabled is false.
 */
package com.melnolin.framework.tool;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import java.util.TimerTask;

import com.melnolin.framework.storage.DeviceParams;

public class Tool_Dialog {
	private Context context;
	private static Tool_Dialog instance = new Tool_Dialog();
	private ProgressDialog waitDialog;
	private long duration = 1000;
	private Dialog spareDialog ;
	private boolean enabled = true;
	 public static Tool_Dialog getInstance()
	 {
		 return instance;
	 }
	private Tool_Dialog() {
		
	}
	public void showToast(int r) {
		if(enabled){
		 Toast t = Toast.makeText(context, r, 0); 
		 t.setDuration(1000);
		 // The Y offset is half the screen height read from DeviceParams, measured down from the
		 // top.
		 t.setGravity(Gravity.TOP | Gravity.CENTER, 0, DeviceParams.getInstance().getInt("screenheight")/2);
		 t.show();
		}
	}

	public void init(Context c) {
		context = c;
		progressDialog = new ProgressDialog(context);
		waitDialog = new ProgressDialog(context);
		closeDialog = new Dialog(context);
		spareDialog = new  Dialog(context);
	}

	public void showToast(String str) {
		if(enabled){
		 Toast t = Toast.makeText(context, str, 0);
		 t.setDuration(1000);
		 t.setGravity(Gravity.TOP | Gravity.CENTER, 0, DeviceParams.getInstance().getInt("screenheight")/2);
		 t.show();
		}
	}

	public void dismissWaitDialog() {
		if (waitDialog.isShowing())
			waitDialog.dismiss();
	}

	public void showWaitDialog(String str) {
		if(enabled){
			// A call while the dialog is already showing keeps the earlier message.
			if (!waitDialog.isShowing()) {
				waitDialog.setMessage(str);
				waitDialog.show();
			}
		}
		
	}

	ProgressDialog progressDialog;
	Dialog closeDialog;
	String message;
	/**
	 * Message 0 shows progressDialog with the current message field; message 1 dismisses
	 * closeDialog only if it is showing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtil.error("Tool_Dialog", "PD show ()");
				progressDialog.setMessage(message);
				progressDialog.show();
				break;
			case 1: 
				if(closeDialog.isShowing())
					closeDialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * owner must be set before the task runs; run only posts a message, so the dialog work happens
	 * on the handler's thread.
	 */
	static class DialogTask extends TimerTask{
			Tool_Dialog owner;
			@Override
			public void run() {
				owner.handler.sendEmptyMessage(0);
			}

		}

	static class DialogTaskclose extends TimerTask{
		Tool_Dialog owner;

		@Override
		public void run() {
			owner.handler.sendEmptyMessage(1);
		}

	}

}
