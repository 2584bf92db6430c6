/*
 * Drives MelnoLin login, registration, verification-image, device-activation, logging and update
 * calls by hand. onCreate sets up config, binds the buttons, builds the one shared loginHandler,
 * and then requests update info. Qzone and Tencent Weibo logins start an OAuth activity whose
 * RESULT_OK returns through onActivityResult into the matching *Login2Melnolin method, while Sina
 * uses SSO, whose listener posts the login to mHandler. Every login and register path ends in
 * loginHandler, which on success stores the user and fetches the user's detail info. Login and
 * register send mCurrentImgId, so getVerifyImg must succeed first.
 */
package com.melnolin.library.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnolin.R;
import com.melnolin.library.melnolin.io.MelnoLinDeviceActivateHandler;
import com.melnolin.library.melnolin.io.MelnoLinLoginHandler;
import com.melnolin.library.melnolin.io.MelnoLinUPdateInfoHandler;
import com.melnolin.library.melnolin.io.MelnoLinUserDetailInfoHandler;
import com.melnolin.library.melnolin.io.RankingsHandler;
import com.melnolin.library.melnolin.io.log.MelnoLinSendLogUtil;
import com.melnolin.library.melnolin.io.model.MelnoLinUPdateInfo;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.io.model.MelnoLinUserDetailInfo;
import com.melnolin.library.melnolin.io.model.Ranking;
import com.melnolin.library.melnolin.io.service.MelnoLinApiService;
import com.melnolin.library.melnolin.util.MelnoLinDidKeeper;
import com.melnolin.library.melnolin.util.MelnoLinUserDetailInfoKeeper;
import com.melnolin.library.melnolin.util.MelnoLinUserKeeper;
import com.melnolin.library.melnolin.util.MelnolinAppConfigUtil;
import com.melnolin.library.util.http.BinaryHttpResponseHandler;
import com.melnolin.library.util.imgcache.UIUtils;
import com.melnolin.library.utils.OAuthUtil;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.qzone.QzoneOpenIdHandler;
import com.melnolin.library.weibo.qzone.io.service.QzoneAPIService;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.sina.Weibo;
import com.melnolin.library.weibo.sina.WeiboParameters;
import com.melnolin.library.weibo.sina.sso.SsoHandler;
import com.melnolin.library.weibo.tqq.TweiboOAuthV2;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * Manual test screen. Each button drives one MelnoLin API call and reports the outcome to the log.
 */
public class TestMelnolinAPIActivity extends FragmentActivity  implements View.OnClickListener{
	
	static final String TAG = TestMelnolinAPIActivity.class.getSimpleName();
	
	/**
	 * Replaced on each Sina button press and null until the first one, in which case
	 * onActivityResult skips the SSO forward.
	 */
	private SsoHandler mSsoHandler;

	ImageView mVerifyImg = null;;
	private EditText mVerityCodeEdit;
	/**
	 * Value of the header that came with the last decoded verification image; null until
	 * getVerifyImg succeeds, and sent as the token beside the typed code.
	 */
	String mCurrentImgId;
	
