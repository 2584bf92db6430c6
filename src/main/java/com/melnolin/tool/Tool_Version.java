/*
 * Checks a remote service for a newer app version, keeps the reply's update fields in the shared
 * preference store, and turns them into a map that drives update prompts and installation.
 * fetchVersionInfo, run either directly, through run() or on checkUpdate's background thread,
 * parses the JSON reply and writes four keys to the store. getVersionInfo reads those keys back
 * and adds short version names. checkUpdate tells its callback on the main thread when that map
 * shows an update. installNewVersion opens the APK named after the stored new version in the
 * update directory, so a fetch must already have stored a version.
 */
package com.melnolin.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnolin.OMApplication;
import com.melnolin.custom.component.AppDownloadDialog;
import com.melnolin.custom.component.UpdateDialog;
import com.melnolin.directory.DirectoryType;
import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新字段工具类
 */
public class Tool_Version implements Runnable {

	/** 配置信息缓存 */
	private static PrefsStore configStore = PrefsStore.getInstance();
	
	/** 静态实例 */
	private static Tool_Version instance = new Tool_Version();	
	
	/** 同步锁 */
	private Object lock = new Object();	
	
	/**
	 * 显示更新对话框
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */
	public static Dialog showUpdateDialog(Context context, OnUpdateListener listener) {
		// The dialog is shown before startDownload is called, so download progress appears in a
		// visible dialog; the listener is passed to the dialog for its confirm and cancel
		// callbacks.
		AppDownloadDialog dialog = new AppDownloadDialog(context, listener);
		dialog.show();
		dialog.startDownload();
		return dialog;
	}
	
