/*
 * Settings screen that ties a vertical panel of buttons and four switch checkboxes to stored
 * preferences, panel navigation messages and upkeep tasks. init applies the skin, registers this
 * object as the click and checked-change listener, and caches the header and version views that
 * onEvent later fills in, so init has to run before those events arrive. Clicks are handed to
 * Tool_MonkeyClick, and onItemAction switches on the clicked view id to post a panel message,
 * start the upgrade prompt, log out or clear files under StoragePaths.imagePath. Each checkbox
 * writes its own PrefsStore key, and the entry event reads the same keys back with matching
 * defaults.
 */
package com.melnolin.vc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.core.OMService2;
import com.melnolin.directory.DirectoryType;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.storage.StoragePaths;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.service.HeadsetControlReceiver;
import com.melnolin.service.ShakeService;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.ScreenUtil2;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Version;
import com.melnolin.tool.UserSession;

import java.io.File;
import java.util.HashMap;

public class VCSettingMain extends LVCBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ItemClickListener
{
	/**
	 * Log tag used by the lifecycle messages in onEvent.
	 */
	public static final String TAG = VCSettingMain.class.getSimpleName();

	/**
	 * The four view fields are null until init looks them up; onEvent writes to them on the
	 * login-state and entry events.
	 */
	private ImageView avatarView = null;
	private TextView usernameView = null;
	private View guestView = null;
	private TextView versionView = null;

	/**
	 * Only sets vertical layout; no view is looked up here, so all findViewById work waits for
	 * init.
	 */
	public VCSettingMain(Context context)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Second-stage callback that promptUpgrade passes to Tool_Version.showUpdateDialog after the
	 * user confirms the first dialog. Confirming asks the system to view the downloaded file as an
	 * Android package archive; cancel does nothing.
	 */
	public Tool_Version.OnUpdateListener updateListener = new Tool_Version.OnUpdateListener()
	{
		@Override
		public void onConfirm()
		{
			// When storage is unavailable the package file cannot be reached, so only a toast is
			// posted through MainThreadPoster instead of being shown directly.
			if (!ScreenUtil2.isStorageAvailable())
			{
				MainThreadPoster.getInstance().post(new Runnable()
				{
					@Override
					public void run()
					{
						Tool_Dialog.getInstance().showToast("\u8bf7\u786e\u8ba4SD\u5361\u5b89\u88c5\u6b63\u5e38");
					}
				});
			}
			else
			{
				HashMap<String, String> versionInfo = Tool_Version.getVersionInfo();
				String newVersion = versionInfo.get("VERSION_NEW_VERSION");

				// The file name is VERSION_NEW_VERSION plus .apk under the UPDATE directory; a
				// value of 2.1.0 gives <update dir>/2.1.0.apk. The prompt text in promptUpgrade
				// uses VERSION_NEW_VERSION_SIMPLE instead.
				String path = OMApplication.getInstance().getDirectoryManager()
						.getPath(DirectoryType.UPDATE) + File.separator + newVersion + ".apk";

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
				// context is the inherited field; when it is null the intent is dropped without
				// any message.
				if (context != null)
				{
					context.startActivity(intent);
				}
			}
		}

		@Override
		public void onCancel()
		{
		}
	};

	/**
	 * Shows the optional confirm dialog only when VERSION_NEED_UPDATE parses as true and
	 * VERSION_NEW_URL is non-empty. A missing key reads as false, because Boolean.valueOf of null
	 * is false. Confirming opens the update dialog wired to updateListener, so installing takes
	 * two confirmations.
	 */
	private void promptUpgrade()
	{
		HashMap<String, String> versionInfo = Tool_Version.getVersionInfo();
		boolean forceUpdate = Boolean.valueOf(versionInfo.get("VERSION_FORCE_UPDATE"));
		boolean needUpdate = Boolean.valueOf(versionInfo.get("VERSION_NEED_UPDATE"));
		String newVersion = versionInfo.get("VERSION_NEW_VERSION_SIMPLE");
		String newUrl = versionInfo.get("VERSION_NEW_URL");

		if (needUpdate && !TextUtils.isEmpty(newUrl))
		{
			String promptMsg = String.format("\u786e\u5b9a\u8981\u5347\u7ea7\u5230%s\u7248\uff1f", newVersion);
			Tool_Version.OnUpdateListener listener = new Tool_Version.OnUpdateListener(){
				@Override
				public void onConfirm()
				{
					Tool_Version.showUpdateDialog(context, updateListener);
				}

				@Override
				public void onCancel()
				{
				}
			};
			Tool_Version.showOptionalDialog(context, listener, promptMsg);
		}
	}