	/**
	 * Built during construction on the main thread, so posts from the SSO listener run on the main
	 * looper.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the layout inflates with
		// it.
		if (UIUtils.hasHoneycomb()){
			setTheme(android.R.style.Theme_Holo_Light);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_omusicapi);
		// Config is initialised before the first API request, which getMelnoLinUPdateVersion sends
		// at the end of onCreate.
		MelnolinAppConfigUtil.getInstance().init(this);
		setupViews();
		getMelnoLinUPdateVersion();
	}


	private void setupViews() {
		findViewById(R.id.testMelnolinAPIActivity_sinaLogin).setOnClickListener(this);
		findViewById(R.id.testMelnolinAPIActivity_qzoneLogin).setOnClickListener(this);
		findViewById(R.id.testMelnolinAPIActivity_TweiboLogin).setOnClickListener(this);
		findViewById(R.id.testMelnolinAPIActivity_getVerifyCodeImg).setOnClickListener(this);
		findViewById(R.id.testMelnolinAPIActivity_ologin).setOnClickListener(this);
		findViewById(R.id.testMelnolinAPIActivity_oregist).setOnClickListener(this);
		findViewById(R.id.testMelnolinAPIActivity_testLog).setOnClickListener(this);
		findViewById(R.id.testMelnolinAPIActivity_Activate).setOnClickListener(this);
		findViewById(R.id.testMelnolinAPIActivity_superToast).setOnClickListener(this);
		findViewById(R.id.testMelnolinAPIActivity_dismissToast).setOnClickListener(this);
		
		mVerifyImg = (ImageView)findViewById(R.id.testMelnolinAPIActivity_verifyImg);
		mVerityCodeEdit = (EditText) findViewById(R.id.testMelnolinAPIActivity_vercodeEdit);
		// Built here so loginHandler exists before any button can be pressed; every login and
		// register call passes it.
		initLoginHandler();
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        	// Only a RESULT_OK for one of the three request codes goes on to the MelnoLin login. Any
        	// other result is dropped here.
        	if (requestCode == Weibo.oauthRequestCode[0] && resultCode == RESULT_OK){
        		Log.v(TAG, "新浪微博授权成功");
        		testSinaLogin2Melnolin();
        	} else if (requestCode == Weibo.oauthRequestCode[1] && resultCode == RESULT_OK){
        		Log.v(TAG, "QQ空间授权成功");
        		testQzoneLogin2Melnolin();
        	} else if (requestCode == Weibo.oauthRequestCode[2] && resultCode == RESULT_OK){
        		Log.v(TAG, "腾讯微博授权成功");
        		testTweiboLogin2Melnolin();
        	} 
        
        // request code used by the Sina SSO authorization
        if( mSsoHandler != null && requestCode ==32973){
        	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * The openid is saved through OauthService before the Qzone token is read, and the login then
     * sends accessToken.getOpenId().
     */
    private void testQzoneLogin2Melnolin() {
		Log.v(TAG, "QQ空间授权成功");
		QzoneAPIService.getInstance().getQzoneOpenId(new QzoneOpenIdHandler() {


			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.e(TAG, "openid:" + error.toString());
			}

			@Override
			public void onSuccess(String openid) {
				Log.v(TAG, "成功获取到openid:" + openid.toString());
				
				OauthService.getInstance().setOpenId(TestMelnolinAPIActivity.this, openid);
				
				QzoneAccessToken accessToken = OauthService.getInstance().getQzoneAccessToken();
				MelnoLinApiService.getInstance().oauthQzoneLogin(accessToken.getToken(), accessToken.getOpenId(), loginHandler);
				
			}
			
		});
		
	}

	/**
	 * Uses the Sina token that OauthService already holds once authorization has returned
	 * RESULT_OK.
	 */
	final void testSinaLogin2Melnolin (){
    	SinaAccessToken accessToken = OauthService.getInstance().getSinaAccessToken();
    	MelnoLinApiService.getInstance().oauthSinaLogin(accessToken.getToken(), accessToken.getUserId(), loginHandler);
    }
    
    
    /**
     * Sends the stored Tencent Weibo access token and openid to MelnoLin.
     */
    private void testTweiboLogin2Melnolin() {
    	TweiboOAuthV2 accessToken = OauthService.getInstance().getTweiboAccessToken();
    	MelnoLinApiService.getInstance().oauthTweiboLogin(accessToken.getAccessToken(), accessToken.getOpenid(),
    			loginHandler);
	}


    /**
     * Shared by all login and register calls; the null check in initLoginHandler keeps the first
     * instance if setup runs again.
     */
    MelnoLinLoginHandler loginHandler;
    
    private void initLoginHandler() {
    	if (loginHandler == null)
    	loginHandler = new MelnoLinLoginHandler(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
				
				
			}


			@Override
			public void onFailure(Throwable error, String content) {
				
			}

			@Override
			public void onSuccess(MelnoLinUser user) {
				// Only a successful login is stored and has its expiry computed from expires_in.
				if (user.isLoginSuccessed()){
					MelnoLinUserKeeper.keepUser(getApplicationContext(), user);
					user.calculateExpiresTime(user.expires_in);
					
					Log.v(TAG, "accessToken:" + user.accessToken);
					Log.v(TAG, "loginType : " + user.mLoginType.toString()  + "user.ordinal" + user.mLoginType.ordinal());
					// Only SINA gets its own log line; every other type falls to the empty
					// default.
					switch (user.mLoginType) {
					case SINA:
						Log.v(TAG, "我是新浪微博登陆");
						break;

					default:
						break;
					}
				}
				Log.v(TAG, "onSuccess" + user.statusValue);
				Log.v(TAG, "onSuccess" + user.statusCode);
				getUserDetailInfo(user);
			}

		};
		
    }
    
    /**
     * Requests detail info with the logged-in user's access token; a failure is logged together
     * with the response body.
     */
    protected void getUserDetailInfo(MelnoLinUser user) {
		MelnoLinApiService.getInstance().getUserDetailInfo(user.accessToken, new MelnoLinUserDetailInfoHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e(TAG, error.toString() + ",content" + content);
				
			}

			@Override
			public void onSuccess(MelnoLinUserDetailInfo userInfo) {
				//获取详细信息的时候也要保存在本地.
				MelnoLinUserDetailInfoKeeper.keepUserDetailInfo(getApplicationContext(), userInfo);
				Log.v(TAG, "获取用户详细信息成功:" + userInfo.toString());
				
			}
			
		});
		
	}


    /**
     * Receives the Sina SSO outcome: a token leads to the MelnoLin login, an error is shown as a
     * toast, and a cancel does nothing.
     */
    protected class SinaSsoListener implements com.melnolin.library.weibo.sina.sso.SsoListener{

		protected SinaSsoListener() {
		}
		
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(WeiboParameters parameters) {
			String json = parameters.getString("error");
			Log.e(TAG, "info:" + json);
			// The "error" value is parsed as JSON to read error_description; if it is not valid
			// JSON the stack trace is printed and no toast appears.
			try {
				JSONObject object = new JSONObject(json);
				Toast.makeText(TestMelnolinAPIActivity.this, object.getString("error_description"), Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onComplete(final SinaAccessToken token) {
			if (token != null){
				Log.v(TAG, "新浪微博SSO登录:token:" + token.getToken() + ", code:" +token.getCode() 
						+", uid:" + token.getUserId() + ",expiresTime:" + token.getExpiresTime());
			}
			if (token == null){
				return;
			}
			// The login runs from mHandler's queue on the main thread rather than on whatever
			// thread called onComplete.
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					MelnoLinApiService.getInstance().oauthSinaLogin(token.getToken(), token.getUserId(), loginHandler);
				}
				
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Each known button id maps to one action; any other id is ignored.
		int id = v.getId();
		if (id == R.id.testMelnolinAPIActivity_qzoneLogin) {
			OAuthUtil.qzoneOauth(this, -1);
		} else if (id == R.id.testMelnolinAPIActivity_sinaLogin) {
			// A fresh SsoHandler per press means onActivityResult forwards to the latest one.
			mSsoHandler = new SsoHandler(this);
	    	OAuthUtil.sinaSsoOauth(mSsoHandler, new SinaSsoListener());
		} else if (id == R.id.testMelnolinAPIActivity_TweiboLogin) {
			OAuthUtil.tweiboOauth(this, -1);
		} else if (id == R.id.testMelnolinAPIActivity_getVerifyCodeImg) {
			getVerifyImg();
		} else if (id == R.id.testMelnolinAPIActivity_ologin) {
			handleLogin();
		} else if (id == R.id.testMelnolinAPIActivity_oregist) {
			handleRegist();
		} else if (id == R.id.testMelnolinAPIActivity_testLog) {
			hanldeTestLog();
		} else if (id == R.id.testMelnolinAPIActivity_Activate) {
			handleDeviceActivate();
		} else if (id == R.id.testMelnolinAPIActivity_superToast) {
			handleSuperToast();
		} else if (id == R.id.testMelnolinAPIActivity_dismissToast) {
			handleDismissToast();
		}
	}


	/**
	 * Holds only the most recent toast; pressing show twice loses the first reference, so dismiss
	 * can cancel only the second.
	 */
	private Toast mToast;

	private void handleDismissToast() {
		// Clearing the field after cancel makes a second dismiss do nothing.
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}


	private void handleSuperToast() {
		mToast = Toast.makeText(this, "Toast", Toast.LENGTH_LONG);
		mToast.show();
	}


	private void handleDeviceActivate() {
		String didStr = MelnoLinDidKeeper.readMelnoLinDid(getApplicationContext());
		// "00" means the device has not been activated yet
		if ("00".equals(didStr)){
			MelnoLinApiService.getInstance().activateDevice("01", getApplicationContext(), new MelnoLinDeviceActivateHandler(){

				@Override
				public void onFailure(Throwable error, String content) {
					Log.e(TAG, error.toString() + ", content:" + content);
				}

				@Override
				public void onSuccess(String did) {
					MelnoLinDidKeeper.saveMelnoLinDid(did, getApplicationContext());
				}
				
			});
		} else {
			// The did is read again here rather than reusing didStr.
			Log.v(TAG, "melnolin_did:" + MelnoLinDidKeeper.readMelnoLinDid(getApplicationContext()));
		}
		
	}


	private void hanldeTestLog() {
		// Sends five fixed sample events, the four S-series calls all passing "06" as their second
		// argument.
		MelnoLinSendLogUtil.getInstance(getApplicationContext()).P01("歌曲详情页");
		MelnoLinSendLogUtil.getInstance(getApplicationContext()).S01ForRadio("298481", "06");
		MelnoLinSendLogUtil.getInstance(getApplicationContext()).S02ForRadio("298481", "06");
		MelnoLinSendLogUtil.getInstance(getApplicationContext()).S03ForRadio("298481", "06");
		MelnoLinSendLogUtil.getInstance(getApplicationContext()).S04("46063&1979&26411&235", "06");
	}
	
	private void handleLogin (){
		// The typed code must come from the image whose id is in mCurrentImgId, or the two will
		// not match.
		String verifcode = mVerityCodeEdit.getText().toString();
		String token = mCurrentImgId;
		MelnoLinApiService.getInstance().login("tester@mail.example", "wwwwww", verifcode, token, loginHandler);
	}
	
	private void handleRegist() {
		// nextInt(100) gives 0 to 99, so names run from tester0 to tester99 and repeat runs can
		// draw a name used before.
		String username = "tester" + new Random().nextInt(100) +"@mail.example";
		Log.v(TAG, "userName = " + username+",pass:wwwwww");
		String verifcode = mVerityCodeEdit.getText().toString();
		String token = mCurrentImgId;
		MelnoLinApiService.getInstance().register(username, "wwwwww",
				verifcode, token, loginHandler);
	}
	
	private void getVerifyImg() {
		MelnoLinApiService.getInstance().getVerifyImg(new BinaryHttpResponseHandler(){

			@Override
			public void onSuccess(byte[] imgByteArray, Header verifyId) {
				// Without the header nothing changes and mCurrentImgId keeps its earlier value; if
				// the bytes do not decode, decodeByteArray returns null and the image view is
				// cleared.
				if (verifyId != null){
					Log.v(TAG, "BinaryHttpResponseHandler Success + " + verifyId.getName() + ":" + verifyId.getValue());
					Bitmap bitmap = BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length);
					mVerifyImg.setImageBitmap(bitmap);
					mCurrentImgId = verifyId.getValue();
				}
			}
			
		});
	}

	private void getRankImgUrls() {
		// For each ranking, logs its name and the image URL the app config builds from its id.
		MelnoLinApiService.getInstance().getRanks(0, 20, new RankingsHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e(TAG, "error:" + error.toString());
				
			}

			@Override
			public void onSuccess(ArrayList<Ranking> rankingList) {
				for (Ranking ranking : rankingList) {
					Log.v(TAG, "排行榜名字: " + ranking.name);
					Log.v(TAG, "排行榜方形图url:" + MelnolinAppConfigUtil.getInstance().getRankImgUrl(ranking.id));
				}
			}
			
		});
	}
	
	private void getMelnoLinUPdateVersion() {
		// Passes the activity as the context; both outcomes are only logged.
		MelnoLinApiService.getInstance().updatePhone(this, new MelnoLinUPdateInfoHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e(TAG, "error:" + error.toString() + "content:" + content);
			}

			@Override
			public void onSuccess(MelnoLinUPdateInfo result) {
				Log.e(TAG, result.toString());
			}
			
		});
	}

}