	/**
	 * 显示更新提示对话框
	 * 
	 * @param context
	 * @param listener
	 * @param msg
	 * @return
	 */
	public static Dialog showPromptDialog(Context context, OnUpdateListener listener, String msg) {
		// Same as showOptionalDialog except for the mode value 2 passed to UpdateDialog.
		UpdateDialog dialog = new UpdateDialog(context, listener, msg, 2);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 显示更新提示对话框
	 * 
	 * @param context
	 * @param listener
	 * @param msg
	 * @return
	 */
	public static Dialog showOptionalDialog(Context context, OnUpdateListener listener, String msg) {
		UpdateDialog dialog = new UpdateDialog(context, listener, msg, 1);
		dialog.show();
		return dialog;
	}

	/** 取得实例 */
	public static Tool_Version getInstance() {
		return instance;
	}
	
	/**
	 * 获取简易版本号
	 * 
	 * @param fullVersion
	 * @return
	 */
	public static String getSimpleVersion2(String fullVersion) {
		// Null or empty input returns null without logging. Example: "OM_android_V2.0.2_QD030011"
		// splits into four parts and part 2, "V2.0.2", starts with V, so it is returned; "a_b_c"
		// has three parts, so it is logged and null is returned.
		String simpleVersion = null;
		if (fullVersion != null && fullVersion.length() != 0) {
			String[] splits = null;
			try {
				splits = fullVersion.split("_");
			} catch (Exception e) {
				LogUtil.info("VERSION", "getSimpleVersion() 错误版本名:" + fullVersion);
				return null;
			}
			if (splits != null && splits.length == 4) {
				String tempVersion = splits[2];
				if (tempVersion != null && (tempVersion.startsWith("V") || tempVersion.startsWith("v"))) {
					simpleVersion = tempVersion;
				} else {
					LogUtil.info("VERSION", "getSimpleVersion() 错误版本名:" + fullVersion);
				}
			} else {
				LogUtil.info("VERSION", "getSimpleVersion() 错误版本名:" + fullVersion);
			}
		}
		return simpleVersion;
	}
	
	/**
	 * 安装新版本APK
	 * 
	 * @param context
	 */
	public static void installNewVersion(Context context) {
		// The toast is posted through MainThreadPoster so it is shown from the main thread,
		// whichever thread calls this.
		if (!ScreenUtil2.isSdCardAvailable()) {
			// 没有SD卡
			MainThreadPoster.getInstance().post(new Runnable() {

				@Override
				public void run() {
					Tool_Dialog.getInstance().showToast("\u8BF7\u786E\u8BA4SD\u5361\u5B89\u88C5\u6B63\u5E38");
				}
			});
			return;
		}
		
		// With a null context nothing is installed and no message is shown.
		if (context != null) {
			
			HashMap<String, String> map = getVersionInfo();
			
			String version = map.get("VERSION_NEW_VERSION");
			
			String updateDir = OMApplication.getInstance().getDirectoryManager().getPath(DirectoryType.UPDATE);
			String filename = updateDir + File.separator + version + ".apk";
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file URI with the APK MIME type lets the system package installer open the saved
			// file.
			intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
			context.startActivity(intent);

		}
	}
	
	/**
	 * 是否需要更新
	 * @param cb
	 */
	public void checkUpdate(final OnUpdateCB cb) {
		/**
		 * 是否需要更新 线程
		 */
		new Thread() {

			@Override
			public void run() {
				// The fetch runs on this background thread because it does network I/O; if it
				// stores nothing, the map below holds the values stored earlier.
				fetchVersionInfo();
				HashMap map = Tool_Version.getVersionInfo();
				// Boolean.valueOf yields true only for "true" in any letter case, so a missing
				// value counts as no update.
				boolean flag = Boolean.valueOf((String) map.get("VERSION_NEED_UPDATE")).booleanValue();
				String s = (String) map.get("VERSION_NEW_VERSION_SIMPLE");
				// Both conditions are needed: the flag alone is not enough if the new version name
				// has no simple form.
				if (flag && !TextUtils.isEmpty(s)) {
					// 需要更新 且 拿到新版本
					MainThreadPoster.getInstance().post(new Runnable() {

						/** 通知回调有可用更新 */
						@Override
						public void run() {
							if (cb != null) {
								cb.onUpdateAvailable();
							}

						}
					});
				}
			}
		}.start();
	}

	/**
	 * 取得版本更新信息
	 * 
	 * @return
	 */
	public static HashMap<String, String> getVersionInfo() {
		
		// A new map is built on each call from stored values only, so this works offline.
		HashMap<String, String> map = new HashMap<String, String>();
		
		// 是否需要更新
		String needUpdate = configStore.getString("VERSION_NEED_UPDATE");
		
		// 新版本
		String newVersion = configStore.getString("VERSION_NEW_VERSION");
		
		// 更新url
		String updateURL = configStore.getString("VERSION_NEW_URL");
		
		// 下载版本号
		String downloadVersion = configStore.getString("VERSION_DOWNLOAD_VERSION");
		
		// 下载路径
		String downloadPath = configStore.getString("VERSION_DOWNLOAD_PATH");
		
		// 是否强制更新
		String forceUpdate = configStore.getString("VERSION_FORCE_UPDATE");
		
		// 填充MAP		
		map.put("VERSION_CURRENT_VERSION_SIMPLE", getSimpleVersion2("OM_android_V2.0.2_QD030011"));
		// Normalises the flag: null or anything other than "true" in any case becomes "false".
		map.put("VERSION_NEED_UPDATE", String.valueOf(Boolean.valueOf(needUpdate)));
		map.put("VERSION_NEW_VERSION", newVersion);
		map.put("VERSION_NEW_VERSION_SIMPLE", getSimpleVersion2(newVersion));
		map.put("VERSION_NEW_URL", updateURL);
		map.put("VERSION_DOWNLOAD_VERSION", downloadVersion);
		map.put("VERSION_DOWNLOAD_PATH", downloadPath);
		map.put("VERSION_FORCE_UPDATE", forceUpdate);
		
		return map;
	}

	/** 设置新版本数据 */
	@Override
	public void run() {
		// Refreshes the stored values without notifying anyone, for use when this object is passed
		// to a thread.
		fetchVersionInfo();		
	}
	
	/**
	 * 取得版本信息
	 */
	public void fetchVersionInfo() {
		
		// If the ping check fails, nothing is fetched and the stored values stay as they were.
		if (NetworkMonitor.pingServer(10)) {

			DLWrapper dlWrapper = new DLWrapper();

			String url = "http://tracks.example/1001/version/OM_android_V2.0.2_QD030011";

			byte[] result = dlWrapper.fetch(url);
			LogUtil.info("VERSION", "run() get() url:" + url);
			int count = 0;
			// After the first fetch, up to three more attempts are made with fetchBytes, four
			// attempts at most.
			while (result == null && count < 3) {
				result = dlWrapper.fetchBytes();
				count++;
			}

			if (result != null) {
				
				JSONObject jObj = null;
				
				try {
					// A reply that is not valid JSON ends the method and keeps the old stored
					// values.
					jObj = new JSONObject(new String(result));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				LogUtil.info("VERSION", jObj.toString());

				// Only the array under "190" is read; if it is missing, nothing is stored.
				JSONArray array = jObj.optJSONArray("190");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						
						JSONObject tempJobj = array.optJSONObject(i);
						if (tempJobj != null) {
							String pname = tempJobj.optString("pname");
							String pvalue = tempJobj.optString("pvalue");
							
							String key = null;
							if ("update".equals(pname)) {
								key = "VERSION_NEED_UPDATE";
								// A value of "1" becomes "true" and anything else "false", the
								// form getVersionInfo reads back.
								pvalue = String.valueOf("1".equals(pvalue));
							} else if ("version".equals(pname)) {
								// The version names the saved APK, so one that would leave the update
								// folder is not kept.
								if (!new File(pvalue).getName().equals(pvalue)) {
									continue;
								}
								key = "VERSION_NEW_VERSION";
							} else if ("url".equals(pname)) {
								key = "VERSION_NEW_URL";
							} else if ("force".equals(pname)) {
								key = "VERSION_FORCE_UPDATE";
								pvalue = String.valueOf("1".equals(pvalue));
							} else {
								// Entries with any other pname are ignored.
								continue;
							}
							
							// The lock belongs to this instance, so it orders writes only among
							// threads that use the same object, such as the shared one from
							// getInstance.
							synchronized (lock) {
								configStore.putString(key, pvalue);
							}

						}

					}
				}
			}
		}
	}
	
	/**
	 * 更新回调
	 */
	public interface OnUpdateCB {

		/** 需要更新 */
		void onUpdateAvailable();

	}

	/**
	 * 升级
	 */
	public interface OnUpdateListener {

		/** 确定 */
		void onConfirm();

		/** 取消 */
		void onCancel();
	}
}