	/**
	 * The wait dialog is shown and dismissed on the UI thread, while the deletion runs in the
	 * background. Only direct entries of StoragePaths.imagePath are deleted. File.delete does not remove a
	 * directory that still has contents, and its result is ignored. The task always reports true.
	 */
	public void clearCache()
	{
		new AsyncTask<String, Void, Boolean>(){
			@Override
			protected void onPreExecute()
			{
				Tool_Dialog.getInstance().showWaitDialog("\u6b63\u5728\u6e05\u9664\u7f13\u5b58...");
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params)
			{
				OMService2 mc = OMService2.getInstance();
				// Player state is cleared on the background thread before any file is deleted, and
				// this happens even when the image directory does not exist.
				mc.clearPlayerState();
				File cacheDir = new File(StoragePaths.imagePath);
				if (cacheDir.exists())
				{
					File[] files = cacheDir.listFiles();
					// listFiles returns null on an I/O error or when the path is not a directory;
					// both that case and an empty directory skip the loop.
					if (files != null && files.length > 0)
					{
						for (int i = 0; i < files.length; i++)
						{
							File f = files[i];
							f.delete();
						}
					}
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// Runs on the UI thread after doInBackground finishes and closes the dialog opened
				// in onPreExecute.
				Tool_Dialog.getInstance().dismissWaitDialog();
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Dispatches only on itemView's id; gid, sid, action, parent and position are unused. The
	 * handled ids are the views registered in init. Eight cases post a panel message to
	 * R.id.id_main_panel: the menu button with type 7 and target -1, the rest with type 1 and a
	 * target panel id. Two of these also pass an extra string, setting or om_setting.
	 */
	@Override
	public void onItemAction(int gid, String sid, String action, AdapterView<?> parent, View itemView, int position)
	{
		switch (itemView.getId())
		{
			/** 主页菜单 */
			case R.id.vc_setting_menu:
				SlidingMenuHelper.postUiMessage(7, -1, null, null,
						null, R.id.id_main_panel);
				break;
			/** 消息按钮 */
			case R.id.vc_setting_msg:
				SlidingMenuHelper.postUiMessage(1, R.id.VCSettingTimbre, null, null,
						null, R.id.id_main_panel);
				break;
			/** 隐私按钮 */
			case R.id.vc_setting_privacy:
				SlidingMenuHelper.postUiMessage(1, R.id.VCSettingSkin, null,
						null, null, R.id.id_main_panel);
				break;
			case R.id.vc_setting_upgrade:
				promptUpgrade();
				break;
			case R.id.vc_setting_checkupgrade:
				SlidingMenuHelper.postUiMessage(1, R.id.VCSettingFeedback, null, null,
						null, R.id.id_main_panel);
				break;
			case R.id.vc_setting_feedback:
				SlidingMenuHelper.postUiMessage(1, R.id.VCSettingSleeptimer, null, null,
						null, R.id.id_main_panel);
				break;
			case R.id.vc_setting_suggestion:
				SlidingMenuHelper.postUiMessage(1, R.id.VCSettingBindShare, null, null,
						null, R.id.id_main_panel);
				break;
			case R.id.vc_setting_share:
				SlidingMenuHelper.postUiMessage(1, R.id.VCSettingAbout, null, null,
						null, R.id.id_main_panel);
				break;
			case R.id.vc_setting_openmusicbox:
				SlidingMenuHelper.postUiMessage(1, R.id.VCLogin, null, null, "setting", R.id.id_main_panel);
				break;
			case R.id.vc_setting_om:
				SlidingMenuHelper.postUiMessage(1, R.id.VCOmRegister, null, null, "om_setting", R.id.id_main_panel);
				break;
			// Logout and cache clearing act only when getTokenStatus() returns 0; any other status
			// makes the tap do nothing. The cloud list is refreshed right after the dialog is
			// requested, not after any answer to it, and only if that view is registered.
			case R.id.vc_setting_logout:
				if (UserSession.getTokenStatus() == 0)
				{
					UserSession.showLogoutDialog();
					VCMyMusicCloud vc = (VCMyMusicCloud) viewManager.findView(R.id.vc_id_mymusic_cloud);
					if (vc != null)
					{
						vc.refreshList();
					}
				}
				break;
			case R.id.vc_setting_clearcache:
			{
				if (UserSession.getTokenStatus() == 0)
				{
					clearCache();
				}
				break;
			}
		}
	}

	/**
	 * Handles two event families: lifecycle codes sent to R.id.VCSettingMain, and type 10006,
	 * which switches the header between the signed-in and the guest state.
	 */
	@Override
	public void onEvent(UIEvent event)
	{
		switch (event.type)
		{
			case R.id.VCSettingMain:
			{
				switch (event.code)
				{
					// Code 8 fills the version label and the four checkboxes before the screen
					// shows. When a box's state changes, setChecked fires onCheckedChanged, which
					// writes the same value back and, for shake and line control, repeats the
					// service and receiver calls.
					case 8:
						LogUtil.debug(TAG, "VC\u51c6\u5907\u8fdb\u5165");
						HashMap<String, String> versionInfo = Tool_Version.getVersionInfo();
						boolean needUpdate = Boolean.valueOf(versionInfo.get("VERSION_NEED_UPDATE"));
						String newVersion = versionInfo.get("VERSION_NEW_VERSION_SIMPLE");
						// Label choice: if needUpdate is false the default text stays. If it is
						// true and the simple version is empty, the shorter alternative is used.
						// Otherwise the version, for example 2.1, fills the %s of the formatted
						// alternative.
						String versionText = "\u5df2\u662f\u6700\u65b0\u7248\u672c";
						if (needUpdate)
						{
							if (TextUtils.isEmpty(newVersion))
							{
								versionText = "\u53ef\u5347\u7ea7";
							}
							else
							{
								versionText = String.format("\u53ef\u5347\u7ea7\u81f3%s", newVersion);
							}
						}
						// The checkbox defaults are false for onlywifi and downwithlisten and true
						// for shake and line control; onCheckedChanged writes to these same keys.
						versionView.setText(versionText);
						((CheckBox)findViewById(R.id.vc_setting_onlywifi_check)).setChecked(PrefsStore.getInstance().getBooleanOr("setting_onlywifi", false));
						((CheckBox)findViewById(R.id.vc_setting_downwithlisten_check)).setChecked(PrefsStore.getInstance().getBooleanOr("setting_downwithlisten", false));
						((CheckBox)findViewById(R.id.vc_setting_shakechangesong_check)).setChecked(PrefsStore.getInstance().getBooleanOr("setting_shakechangesong", true));
						((CheckBox)findViewById(R.id.vc_setting_linecontrol_check)).setChecked(PrefsStore.getInstance().getBooleanOr("setting_linecontrol", true));
						// falls through to the closing log

					case 12:
						LogUtil.debug(TAG, "VC\u51c6\u5907\u9000\u51fa");
						break;

					// Code 9 reopens the sliding menu once the screen has been entered; codes 12
					// and 13 only log.
					case 9:
						LogUtil.debug(TAG, "VC\u5df2\u7ecf\u8fdb\u5165");
						SlidingMenuHelper.openMenu();
						break;

					case 13:
						LogUtil.debug(TAG, "VC\u5df2\u7ecf\u9000\u51fa");
						break;
				}
				break;
			}

			case 10006:
			{
				// Status 0 shows the username from the localusername config and an avatar decoded
				// from <current user>/<uid>/avatar.png. A missing or undecodable file gives null
				// and falls back to the same default head drawable that guests see.
				if (UserSession.getTokenStatus() == 0)
				{
					usernameView.setVisibility(View.VISIBLE);
					guestView.setVisibility(View.GONE);
					usernameView.setText(ConfigManager.getInstance().getConfig("localusername"));
					Bitmap bm = BitmapFactory.decodeFile(ConfigManager.getCurrentUser() + File.separator + ConfigManager.getInstance().getConfig("uid") + File.separator + "avatar.png");
					if(bm!=null&&!bm.isRecycled()){
						if (avatarView != null)
						{
							avatarView.setImageBitmap(bm);
							android.graphics.drawable.Drawable drawable=SkinResources.getDrawableFromSkin(getContext(), "play_bar_ablum_bg");
							avatarView.setBackgroundDrawable(drawable);
						}
					}else{
						if (avatarView != null)
						{
							avatarView.setImageBitmap(null);
							avatarView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "slidingmenu_head_unlog"));
						}
					}
				}
				else
				{
					usernameView.setVisibility(View.GONE);
					guestView.setVisibility(View.VISIBLE);
					avatarView.setImageBitmap(null);
					avatarView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "slidingmenu_head_unlog"));
				}
				break;
			}
		}
	}

