/*
 * Hosts the app's root screen. onCreate sets up the layout and the share client, and the first
 * window-focus change schedules initMainUi. initMainUi starts the shared singletons, wires the
 * view registry, sliding menu and main panel, then either shows the first-run guide pager or goes
 * straight to the update check and incoming-intent handling. After that the activity turns
 * hardware keys, activity results, share responses and download messages into UI messages posted
 * through SlidingMenuHelper, or into toasts. Audio files opened from other apps are resolved to a
 * file path, scanned into the local library after a delay, and then played.
 */
package com.melnolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnolin.adapter.ViewPagerAdapter;
import com.melnolin.dl.DownloadManagerHelper;
import com.melnolin.dl.DownloadManagerHelper.OnUIChangedListener;
import com.melnolin.dl.DownloadTask;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.database.DatabaseManager;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.ParamStack;
import com.melnolin.framework.ui.UIEventBus;
import com.melnolin.framework.ui.ViewRegistry;
import com.melnolin.framework.ui.pinyin.PinyinDictionary;
import com.melnolin.framework.ui.slidingmenu.SlidingMenu;
import com.melnolin.library.weibo.sina.Weibo;
import com.melnolin.library.weibo.sina.sso.SsoHandler;
import com.melnolin.library.weibo.utils.WeixinManagerImpl;
import com.melnolin.local.LocalSongManager;
import com.melnolin.lockscreen.LockScreenService;
import com.melnolin.service.ShakeService;
import com.melnolin.skin.SkinManager;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.TaskScheduler;
import com.melnolin.tool.Tool_City;
import com.melnolin.tool.Tool_City.OnCityListObtain;
import com.melnolin.tool.Tool_PlayCtrl;
import com.melnolin.tool.Tool_Share;
import com.melnolin.tool.Tool_Version;
import com.melnolin.tool.Tool_Version.OnUpdateCB;
import com.melnolin.tool.Tool_Version.OnUpdateListener;
import com.melnolin.vc.PSC;
import com.melnolin.vc.VCUserInfo;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the click, item, download-UI and WeChat SDK callback interfaces, so the singletons it
 * registers with (WeixinManagerImpl, DownloadManagerHelper) can call back into this activity.
 */
