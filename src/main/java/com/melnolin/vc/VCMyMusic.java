/*
 * Shows the "my music" home page: a title bar, a user header with avatar and name, and tiles for
 * favorites, local songs, the cloud and recent listening. Clicks are handed to Tool_MonkeyClick
 * along with this listener, and onItemAction picks a target by view id and posts a navigation
 * message through SlidingMenuHelper. A token status of 0 counts as logged in; any other value
 * sends avatar and cloud clicks to the login page and shows the logged-out header. init must run
 * before onEvent, which uses the button and name fields that init looks up.
 */
package com.melnolin.vc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.UserSession;

import java.io.File;
import java.io.FileInputStream;

/**
 * 我的音乐
 */
public class VCMyMusic extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {
	
	public static final String TAG = VCMyMusic.class.getSimpleName();
	
	/**
	 * Both fields stay null until init looks them up; onEvent code 8 uses them without a null
	 * check.
	 */
	Button actionButton = null;
	TextView usernameView = null;
	
	/**
	 * @param context 上下文
	 */
	public VCMyMusic(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Every color and drawable is read by key from SkinResources; it runs from init and again from
	 * release, and since it always sets the logged-out avatar background, only the logged-in
	 * branch of onEvent puts the logged-in picture back.
	 */
	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "mymusic_main_bg_color"));
		findViewById(R.id.mymusic_title_container)
				.setBackgroundColor(SkinResources.getColor(context, "mymusic_main_title_bg_color"));
		findViewById(R.id.mymusic_title_bg)
				.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_title_bg"));
		findViewById(R.id.mymusic_title_menu)
				.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_menu"));
		findViewById(R.id.mymusic_user_splitline)
				.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_splitline"));
		findViewById(R.id.mymusic_user_avatar_header)
				.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "mymusic_header_pic"));
		findViewById(R.id.mymusic_user_avatar)
				.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "mymusic_unlog_header_pic"));
		findViewById(R.id.mymusic_favorite_container)
				.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "mymusic_channel_bg"));
		findViewById(R.id.mymusic_local_song_container)
				.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "mymusic_channel_bg"));
		findViewById(R.id.mymusic_cloud_container)
				.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "mymusic_channel_bg"));
		findViewById(R.id.mymusic_album_container)
				.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "mymusic_channel_bg"));
		findViewById(R.id.mymusic_favorite_icon).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "selector_mymusic_nsong"));
		findViewById(R.id.mymusic_local_song_icon).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "selector_mymusic_mydown"));
		findViewById(R.id.mymusic_cloud_icon).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "selector_mymusic_gedan"));
		findViewById(R.id.mymusic_album_icon).setBackgroundDrawable(
				SkinResources.getDrawableFromSkin(context, "selector_mymusic_listen"));
	}
	
	@Override
	public void onItemAction(int itemClickFlag, String flag, String extra, AdapterView<?> adapter, View v, int position) {
		// Dispatches on the clicked view's id; an id with no branch here is ignored.
		int id = v.getId();
		if(id == R.id.mymusic_title_menu) {
			// 显示左侧页面
			SlidingMenuHelper.postMessageSeven();
		} else if(id == R.id.mymusic_user_avatar) {
			// Status 0 opens the user panel; otherwise this page's id is stored under jumpretainid
			// before the login page is posted.
			if(UserSession.getTokenStatus()==0) {
				SlidingMenuHelper.postUiMessage(1, R.id.id_right_panel_massage, null, null, "mymusic", R.id.id_main_panel);
			} else {
				// 用户尚未登录，跳转到登录页
				DeviceParams.getInstance().putInt("jumpretainid", R.id.VCMyMusic);
				SlidingMenuHelper.postUiMessage(1, R.id.VCLogin, null, null, "mymusic", R.id.id_main_panel);
			}
		} else if(id == R.id.mymusic_favorite_icon) {
			// 收藏的歌曲
			SlidingMenuHelper.postUiMessage(1, R.id.VCMyFavorite, null, null, "mymusic", R.id.id_main_panel);
		} else if(id == R.id.mymusic_cloud_icon) {
			// 我的云
			if(UserSession.getTokenStatus()==0) {
				SlidingMenuHelper.postUiMessage(1, R.id.vc_id_mymusic_cloud, null, null, null, R.id.id_main_panel);
			} else {
				// 用户尚未登录，跳转到登录页
				DeviceParams.getInstance().putInt("jumpretainid", R.id.VCMyMusic);
				SlidingMenuHelper.postUiMessage(1, R.id.VCLogin, null, null, "mymusic", R.id.id_main_panel);
			}
		} else if(id == R.id.mymusic_album_icon) {
			// Recent listening opens with no login check, unlike the avatar and cloud tiles.
			SlidingMenuHelper.postUiMessage(1, R.id.viewRecentListen, null, null, null, R.id.id_main_panel);
		} else if(id == R.id.mymusic_local_song_container || id == R.id.mymusic_local_song_icon || id == R.id.mymusic_local_song_name) {
			// 本地音乐
			SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusicLocalDownloaded, null, null, null, R.id.id_main_panel);
		} else if(id == R.id.mymusic_action_btn) {
			// Logged-out clicks do nothing; onEvent code 8 also hides the button in that state.
			if(UserSession.getTokenStatus()==0) {
				SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusicDownLoad, null, null, null, R.id.id_main_panel);
			}
		}
	}

	@Override
	public void onEvent(UIEvent e) {
		// Only events typed with this view's id are handled; the rest fall to default.
		switch (e.type) {
		case R.id.VCMyMusic: {
			switch (e.code) {
			// Code 8 logs page view "5" and sets the button and name color for the login state,
			// then continues to the header refresh below; code 14 goes straight to that refresh;
			// any other code returns without touching the view.
			case 8: {
				Tool_Log.getInstance().logPageView("5");
				if(UserSession.getTokenStatus()==0) {
					actionButton.setVisibility(View.VISIBLE);
					usernameView.setTextColor(Color.WHITE);
				} else {
					actionButton.setVisibility(View.INVISIBLE);
					usernameView.setTextColor(0xFF898989);
				}
				break;
			}
			case 14:
				break;
			default:
				return;
			}
			if(UserSession.getTokenStatus()==0) {
				LogUtil.error(TAG, "MsgHandleUserInfoUpdate");
				TextView name = (TextView)findViewById(R.id.mymusic_username);
				name.setText(ConfigManager.getInstance().getConfig("localusername"));
				
				// 更新头像信息
				ImageView avater = (ImageView) findViewById(R.id.mymusic_user_avatar);
				// For example, a user directory "/data/u" and uid "42" give
				// "/data/u/42/avatar.png".
				String dir = ConfigManager.getCurrentUser()+File.separator+ConfigManager.getInstance().getConfig("uid")+File.separator+"avatar.png";
				Bitmap image = null;
				try {
					// A missing or undecodable file leaves image null; running out of memory also
					// leaves it null after requesting a collection.
					image = BitmapFactory.decodeStream(new FileInputStream(new File(dir)));
				} catch(Exception ex) {
					ex.printStackTrace();
				} catch(OutOfMemoryError ex) {
					ex.printStackTrace();
					System.gc();
				}
				// Without a decoded avatar this break leaves the outer switch, so the name color
				// is not set and the "avatar" message below is not posted.
				if(image==null) break;
				if(avater != null) {
					avater.setImageBitmap(image);
					avater.setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(), "mymusic_login_header_pic"));
				}
				usernameView.setTextColor(Color.WHITE);
			} else {
				TextView titleView = (TextView)findViewById(R.id.mymusic_username);
				titleView.setText("点击头像登录或注册");
				ImageView avatarView = (ImageView) findViewById(R.id.mymusic_user_avatar);
				if(avatarView!=null) {
					avatarView.setImageBitmap(null);
					avatarView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(getContext(), "mymusic_unlog_header_pic"));
				}
				usernameView.setTextColor(0xFF898989);
			}
			// Posted after both the logged-in update and the logged-out reset, carrying "avatar"
			// with target 10006.
			SlidingMenuHelper.postUiMessage(-1, -1, null, null, "avatar", 10006);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		// Row clicks carry the "item" flag and position, but onItemAction here decides only by
		// view id.
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, null, view, position, this);
	}

	@Override
	public void init() {
		// The base init runs before applySkin and the lookups below, all of which find this view's
		// children by id.
		super.init();
		
		applySkin();
		
		// 导航栏
		findViewById(R.id.mymusic_title_menu).setOnClickListener(this);
		findViewById(R.id.mymusic_user_avatar).setOnClickListener(this);
		// 收藏的歌曲
		findViewById(R.id.mymusic_favorite_icon).setOnClickListener(this);
		// 我的云
		findViewById(R.id.mymusic_cloud_icon).setOnClickListener(this);
		// 我的动态入口
		actionButton = (Button) findViewById(R.id.mymusic_action_btn);
		actionButton.setOnClickListener(this);
		usernameView = (TextView)findViewById(R.id.mymusic_username);
		findViewById(R.id.mymusic_album_icon).setOnClickListener(this);
		// 本地音乐
		findViewById(R.id.mymusic_local_song_container).setOnClickListener(this);
		// The row, its icon and its name share one listener, matching the three ids onItemAction
		// accepts for local music.
		findViewById(R.id.mymusic_local_song_icon).setOnClickListener(this);
		findViewById(R.id.mymusic_local_song_name).setOnClickListener(this);
	}
	
	@Override
	public void release() {
		// Only the skin is re-applied; cached fields and listeners stay set.
		applySkin();
	}

	@Override
	public void onClick(View v) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
}
