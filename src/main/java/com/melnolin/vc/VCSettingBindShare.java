/*
 * Shows whether each of three sharing accounts is bound, taken from OauthService's logged-in
 * flags. A tap either starts that platform's authorisation or, after a confirm dialog, clears its
 * access token. refreshState rebuilds all three state labels. It runs on entering the page, in
 * release, after an unbind and when an authorisation event arrives. confirmUnbind numbers the
 * platforms 0, 1 and 2, in the same order as the three rows.
 */
package com.melnolin.vc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.custom.component.UpdateDialog;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.library.utils.OAuthUtil;
import com.melnolin.library.utils.OauthService;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Version.OnUpdateListener;

/**
 * 设置->分享绑定：新浪微博、QQ空间、腾讯微博的绑定状态。未绑定时点击去授权（来源 2），授权成功后
 * 收到 10010、10009、10011；已绑定时点击确认后解除绑定。
 */
public class VCSettingBindShare extends LVCBase implements View.OnClickListener, ItemClickListener {
	public static final String TAG = VCSettingBindShare.class.getSimpleName();

	public VCSettingBindShare(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 刷新三个平台的绑定状态
	 */
	final void refreshState() {
		// Each flag is read from the service at call time, so the labels follow whichever path
		// changed the tokens.
		OauthService service = OauthService.getInstance();
		showState(R.id.vc_bindshare_sina_state, service.isSinaLogined());
		showState(R.id.vc_bindshare_qzone_state, service.isQzoneLogined());
		showState(R.id.vc_bindshare_tweibo_state, service.isTweiboLogined());
	}

	private void showState(int id, boolean bound) {
		TextView stateView = (TextView) findViewById(id);
		// Bound labels use the light blue skin colour, unbound ones the description colour.
		stateView.setText(bound ? "已绑定" : "未绑定");
		stateView.setTextColor(SkinResources.getColor(context, bound ? "common_lightblue_text_color"
				: "common_description_text_color"));
	}

	/**
	 * 解除绑定前确认
	 */
	private void confirmUnbind(String name, final int platform) {
		// The platform is captured as a final int for the listener; only onConfirm acts, and
		// cancelling leaves the token and the labels unchanged.
		new UpdateDialog(context, new OnUpdateListener() {

			@Override
			public void onConfirm() {
				// 0 and 1 pick their platform; any other value clears the third platform's token.
				if (platform == 0) {
					OauthService.getInstance().clearSinaAccessToken(context);
				} else if (platform == 1) {
					OauthService.getInstance().clearQzoneAccessToken(context);
				} else {
					OauthService.getInstance().clearTweiboAccessToken(context);
				}
				// Refreshed after the token is cleared, so the row reads unbound at once.
				refreshState();
			}

			@Override
			public void onCancel() {
			}
		}, "确定要解除" + name + "的绑定？", 4).show();
	}

	@Override
	public void onItemAction(int type, String param0, String param1, AdapterView<?> parent, View clickedView,
			int position) {
		OauthService service = OauthService.getInstance();
		// Each row checks its own bound flag at tap time: bound leads to the confirm dialog,
		// unbound to authorisation.
		switch (clickedView.getId()) {
		case R.id.vc_bindshare_back:
			SlidingMenuHelper.postUiMessage(2, -1, null, null, null, R.id.id_main_panel);
			break;
		case R.id.vc_bindshare_sina:
			if (service.isSinaLogined()) {
				confirmUnbind("新浪微博", 0);
			} else {
				// The context is cast to Activity for the authorisation call, so this view must be
				// built with an Activity context.
				OAuthUtil.sinaOauth((Activity) context, 2);
			}
			break;
		case R.id.vc_bindshare_qzone:
			if (service.isQzoneLogined()) {
				confirmUnbind("QQ空间", 1);
			} else {
				OAuthUtil.qzoneOauth((Activity) context, 2);
			}
			break;
		case R.id.vc_bindshare_tweibo:
			if (service.isTweiboLogined()) {
				confirmUnbind("腾讯微博", 2);
			} else {
				OAuthUtil.tweiboOauth((Activity) context, 2);
			}
			break;
		}
	}

	@Override
	public void onEvent(UIEvent event) {
		switch (event.type) {
		case R.id.VCSettingBindShare:
			switch (event.code) {
			case 8:
				LogUtil.debug(TAG, "VC准备进入");
				refreshState();
				break;
			case 9:
				LogUtil.debug(TAG, "VC已经进入");
				SlidingMenuHelper.closeMenu();
				break;
			case 13:
				LogUtil.debug(TAG, "VC已经退出");
				SlidingMenuHelper.openMenu();
				break;
			}
			break;
		// These event types are matched at the outer level, with no check of event.code. 10009
		// refreshes only in the callback given to requestQzoneOpenId, while 10010 and 10011
		// refresh at once.
		case 10009:
			VCCommonShare.requestQzoneOpenId(context, new Runnable() {

				@Override
				public void run() {
					refreshState();
				}
			});
			break;
		case 10010:
		case 10011:
			refreshState();
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		applySkin();
		// Listeners are set here, not in the constructor, so the rows do nothing before init.
		findViewById(R.id.vc_bindshare_back).setOnClickListener(this);
		findViewById(R.id.vc_bindshare_sina).setOnClickListener(this);
		findViewById(R.id.vc_bindshare_qzone).setOnClickListener(this);
		findViewById(R.id.vc_bindshare_tweibo).setOnClickListener(this);
	}

	@Override
	public void release() {
		applySkin();
		refreshState();
	}

	public void applySkin() {
		setBackgroundColor(SkinResources.getColor(context, "rec_main_bg_color"));
		findViewById(R.id.vc_bindshare_title_bar).setBackgroundColor(SkinResources.getColor(context, "rec_main_title_bg_color"));
		findViewById(R.id.vc_bindshare_back).setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "common_back"));
		findViewById(R.id.vc_bindshare_sina).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		findViewById(R.id.vc_bindshare_qzone).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
		findViewById(R.id.vc_bindshare_tweibo).setBackgroundDrawable(SkinResources.getDrawable(context, "selector_common_utilbar"));
	}

	@Override
	public void onClick(View view) {
		Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
}
