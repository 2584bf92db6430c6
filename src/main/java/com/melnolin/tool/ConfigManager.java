/*
 * Holds app-wide settings in a shared PrefsStore. loadConfigFile copies every entry of the raw
 * config resource into it, run writes client and device fields, and getConfig reads any of them
 * back by key. screenDensity keeps its default of 1.0 until initDisplay runs with an Activity, and
 * configRecords stays null until setConfigRecords is called.
 */
package com.melnolin.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.directory.DirectoryManager;
import com.melnolin.directory.DirectoryType;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.storage.StoragePaths;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

/**
 * 配置管理：读写配置项、屏幕密度、城市表缓存；定时任务里写入设备信息
 */
public class ConfigManager implements Runnable {

	static final String TAG = ConfigManager.class.getSimpleName();

	/** 版本全称，形如 OM_android_V2.0.2_QD030011 */
	static final String VERSION_FULL = "OM_android_V2.0.2_QD030011";

	/**
	 * 首次启动的引导页：{图片, 点击是否进入主界面(1)}
	 */
	public static int[][] iconConfig = {
			{ R.drawable.guide_page_1, 0 },
			{ R.drawable.guide_page_2, 0 },
			{ R.drawable.guide_page_3, 1 } };

	/** 配置信息缓存 */
	private static PrefsStore configStore = PrefsStore.getInstance();

	/** 静态实例 */
	private static ConfigManager instance = new ConfigManager();

	/** 屏幕密度 */
	public float screenDensity = 1.0f;

	/** 城市列表 */
	private DbTable[] configRecords = null;

	private ConfigManager() {
	}

	/** 取得实例 */
	public static ConfigManager getInstance() {
		return instance;
	}

	/**
	 * 用户目录，头像等放在 <用户目录>/<uid>/ 下
	 */
	public static String getCurrentUser() {
		DirectoryManager manager = OMApplication.getInstance().getDirectoryManager();
		// A null manager means the user directory can't be resolved. The toast goes through
		// MainThreadPoster so it is shown on the main thread whatever thread calls this, and the
		// fixed StoragePaths.userPath is returned instead.
		if (manager == null) {
			// 提示SD卡异常
			MainThreadPoster.getInstance().post(new Runnable() {

				@Override
				public void run() {
					Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
				}
			});
			return StoragePaths.userPath;
		}
		return manager.getPath(DirectoryType.USER);
	}

	/**
	 * 收集屏幕密度，读入配置文件
	 */
	public void initDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;
		loadConfigFile(activity);
	}

	/**
	 * 配置文件（res/raw/config）的每一项按原名写入配置：接口和图片地址、音质、激活地址等
	 */
	void loadConfigFile(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.config);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads the whole resource into memory in 1024-byte chunks, because the JSON text must
			// be complete before it is parsed.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("utf-8"));
			Iterator<String> keys = json.keys();
			// Each value is stored under its original key and overwrites any earlier value; a read
			// or parse error stops the loop, keeps the keys already written and is only logged.
			while (keys.hasNext()) {
				String key = keys.next();
				setConfig(key, json.getString(key));
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "loadConfigFile Err:" + e);
		}
	}

	public String getConfig(String key) {
		return configStore.getString(key);
	}

	public void setConfig(String key, String value) {
		configStore.putString(key, value);
	}

	public DbTable[] getConfigRecords() {
		return configRecords;
	}

	public void setConfigRecords(DbTable[] records) {
		configRecords = records;
	}

	/**
	 * 定时任务：把客户端和设备信息写入配置，激活设备和上传日志时带上
	 */
	@Override
	public void run() {
		// With the shown value, splitting on "_" gives four parts, so CN1 becomes the last part,
		// "QD030011".
		String[] splits = VERSION_FULL.split("_");
		setConfig("UA", VERSION_FULL);
		setConfig("CN1", splits[splits.length - 1]);
		setConfig("OS", "android_" + Build.VERSION.RELEASE);
		setConfig("BRAND", Build.BRAND);
		setConfig("MODEL", Build.MODEL);
		LogUtil.info(TAG, "UA >>>> " + VERSION_FULL);
	}
}
