/*
 * Manual test screen: onCreate wires three buttons to onClick, which starts the Qzone login when
 * there is none and otherwise sends a user info request or a share with or without an image,
 * logging each answer. When the login page returns OK, onActivityResult fetches the Qzone open id
 * and stores it through OauthService, so the later calls have both the token and the open id.
 */
package com.melnolin.library.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.melnolin.R;
import com.melnolin.library.utils.OAuthUtil;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.qzone.QzoneOpenIdHandler;
import com.melnolin.library.weibo.qzone.io.QzoneAddShareHandler;
import com.melnolin.library.weibo.qzone.io.QzoneUserinfoHandler;
import com.melnolin.library.weibo.qzone.io.model.QzoneUserInfo;
import com.melnolin.library.weibo.qzone.io.service.QzoneAPIService;
import com.melnolin.library.weibo.sina.Weibo;

/**
 * Manual test screen of the Qzone API. Each button sends one call and logs the answer; without a
 * Qzone login, a button opens the Qzone login first.
 */
public class TestQzoneAPIActivity extends FragmentActivity implements View.OnClickListener {

	static final String TAG = "TestQzoneAPIActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testqzoneapi);
		findViewById(R.id.testQzoneApiActivity_getFriendsTimeline).setOnClickListener(this);
		findViewById(R.id.testQzoneApiActivity_sendNewWeibo).setOnClickListener(this);
		findViewById(R.id.testQzoneApiActivity_sendNewWeiboWithPic).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Signed in on the Qzone page: the open id is fetched and kept with the token.
		if (requestCode == Weibo.oauthRequestCode[1] && resultCode == RESULT_OK) {
			// Only onSuccess is overridden here; the open id is stored with this activity as the
			// context.
			QzoneAPIService.getInstance().getQzoneOpenId(new QzoneOpenIdHandler() {

				@Override
				public void onSuccess(String openid) {
					OauthService.getInstance().setOpenId(TestQzoneAPIActivity.this, openid);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (!OauthService.getInstance().isQzoneLogined()) {
			// Returns once the login is started, so the button must be pressed again after logging
			// in.
			OAuthUtil.qzoneOauth(this, -1);
			return;
		}
		int id = v.getId();
		// This button sends the user info request and logs the user's name.
		if (id == R.id.testQzoneApiActivity_getFriendsTimeline) {
			QzoneAPIService.getInstance().getSimpleUserInfo(new QzoneUserinfoHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					Log.e(TAG, error.toString() + ",content:" + content);
				}

				@Override
				public void onSuccess(QzoneUserInfo info) {
					Log.v(TAG, "qzone user: " + info.name);
				}

			});
		} else if (id == R.id.testQzoneApiActivity_sendNewWeibo) {
			// The image argument is null here; the next branch passes an image url, and that is
			// the only difference between the two shares.
			QzoneAPIService.getInstance().addShare("test share", "http://music.api.example/", "test comment",
					"test summary", null, new LogShareHandler());
		} else if (id == R.id.testQzoneApiActivity_sendNewWeiboWithPic) {
			QzoneAPIService.getInstance().addShare("test share", "http://music.api.example/", "test comment",
					"test summary", "http://music.api.example/favicon.png", new LogShareHandler());
		}
	}

	/**
	 * Static, so it holds no reference to the activity; both share buttons log through it.
	 */
	private static class LogShareHandler extends QzoneAddShareHandler {

		@Override
		public void onFailure(Throwable error, String content) {
			Log.e(TAG, error.toString() + ",content:" + content);
		}

		@Override
		public void onSuccess(boolean success) {
			Log.v(TAG, "qzone share: " + success);
		}
	}
}
