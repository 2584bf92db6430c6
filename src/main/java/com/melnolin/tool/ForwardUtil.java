/*
 * Shows a string resource to the user, either as a dialog with a single OK button or as a short
 * toast.
 */
package com.melnolin.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 在界面上提示网络状态
 */
public class ForwardUtil {

	/**
	 * 弹出只有“确定”按钮的提示框
	 */
	public static void showAlert(Context context, int messageId) {
		new AlertDialog.Builder(context)
				.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, new CancelClickListener())
				.show();
	}

	public static void showToast(Context context, int messageId) {
		// As in showAlert, messageId must be a string resource ID.
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}
}
