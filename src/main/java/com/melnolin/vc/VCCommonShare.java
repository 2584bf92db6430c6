/*
 * Screen that lists share targets for one song, read from DeviceParams when the page is entered.
 * Positions 0 to 2 are OAuth platforms: a bound one goes straight to the send page, and an unbound
 * one starts authorization with source 3, after which event 10012, 10013 or 10014 opens the same
 * page. Other positions share a song link through WeixinManagerImpl. Clicks are handed to
 * Tool_MonkeyClick with this as its ItemClickListener.
 */
package com.melnolin.vc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnolin.R;
import com.melnolin.adapter.ShareTargetAdapter;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.storage.DeviceParams;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.library.utils.OAuthUtil;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.qzone.QzoneOpenIdHandler;
import com.melnolin.library.weibo.qzone.io.service.QzoneAPIService;
import com.melnolin.library.weibo.utils.WeixinManagerImpl;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;

/**
 * 分享：选择分享平台。新浪、QQ空间、腾讯微博已授权时进入发表页，否则先授权（来源 3），授权成功后
 * 收到 10013、10012、10014 再进入发表页；微信好友和朋友圈直接分享。歌曲放在 "jumpretainparas" 中。
 */
public class VCCommonShare extends LVCBase implements View.OnClickListener, AdapterView.OnItemClickListener,
		ItemClickListener {
	public static final String TAG = VCCommonShare.class.getSimpleName();

	ListView targetList = null;
	ShareTargetAdapter adapter = null;
	/**
	 * Null until the enter event; while it is null, the WeChat positions do nothing.
	 */
	DbTable songInfo = null;

	public VCCommonShare(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 进入发表页，shareType 0 新浪、1 QQ空间、2 腾讯微博
	 */
	final void openShareSend(int shareType) {
		// shareType goes as a boxed Integer in the message's fifth argument and uses the same
		// numbers as the list positions checked in onItemAction.
		SlidingMenuHelper.postUiMessage(1, R.id.VCCommonShareSend, null, null, Integer.valueOf(shareType), R.id.id_main_panel);
	}

	/**
	 * QQ空间授权后还要取得 openid 才能分享或算作已绑定：取得后存下再执行 then，失败时提示
	 */
	static void requestQzoneOpenId(final Context context, final Runnable then) {
		// then runs only on success, after the openid is stored; on failure only the toast is
		// shown.
		QzoneAPIService.getInstance().getQzoneOpenId(new QzoneOpenIdHandler() {

			@Override
			public void onSuccess(String response) {
				OauthService.getInstance().setOpenId(context, response);
				then.run();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Tool_Dialog.getInstance().showToast("QQ空间授权失败");
			}
		});
	}

	@Override
	public void onItemAction(int type, String param0, String param1, AdapterView<?> parent, View clickedView,
			int position) {
		// clickedView must be non-null. The back button is matched by view ID before the tag,
		// because its click comes with param0 null.
		if (clickedView.getId() == R.id.vc_commonshare_back) {
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
		} else if ("item".equals(param0)) {
			if (position >= 0 && position <= 2) {
				// Here the position equals shareType, so positions 0, 1 and 2 go straight to
				// openShareSend.
				if (adapter.isPlatformLogined(position)) {
					openShareSend(position);
				} else if (position == 0) {
					// context must be an Activity here, or the cast throws ClassCastException.
					OAuthUtil.sinaOauth((Activity) context, 3);
				} else if (position == 1) {
					OAuthUtil.qzoneOauth((Activity) context, 3);
				} else {
					OAuthUtil.tweiboOauth((Activity) context, 3);
				}
			} else if (songInfo != null) {
				// 微信好友、朋友圈
				String url = "http://music.api.example/redirect/song/" + songInfo.getValue("songid");
				if (position == 3) {
					WeixinManagerImpl.getInstance().shareMusic2Friend(songInfo.getValue("songname"),
							songInfo.getValue("singername"), null, url, url);
				} else {
					WeixinManagerImpl.getInstance().shareMusic2Friends(songInfo.getValue("songname"),
							songInfo.getValue("singername"), null, url, url);
				}
			}
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		switch (event.type) {
		case R.id.main_down_layout_button2:
			switch (event.code) {
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				// The song is read again on every entry, so the page follows whatever was last
				// stored under "jumpretainparas".
				songInfo = (DbTable) DeviceParams.getInstance().getObject("jumpretainparas");
				SlidingMenuHelper.closeMenu();
				break;
			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				SlidingMenuHelper.openMenu();
				break;
			}
			break;
		case 10012:
			// QQ Zone still needs its openid after authorization, so its send page opens only when
			// that request succeeds.
			requestQzoneOpenId(context, new Runnable() {

				@Override
				public void run() {
					openShareSend(1);
				}
			});
			break;
		case 10013:
			openShareSend(0);
			break;
		case 10014:
			openShareSend(2);
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		applySkin();
		findViewById(R.id.vc_commonshare_back).setOnClickListener(this);
		targetList = (ListView) findViewById(R.id.vc_commonshare_list);
		adapter = new ShareTargetAdapter(context);
		targetList.setAdapter(adapter);
		targetList.setOnItemClickListener(this);
	}

	@Override
	public void release() {
		// release only reapplies the skin; the adapter, listeners and songInfo are kept.
		applySkin();
	}

	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.vc_commonshare_title_bar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.vc_commonshare_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tool_MonkeyClick.getInstance().onClick(0, "item", null, parent, view, position, this);
	}
}