@SuppressWarnings("deprecation")
public class ActRoot extends Activity implements View.OnClickListener, OnUIChangedListener,
		ItemClickListener, IWXAPIEventHandler {

	final String TAG = ActRoot.class.getSimpleName();

	SlidingMenu slidingMenu = null;

	/**
	 * Main panel looked up through UIEventBus in initMainUi, so it stays null until then;
	 * onKeyDown checks for null before every use.
	 */
	PSC pscPanel = null;
	LVCBase rightView = null;
	LVCBase leftView = null;

	/**
	 * Holds the most recent update dialog returned by Tool_Version, whether forced or optional.
	 */
	Dialog dialog = null;
	/**
	 * Shared by both update dialogs: confirming the second-stage update dialog installs the new
	 * version, and cancelling does nothing.
	 */
	public OnUpdateListener updateListener = new OnUpdateListener() {

		@Override
		public void onConfirm() {
			Tool_Version.installNewVersion(ActRoot.this);
		}

		@Override
		public void onCancel() {
		}
	};

	ImageView splashImage = null;
	ViewPager viewPager = null;
	/**
	 * Lets initMainUi run once only; cleared on the first focus change, whether focus was gained
	 * or lost.
	 */
	boolean pendingInit = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 微信
		WeixinManagerImpl.getInstance().initialWeixinApiClient(this, this);

		startService(new Intent(this, LockScreenService.class));

		setContentView(R.layout.layout_frm_root);

		splashImage = (ImageView) findViewById(R.id.id_iv_start);
		viewPager = (ViewPager) findViewById(R.id.id_vp_start);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Screen info is collected here and again in initMainUi, so the values are available
		// before the delayed initialization runs.
		DeviceParams.getInstance().collectScreenInfo(this);

		OMApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (pendingInit) {
			pendingInit = false;
			// Heavy setup is deferred 50 ms past the first focus change, so the splash layout set
			// in onCreate is already on screen while initMainUi works.
			MainThreadPoster.getInstance().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 延迟启动
					initMainUi();
				}
			}, 50);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.debug(TAG, "onConfigurationChanged");
	}

	/**
	 * Order matters here: DatabaseManager and Tool_Dialog are set up before anything that may
	 * query or toast. The registry is handed to UIEventBus and initialized before any findView
	 * call. The main panel is attached to the sliding menu before UIEventBus.start3.
	 */
	void initMainUi() {
		// 设置分享activity
		Tool_Share.getInstance().setActivity(this);

		// 预初始化一批资源
		DatabaseManager.init(this);
		Tool_Dialog.getInstance().init(this);
		ConfigManager.getInstance().initDisplay(this);
		TaskScheduler.getInstance().startAll();
		DeviceParams.getInstance().collectScreenInfo(this);
		DownloadManagerHelper.getInstance().start();
		DownloadManagerHelper.getInstance().addUIListener(this);
		NetworkMonitor.getInstance().init(this);
		NetworkMonitor.getInstance().registerReceiver();
		// 在启动的时候加载城市
		Tool_City.fetchCityList(new OnCityListObtain() {

			@Override
			public void onCityListObtained(DbTable[] obtained) {
				// City records arrive asynchronously and are stored in ConfigManager; a failure is
				// ignored.
				ConfigManager.getInstance().setConfigRecords(obtained);
			}

			@Override
			public void onCityListFailed() {
			}
		});

		// 皮肤
		SkinManager.init(this);
		// SKIN_ID defaults to 0 when it has never been stored, and the same stored value is used
		// both to set and to apply the skin.
		SkinManager.getInstance().setSkinId(PrefsStore.getInstance().getIntOr("SKIN_ID", 0));
		SkinManager.getInstance().applySkin(PrefsStore.getInstance().getIntOr("SKIN_ID", 0));

		// 设置一个默认配置
		DeviceParams.getInstance().putInt("slidingmenuselectid", R.id.menu_recommend);

		// 配置总视图
		ViewRegistry vr = new ViewRegistry();
		// The registry must be set on the bus before init, because later lookups such as
		// findView(R.id.id_main_panel) go through UIEventBus.
		UIEventBus.getInstance().setRegistry(vr);
		vr.init(this, com.melnolin.vc.config.ViewRegistry.screens, com.melnolin.vc.config.ViewRegistry.bindings, com.melnolin.vc.config.ViewRegistry.placeholders);

		PinyinDictionary.loadDictionary(this);

		slidingMenu = (SlidingMenu) this.findViewById(R.id.id_sliding_menu);
		SlidingMenuHelper.setSlidingMenu(slidingMenu);
		slidingMenu.f(0x01);
		slidingMenu.g(0);

		pscPanel = (PSC) UIEventBus.getInstance().findView(R.id.id_main_panel);
		rightView = getRightView();
		leftView = getLeftView();
		// If the play page is not registered, no pages are added, but the panel is still linked to
		// the sliding menu below.
		if (rightView != null) pscPanel.addPages(rightView, leftView);
		pscPanel.setSlidingMenu(slidingMenu);
		slidingMenu.a((View) UIEventBus.getInstance().findView(R.id.id_main_panel));
		UIEventBus.getInstance().findView(R.id.id_main_panel).attach();
		slidingMenu.c();

		UIEventBus.getInstance().start3();
		Tool_PlayCtrl.getInstance().loadPlayList();
		// 支持微博
		ssoHandler = new SsoHandler(ActRoot.this);
		// 判断是否第一次运行
		if (PrefsStore.getInstance().getBooleanOr("app_first_login", true)) {
			viewPager.setVisibility(View.VISIBLE);
			ArrayList<View> views = new ArrayList<View>();
			// 填充viewpager
			for (int i = 0; i < ConfigManager.iconConfig.length; i++) {
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				Drawable background = null;
				try {
					background = getResources().getDrawable(ConfigManager.iconConfig[i][0]);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				}
				iv.setBackgroundDrawable(background);
				if (ConfigManager.iconConfig[i][1] == 1) {
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping a closing page clears the first-run flag, hides the pager
							// with a slide-out animation, and only then runs the update check and
							// view-intent handling that the non-first-run path runs immediately.
							PrefsStore.getInstance().putBoolean("app_first_login", false);
							viewPager.setVisibility(View.GONE);
							viewPager.startAnimation(AnimationUtils.loadAnimation(ActRoot.this, R.anim.move_left_out));
							checkForUpdate();
							handleViewIntent();
						}
					});
				}
				views.add(iv);
			}

			viewPager.setAdapter(new ViewPagerAdapter(views));

		} else {
			viewPager.setVisibility(View.GONE);

			// 检查更新
			checkForUpdate();
			handleViewIntent();
		}
		// The splash image is hidden on both paths, after the pager has been decided.
		splashImage.setVisibility(View.INVISIBLE);
		SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, 10006);
		Intent shakeLoaction = new Intent(this, ShakeService.class);
		shakeLoaction.setAction("cn.kuwo.player.shake");
		startService(shakeLoaction);
	}

	/**
	 * Asks Tool_Version for an update. The callback reads string flags from the version info map;
	 * a missing key gives Boolean.valueOf(null) = false, so nothing is shown unless needUpdate is
	 * "true" and a URL is present.
	 */
	final void checkForUpdate() {
		// 检查更新
		Tool_Version.getInstance().checkUpdate(new OnUpdateCB() {

			@Override
			public void onUpdateAvailable() {
				HashMap<String, String> info = Tool_Version.getVersionInfo();
				boolean forceUpdate = Boolean.valueOf(info.get("VERSION_FORCE_UPDATE"));
				boolean needUpdate = Boolean.valueOf(info.get("VERSION_NEED_UPDATE"));
				String newVersion = info.get("VERSION_NEW_VERSION_SIMPLE");
				String url = info.get("VERSION_NEW_URL");
				if (needUpdate && !TextUtils.isEmpty(url)) {
					String tip = String.format("有新版本啦(%s)，快去升级哦！", newVersion);
					// A forced update prompts on every check. Confirming either prompt opens the
					// update dialog, whose confirm installs through updateListener.
					if (forceUpdate) {
						dialog = Tool_Version.showPromptDialog(ActRoot.this, new OnUpdateListener() {
							@Override
							public void onConfirm() {
								Tool_Version.showUpdateDialog(ActRoot.this, updateListener);
							}

							@Override
							public void onCancel() {
							}
						}, tip);
					} else {
						long oldSet = PrefsStore.getInstance().getLongOr("last_update_prompt_time", 0);
						// Epoch milliseconds divided by 86,400,000 give a day count, so the
						// optional prompt shows at most once per UTC day. For example, a stored 3
						// * 86,400,000 + 5 is day 3; a current time of 4 * 86,400,000 + 1 is day
						// 4, so the difference is 1 and the prompt shows. A never-stored value of
						// 0 is day 0, so the first check always prompts.
						long oldDay = oldSet / (24 * 60 * 60 * 1000);
						long time = System.currentTimeMillis();
						long newDay = time / (24 * 60 * 60 * 1000);
						if (newDay - oldDay > 0) {
							PrefsStore.getInstance().putLong("last_update_prompt_time", time);
							dialog = Tool_Version.showOptionalDialog(ActRoot.this, new OnUpdateListener() {

								@Override
								public void onConfirm() {
									Tool_Version.showUpdateDialog(ActRoot.this, updateListener);
								}

								@Override
								public void onCancel() {
								}
							}, tip);
						}
					}
				}
			}

		});
	}

	/**
	 * Runs once the guide is dismissed, or at once when there is no guide. Only ACTION_VIEW
	 * intents with an audio/ MIME type go on to be scanned, and any exception (for example an
	 * intent without data) is caught and printed.
	 */
	final void handleViewIntent() {
		Intent intent = getIntent();
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			try {
				String type = intent.getType();
				if (type != null && type.startsWith("audio/")) {
					Uri data = Uri.parse(intent.getData().toString());
					scanAudioUri(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((OMApplication) getApplication()).quitAll();
	}

	private LVCBase getLeftView() {
		return (LVCBase) UIEventBus.getInstance().findView(R.id.VCPlayList);
	}

	private LVCBase getRightView() {
		return (LVCBase) UIEventBus.getInstance().findView(R.id.page_play);
	}

	/**
	 * Sends the user to the home screen instead of finishing, so this activity and its state stay
	 * alive.
	 */
	private void goToHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is resolved in priority order: close the play list, then close the play page, then
		// go home when ParamStack holds at most one entry, otherwise post a back message if the
		// panel is not busy.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (pscPanel != null && pscPanel.isPlayListVisible()) {
				SlidingMenuHelper.postUiMessage(18, -1, null, null, null, R.id.id_main_panel);
				return true;
			} else if (pscPanel != null && pscPanel.isPlayPageVisible()) {
				SlidingMenuHelper.postUiMessage(16, -1, null, null, null, R.id.id_main_panel);
				return true;
			} else if (ParamStack.size() <= 1) {
				goToHome();
				return true;
			} else if (pscPanel != null && !pscPanel.isBusy()) {
				SlidingMenuHelper.postUiMessage(2, -1, null, null, null,
						R.id.id_main_panel);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			// 响应菜单键
			showExitDialog();
			// The menu key shows the exit dialog and still passes the event on to the superclass.
			return super.onKeyDown(keyCode, event);
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& event.getRepeatCount() == 0) {
			SlidingMenuHelper.postUiMessage(132, -1, null, null, null, R.id.page_play);
			return super.onKeyDown(keyCode, event);
		}
		// Other keys, repeated presses and a back press while the panel is busy all end here
		// without reaching super.onKeyDown.
		return false;
	}

	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定要退出么？").setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The network receiver is unregistered before finish; finishing then leads to
				// onDestroy and quitAll.
				NetworkMonitor.getInstance().unregisterReceiver();
				ActRoot.this.finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Set in initMainUi and used in onActivityResult for SSO callbacks.
	 */
	public SsoHandler ssoHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 更换图片
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null,
							null, null);
					// 返回null
					if (null == cursor) {
						Tool_Dialog.getInstance().showToast("获取图像失败");
						return;
					}
					if (!cursor.moveToFirst()) {
						cursor.close();
						Tool_Dialog.getInstance().showToast("获取图像失败");
						return;
					}
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Log.i(TAG, "path=" + path);
					SlidingMenuHelper.postUiMessage(1,
							R.id.id_right_panel_useridentifier, null, null, path, R.id.id_main_panel);
				} else {
					Log.i(TAG, "path=" + uri.getPath());
					SlidingMenuHelper.postUiMessage(1,
							R.id.id_right_panel_useridentifier, null, null, uri.getPath(), R.id.id_main_panel);
				}
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				// Request 102 reuses the avatar file path that the user info view already knows.
				VCUserInfo userinfo = (VCUserInfo) UIEventBus.getInstance().findView(R.id.id_right_panel_massage);
				SlidingMenuHelper.postUiMessage(1,
						R.id.id_right_panel_useridentifier, null, null, userinfo.getAvatarFile(), R.id.id_main_panel);
			}
		} else if (requestCode == 103) {
			// Request 103 reads the cropped Bitmap from the "data" extra and writes it as JPEG at
			// quality 75 under currentUser/uid/avatar.png.
			Bundle extras = data != null ? data.getExtras() : null;
			if (extras != null) {
				Bitmap photo = (Bitmap) extras.getParcelable("data");
				// 保存到缓存
				String avatarFile = ConfigManager.getCurrentUser()
						+ File.separator
						+ ConfigManager.getInstance().getConfig("uid")
						+ File.separator + "avatar.png";
				try {
					// The folder is the path up to its last separator; mkdir creates only that
					// last level, so the parent currentUser folder must already exist.
					File avatarFolder = new File(avatarFile.substring(0, avatarFile.lastIndexOf(File.separator)));
					if (!avatarFolder.exists()) avatarFolder.mkdir();
					File file = new File(avatarFile);
					FileOutputStream fos = new FileOutputStream(file);
					photo.compress(Bitmap.CompressFormat.JPEG, 75, fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted after the try block, so this message is sent even when writing the file
				// threw.
				SlidingMenuHelper.postUiMessage(120, -1, null, null, null,
						R.id.id_right_panel_massage);
			}
		}
		// The oauth checks run after the 101/102/103 chain on the same requestCode. The
		// "oauth_comefrom" extra defaults to -1 when data or the extra is absent.
		int comFrom = -1;
		if (data != null) comFrom = data.getIntExtra("oauth_comefrom", -1);
		if (requestCode == Weibo.oauthRequestCode[0] && resultCode == Activity.RESULT_OK) {
			LogUtil.error(TAG, "新浪微博授权成功");
			onSinaBindSuccess(comFrom);
		} else if (requestCode == Weibo.oauthRequestCode[1] && resultCode == Activity.RESULT_OK) {
			LogUtil.error(TAG, "QQ空间授权成功");
			onQzoneBindSuccess(comFrom);
		} else if (requestCode == Weibo.oauthRequestCode[2] && resultCode == Activity.RESULT_OK) {
			LogUtil.error(TAG, "腾讯微博授权成功");
			onTweiboBindSuccess(comFrom);
		} else if (ssoHandler != null && requestCode == 32973) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// 新浪微博授权成功
	private void onSinaBindSuccess(int comFrom) {
		LogUtil.error(TAG, "sinaBindSuccess:" + comFrom);
		// comFrom picks the message type: 1 gives 10001, 2 gives 10010, and any other value,
		// including the default -1, gives 10013. The two handlers below map the same way to their
		// own constants.
		int nType = comFrom == 1 ? 10001 : comFrom == 2 ? 10010 : 10013;
		SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, nType);
	}

	// QQ空间授权成功
	private void onQzoneBindSuccess(int comFrom) {
		LogUtil.error(TAG, "qzoneBindSuccess:" + comFrom);
		int nType = comFrom == 1 ? 10000 : comFrom == 2 ? 10009 : 10012;
		SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, nType);
	}

	// 腾讯微博授权成功
	private void onTweiboBindSuccess(int comFrom) {
		LogUtil.error(TAG, "tweiboBindSuccess:" + comFrom);
		int nType = comFrom == 1 ? 10002 : comFrom == 2 ? 10011 : 10014;
		SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, nType);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			try {
				String type = intent.getType();
				if (type != null && type.startsWith("audio/")) {
					Uri data = Uri.parse(intent.getData().toString());
					scanAudioUri(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a file or content Uri into a file system path; any other scheme, or a null Uri, does
	 * nothing. A content query that finds no row leaves audioPath null, so nothing is scheduled.
	 */
	private void scanAudioUri(Uri audioUri) {
		if (audioUri != null) {
			String scheme = audioUri.getScheme();
			String audioPath = null;
			if ("file".equals(scheme)) {
				audioPath = audioUri.getPath();
			} else if ("content".equals(scheme)) {
				Cursor c = getContentResolver().query(audioUri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
				if (c == null) return;
				if (c.getCount() <= 0 && android.os.Build.VERSION.SDK_INT < 14) {
					c.close();
					return;
				}
				if (c.moveToNext()) {
					audioPath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
				}
				if (android.os.Build.VERSION.SDK_INT < 14) c.close();
			} else {
				return;
			}
			LogUtil.info(TAG, "path: " + audioPath);
			if (!TextUtils.isEmpty(audioPath)) {
				// 兼容部分机型
				if (audioPath.startsWith("/sdcard")) {
					String sdcardRoot = Environment.getExternalStorageDirectory().getPath();
					if (!sdcardRoot.equalsIgnoreCase("/sdcard")) {
						audioPath = audioPath.replace("/sdcard", sdcardRoot);
					}
				}
				// The scan runs 500 ms later through MainThreadPoster.
				MainThreadPoster.getInstance().postDelayed(new ScanRunnable(audioPath), 500);
			}
		}
	}

	/**
	 * Scans only the parent folder of the opened file, then looks the file up by its path. If it
	 * is found, the play list is replaced with that single song, starting at index 0. A missing
	 * file or an unknown song leaves the play list unchanged.
	 */
	class ScanRunnable implements Runnable {
		String path = null;

		public ScanRunnable(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			if (path != null && new File(path).exists()) {
				ArrayList<String> selectFolderList = new ArrayList<String>();
				selectFolderList.add(new File(path).getParent());
				LocalSongManager.scanFolders(ActRoot.this, null, selectFolderList);
				DbTable song = LocalSongManager.getLocalSongByPath(path);
				if (song != null) {
					ArrayList<DbTable> songs = new ArrayList<DbTable>();
					songs.add(song);
					Tool_PlayCtrl.getInstance().setPlayList(songs, 0);
				}
			}
		}
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String str = null;
		// Turns the WeChat SDK share result code into a toast; any code other than OK, user cancel
		// or auth denied gets the generic text.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK :
				str = "分享成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL :
				str = "分享取消";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED :
				str = "分享被拒绝";
				break;
			default :
				str = "分享返回";
				break;
		}
		Tool_Dialog.getInstance().showToast(str);
	}

	@Override
	public void onClick(View v) {
		// Every direct click is delegated to Tool_MonkeyClick, with the view and this activity as
		// the listener context.
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onItemAction(final int nType, String nText, String searchText, AdapterView<?> adapterView, View v,
			int position) {
		// Only the clicked view's id is forwarded, boxed as an Integer; the type, texts and
		// position are ignored.
		SlidingMenuHelper.postUiMessage(17, -1, null, null,
				Integer.valueOf(v.getId()), R.id.id_main_panel);
	}

	@Override
	public void onTasksUpdated(int nNotifyType, DownloadTask... tasks) {
	}

	@Override
	public void onMessage(int nEvent) {
		// Only event 9 from the download manager is acted on, by showing a toast; all other events
		// are ignored.
		if (nEvent == 9) {
			Tool_Dialog.getInstance().showToast("亲，您下载歌曲的数量已达到上限，需要登录才能无限量下载！");
		}
	}
}