	/**
	 * Reads every colour and drawable by name from SkinResources each time it runs, so a later
	 * call repaints this screen with whatever skin is then current; both init and release call it.
	 */
	public void applySkin()
	{
		this.setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.vc_setting_title_bar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.vc_commontitle_layout).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.vc_setting_menu).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_menu"));
		findViewById(R.id.vc_setting_user_avarter_cell).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.vc_setting_avatar).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "slidingmenu_head_unlog"));

		findViewById(R.id.vc_setting_onlywifi_check).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "selector_setting_switchbutton", true));
		findViewById(R.id.vc_setting_downwithlisten_check).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "selector_setting_switchbutton", true));
		findViewById(R.id.vc_setting_shakechangesong_check).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "selector_setting_switchbutton", true));
		findViewById(R.id.vc_setting_linecontrol_check).setBackgroundDrawable(SkinResources.getSkinDrawable(context, "selector_setting_switchbutton", true));

		((TextView)findViewById(R.id.vc_setting_songsetting)).setTextColor(SkinResources.getColor(context, "common_lightblue_text_color"));
		((TextView)findViewById(R.id.vc_setting_moresetting)).setTextColor(SkinResources.getColor(context, "common_lightblue_text_color"));
		((TextView)findViewById(R.id.vc_setting_otherhelp)).setTextColor(SkinResources.getColor(context, "common_lightblue_text_color"));
		((TextView)findViewById(R.id.vc_setting_about)).setTextColor(SkinResources.getColor(context, "common_lightblue_text_color"));

		findViewById(R.id.vc_setting_clearcache).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button1"));
		findViewById(R.id.vc_setting_logout).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));

		findViewById(R.id.vc_setting_msg).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		findViewById(R.id.vc_setting_privacy).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		findViewById(R.id.vc_setting_feedback).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		findViewById(R.id.vc_setting_suggestion).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		findViewById(R.id.vc_setting_checkupgrade).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		findViewById(R.id.vc_setting_share).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		findViewById(R.id.vc_setting_upgrade).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
	}

	/**
	 * Must run before any event arrives. It wires twelve clickable views and four checkboxes to
	 * this object and caches the views that onEvent writes to.
	 */
	@Override
	public void init()
	{
		super.init();
		applySkin();

		findViewById(R.id.vc_setting_menu).setOnClickListener(this);
		findViewById(R.id.vc_setting_msg).setOnClickListener(this);
		findViewById(R.id.vc_setting_privacy).setOnClickListener(this);
		findViewById(R.id.vc_setting_feedback).setOnClickListener(this);
		findViewById(R.id.vc_setting_suggestion).setOnClickListener(this);
		findViewById(R.id.vc_setting_checkupgrade).setOnClickListener(this);
		findViewById(R.id.vc_setting_upgrade).setOnClickListener(this);
		findViewById(R.id.vc_setting_share).setOnClickListener(this);
		findViewById(R.id.vc_setting_openmusicbox).setOnClickListener(this);
		findViewById(R.id.vc_setting_om).setOnClickListener(this);
		findViewById(R.id.vc_setting_logout).setOnClickListener(this);
		findViewById(R.id.vc_setting_clearcache).setOnClickListener(this);

		((CheckBox) findViewById(R.id.vc_setting_onlywifi_check)).setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.vc_setting_downwithlisten_check)).setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.vc_setting_shakechangesong_check)).setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.vc_setting_linecontrol_check)).setOnCheckedChangeListener(this);

		avatarView = (ImageView) findViewById(R.id.vc_setting_avatar);
		usernameView = (TextView) findViewById(R.id.vc_setting_username);
		guestView = findViewById(R.id.vc_setting_guest);

		versionView = (TextView) findViewById(R.id.vc_setting_version);
	}

	/**
	 * Only reapplies the skin; the listeners and cached views stay in place.
	 */
	@Override
	public void release()
	{
		applySkin();
	}

	/**
	 * Each switch stores its state under the key that the entry event reads. The shake switch then
	 * starts ShakeService with a fixed action and no extra data, so the intent does not carry the
	 * new value. Line control passes the value straight to HeadsetControlReceiver.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch(buttonView.getId())
		{
			case R.id.vc_setting_onlywifi_check:
				PrefsStore.getInstance().putBoolean("setting_onlywifi", isChecked);
				break;
			case R.id.vc_setting_downwithlisten_check:
				PrefsStore.getInstance().putBoolean("setting_downwithlisten", isChecked);
				break;
			case R.id.vc_setting_shakechangesong_check:
				PrefsStore.getInstance().putBoolean("setting_shakechangesong", isChecked);
				Intent i = new Intent(context, ShakeService.class);
				i.setAction("cn.kuwo.player.shake");
				context.startService(i);
				break;
			case R.id.vc_setting_linecontrol_check:
				PrefsStore.getInstance().putBoolean("setting_linecontrol", isChecked);
				HeadsetControlReceiver.setMediaControlEnabled(context, isChecked);
				break;
		}
	}

	/**
	 * Passes the clicked view to Tool_MonkeyClick together with this object as the
	 * ItemClickListener and the fixed values 0, null and -1.
	 */
	@Override
	public void onClick(View v)
	{
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
}
