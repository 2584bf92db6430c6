/*
 * Shows a login screen that takes an email and password, or starts a Sina or QQ OAuth sign-in, and
 * sends all three paths through one shared LoginHandler that saves the returned user and moves on
 * to the next screen. init looks up the views and creates that handler, so it must run before any
 * click or event that reaches doLogin, requestQzoneOpenId or loginWithSinaToken. onEvent handles
 * event types 10000 and 10001 (which continue the QQ and Sina paths) and lifecycle codes for
 * R.id.VCLogin. On lifecycle code 8 it records in sourceType where the screen was opened from, and
 * that value later decides both what the back button does and where a successful login goes. A
 * failed login with status 0002 or 0003 fetches a captcha image, and the header value of that
 * response becomes captchaToken for the next login call.
 */
package com.melnolin.vc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolin.ActRoot;
import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.framework.core.ItemClickListener;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.Tool_Dialog;
import com.melnolin.framework.tool.Tool_MonkeyClick;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.framework.ui.UIEvent;
import com.melnolin.library.melnolin.io.MelnoLinLoginHandler;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.io.service.MelnoLinApiService;
import com.melnolin.library.melnolin.util.MelnoLinUserKeeper;
import com.melnolin.library.utils.OAuthUtil;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.util.http.BinaryHttpResponseHandler;
import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.qzone.QzoneOpenIdHandler;
import com.melnolin.library.weibo.qzone.io.service.QzoneAPIService;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.sina.WeiboDialogError;
import com.melnolin.library.weibo.sina.WeiboException;
import com.melnolin.library.weibo.sina.sso.WeiboSsoLoginListener;
import com.melnolin.skin.SkinManager;
import com.melnolin.tool.ConfigManager;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.SlidingMenuHelper;
import com.melnolin.tool.Tool_Log;
import com.melnolin.tool.Tool_UserInfoHelper;
import com.melnolin.tool.UserSession;

import org.apache.http.Header;

/**
 * Acts as its own click listener, item-action listener and Weibo SSO listener, so taps and the
 * Sina SSO callbacks all arrive in this one view.
 */
public class VCOmLogin extends LVCBase implements View.OnClickListener,
        ItemClickListener, WeiboSsoLoginListener {
    /**
     * Only sets the layout direction and background; every field that refers to a view stays null
     * until init looks it up.
     */
    public VCOmLogin(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Wires this object as the click listener on both header views, the two buttons, the Sina and
     * QQ buttons and the captcha image, so every tap goes through onClick.
     */
    @Override
    public void init() {
        View headbarBg = applySkinBackground(R.id.vc_headbar, "common_title_bg");
        headbarBg.setOnClickListener(this);
        View titleViev = applySkinBackground(R.id.vc_button_back, "common_menu");
        titleViev.setOnClickListener(this);

        findViewById(R.id.divider1).setBackgroundColor(Color.parseColor("#eceeee"));
        findViewById(R.id.divider2).setBackgroundColor(Color.parseColor("#eceeee"));
        findViewById(R.id.vc_login_btn).setOnClickListener(this);
        findViewById(R.id.vc_register_btn).setOnClickListener(this);

        refreshSkinButtons();

        TextView sinaLogin = (TextView) findViewById(R.id.vc_login_btn_sina);
        sinaLogin.setOnClickListener(this);
        Drawable img_sina = SkinManager.getDrawable(getContext(), "om_sina_icon");
        // setCompoundDrawables uses the drawable's current bounds, so the bounds are set to the
        // intrinsic size first; without them the icon would have empty bounds and would not be
        // drawn.
        img_sina.setBounds(0, 0, img_sina.getIntrinsicWidth(), img_sina.getIntrinsicHeight());
        sinaLogin.setCompoundDrawables(img_sina, null, null, null);

        TextView qqLogin = (TextView) findViewById(R.id.vc_login_btn_qq);
        qqLogin.setOnClickListener(this);
        Drawable imgQq = SkinManager.getDrawable(getContext(), "om_qq_icon");
        imgQq.setBounds(0, 0, imgQq.getIntrinsicWidth(), imgQq.getIntrinsicHeight());
        qqLogin.setCompoundDrawables(imgQq, null, null, null);

        userNameEdit = (EditText) findViewById(R.id.vc_login_username_edit_text);
        passwordEdit = (EditText) findViewById(R.id.vc_login_pwd_edit_text);

        verifyLayout = (LinearLayout) findViewById(R.id.vc_login_code_layout);
        verifyImage = (ImageView) findViewById(R.id.vc_login_code_text);
        verifyImage.setClickable(true);
        verifyImage.setOnClickListener(this);
        verifyCodeEdit = (EditText) findViewById(R.id.vc_login_code_edit_text);

        // When Build.DEVICE is M9, MX or mx2 (case is ignored), long-press is turned off on all
        // three input fields, which removes the long-press text menu on those devices only.
        if (!TextUtils.isEmpty(Build.DEVICE)
                && ("M9".equalsIgnoreCase(Build.DEVICE) || "MX".equalsIgnoreCase(Build.DEVICE) ||
                        "mx2".equalsIgnoreCase(Build.DEVICE))) {
            userNameEdit.setLongClickable(false);
            passwordEdit.setLongClickable(false);
            verifyCodeEdit.setLongClickable(false);
        }

        // Runs last, after the fields it needs exist; initLoginHandler creates the handler only
        // once, so calling init again keeps the same handler and its last login parameters.
        initLoginHandler();

    }

    /**
     * Does not free anything; it only reapplies the skin drawables to the buttons and input
     * frames.
     */
    @Override
    public void release() {
        refreshSkinButtons();
    }

    /**
     * Looks up each drawable by name in SkinManager on every call, so a new skin appears on these
     * four views only after this method runs again.
     */
    public void refreshSkinButtons() {
        findViewById(R.id.vc_register_btn).setBackgroundDrawable(
                SkinManager.getDrawable(context,
                        "selector_common_button2"));
        findViewById(R.id.vc_login_btn).setBackgroundDrawable(SkinManager.getDrawable(context,
                "selector_common_button1"));
        findViewById(R.id.vc_login_username_edit_text).setBackgroundDrawable(SkinManager.getDrawable(context,
                "common_text_frame"));
        findViewById(R.id.vc_login_pwd_edit_text).setBackgroundDrawable(SkinManager.getDrawable(context,
                "common_text_frame"));
    }
    
    /**
     * Returns the view so the caller can attach a listener; onEvent also uses it to switch the
     * back button icon between common_back and common_menu.
     */
    private View applySkinBackground(int resId, String skinBackground) {
        View v = findViewById(resId);
        v.setBackgroundDrawable(SkinManager.getDrawable(getContext(), skinBackground));
        return v;
    }

    /**
     * One instance serves the email, QQ and Sina paths. Call setLoginParams before each request,
     * because onSuccess reads loginType and userName to decide what to store and log.
     */
    class LoginHandler extends MelnoLinLoginHandler {
        final VCOmLogin login;
        private String loginType = "melnolin";
        private String userName = null;
        private String password = null;

        /**
         * The OAuth paths pass null for userName and password, so after a QQ or Sina login the
         * localusername setting is written as null.
         */
        public void setLoginParams(String loginType, String userName, String password) {
            this.loginType = loginType;
            this.userName = userName;
            this.password = password;
        }

        LoginHandler(VCOmLogin vcloginhome) {
            super();
            this.login = vcloginhome;
        }

        /**
         * Only closes the wait dialog and logs the error; no toast is shown and needVerifyCode
         * stays as it was.
         */
        @Override
        public void onFailure(Throwable arg0, String content) {
            login.dialog.dismissWaitDialog();
            Log.e("VCLoginHome", "error:" + arg0.toString() + ",content:" + content);
        }

        /**
         * Closes the wait dialog and hides the soft keyboard for all three fields.
         */
        @Override
        public void onFinish() {
            login.dialog.dismissWaitDialog();
            login.hideKeyboard();
        }

        @Override
        public void onStart() {
        }

        /**
         * A successful response saves the user in three places (MelnoLinUserKeeper, OMApplication
         * and ConfigManager keys) and then navigates. A failed response is sorted by statusCode to
         * decide on a captcha and a toast.
         */
        @Override
        public void onSuccess(MelnoLinUser u) {
            if (u.isLoginSuccessed()) {
                MelnoLinUserKeeper.keepUser(login.getContext(), u);
                OMApplication.getInstance().setUser(u);

                // Stores the username from setLoginParams and writes an empty value under
                // localuerpw, so this code never keeps the password in config.
                ConfigManager.getInstance().setConfig("localusername", userName);
                ConfigManager.getInstance().setConfig("localuerpw", "");
                ConfigManager.getInstance().setConfig("logintype", loginType);

                // Copies the session data (access token, expiry, refresh token, profile path, uid)
                // from the returned user into config.
                ConfigManager.getInstance().setConfig("access_token", u.accessToken);
                ConfigManager.getInstance().setConfig("expires_in", u.expires_in);
                ConfigManager.getInstance().setConfig("refresh_token", u.refreshToken);
                ConfigManager.getInstance().setConfig("profile_path", u.profilePath);
                ConfigManager.getInstance().setConfig("uid", u.userId);

                // The melnolin path writes localusername a second time. The sina and qq paths call
                // Tool_Log.logUserLogout with the user id and the code 01 or 02.
                if (loginType == "melnolin") {
                    ConfigManager.getInstance().setConfig("localusername", userName);
                } else {
                    if (loginType == "sina") {
                        Tool_Log.getInstance().logUserLogout(u.userId, "01");
                    } else {
                        if (loginType == "qq") {
                            Tool_Log.getInstance().logUserLogout(u.userId, "02");
                        }
                    }
                }

                // Posts UI message 10006 with no target view before the user info fetch starts.
                SlidingMenuHelper.postUiMessage(-1, -1,
                        null, null,
                        null, 10006);
                Tool_UserInfoHelper.fetchUserInfo(login.context, u);

                // Chooses where to go from sourceType: 1 opens VCMyMusic with "-1", 2 posts
                // message type 2, 3 opens main_down_layout_button2, 4 opens vc_id_mymusic_cloud
                // with null, and anything else opens vc_id_mymusic_cloud with "-1". Example:
                // opened with data "share", so sourceType is 3 and main_down_layout_button2 is
                // shown.
                if (login.sourceType == 1) {
                    // 个人音乐
                    SlidingMenuHelper.postUiMessage(1, R.id.VCMyMusic, null,
                            "-1", null,
                            R.id.id_main_panel);
                } else {
                    if (login.sourceType == 2) {
                        // 设置
                        SlidingMenuHelper.postUiMessage(2, -1,
                                null, null,
                                null, R.id.id_main_panel);
                    } else {
                        if (login.sourceType == 3) {
                            // 分享
                            SlidingMenuHelper.postUiMessage(1,
                                    R.id.main_down_layout_button2,
                                    null, null,
                                    null, R.id.id_main_panel);
                        } else {
                            if (login.sourceType == 4) {
                                SlidingMenuHelper.postUiMessage(1,
                                        R.id.vc_id_mymusic_cloud, null,
                                        null,
                                        null, R.id.id_main_panel);
                            } else {
                                SlidingMenuHelper.postUiMessage(1,
                                        R.id.vc_id_mymusic_cloud, null,
                                        "-1",
                                        null,
                                        R.id.id_main_panel);
                            }
                        }
                    }
                }

                login.dialog.dismissWaitDialog();
                Toast.makeText(login.getContext(), "登录成功",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Resets needVerifyCode first, so it is true only when the latest response is 0002
                // or 0003. In that case the old captcha row is hidden and a new image is
                // requested; the row comes back only in requestVerifyImage's success callback.
                // Example: wrong code gives 0003, so needVerifyCode becomes true and a fresh image
                // is fetched.
                login.needVerifyCode = false;
                if ("0003".equals(u.statusCode) || "0002".equals(u.statusCode)) {
                    login.needVerifyCode = true;
                    login.hideVerifyLayout();
                    login.requestVerifyImage();
                }

                login.dialog.dismissWaitDialog();
                // Picks the toast from statusCode: 0001 login failed, 0002 captcha required, 0003
                // wrong captcha, 0004 through 0008 wrong username or password. Any other status
                // closes the dialog and shows no message.
                if ("0001".equals(u.statusCode)) {
                    Toast.makeText(login.getContext(), "登录失败",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if ("0002".equals(u.statusCode)) {
                        Toast.makeText(login.getContext(), "需要验证码",
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if ("0003".equals(u.statusCode)) {
                            Toast.makeText(login.getContext(), "验证码错误",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            if ("0004".equals(u.statusCode) || "0005".equals(u.statusCode) ||
                                    "0006".equals(u.statusCode) || "0007".equals(u.statusCode) ||
                                    "0008".equals(u.statusCode)) {
                                Toast.makeText(login.getContext(), "用户名或密码错误",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            }
        }
    }

    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText verifyCodeEdit;
    /**
     * Shows the captcha bitmap; tapping it fetches a new image and a new token together.
     */
    ImageView verifyImage;

    private LinearLayout verifyLayout;
    /**
     * Null until the first captcha response arrives; it is passed to the login call unchanged,
     * null included.
     */
    String captchaToken;
    /**
     * Null until init runs; doLogin, requestQzoneOpenId and loginWithSinaToken all use it without
     * checking.
     */
    LoginHandler loginHandler;
    /**
     * When true, doLogin refuses to send a request while the captcha field is empty.
     */
    boolean needVerifyCode = false;
    /**
     * The Tool_Dialog singleton, taken when the view is created and shared with LoginHandler for
     * the wait dialog.
     */
    Tool_Dialog dialog = Tool_Dialog.getInstance();

    /**
     * 0 means the default source: the back button posts message type 7 and a successful login
     * opens the cloud view with "-1". Values 1 to 4 are set only by lifecycle code 8.
     */
    int sourceType = 0;

    private void initLoginHandler() {
        if (loginHandler == null)
            loginHandler = new LoginHandler(this);
    }

    final void hideVerifyLayout() {
        verifyLayout.setVisibility(GONE);
    }

    public void showVerifyLayout() {
        verifyLayout.setVisibility(VISIBLE);
    }

    /**
     * Fetches a captcha whose body is the image and whose header value is the token that must go
     * with it, so both are replaced together. If the header is null nothing changes and the
     * captcha row stays hidden. BitmapFactory returns null for bytes it cannot decode, which
     * clears the image view.
     */
    final void requestVerifyImage() {
        MelnoLinApiService.getInstance().getVerifyImg(new BinaryHttpResponseHandler() {

            @Override
            public void onSuccess(byte[] binaryData, Header h) {
                if (h != null) {
                    LogUtil.info("VCLoginHome",
                            ("BinaryHttpResponseHandler Success + " + h.getName() + ":" + h
                                    .getValue()));
                    Bitmap localBitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                    // 1.get captcha image from body
                    verifyImage.setImageBitmap(localBitmap);
                    // 2.the header value is the captchaToken
                    captchaToken = h.getValue();
                    // 3.show Verify Field on login UI
                    showVerifyLayout();
                }
            }
        });
    }

    /**
     * Asks the input method manager to hide the keyboard once for each field's window token.
     */
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(verifyCodeEdit.getWindowToken(), 0);
    }

    /**
     * Casts the context to Activity, so this throws ClassCastException if the view is hosted by
     * anything else. The next step of the QQ path is requestQzoneOpenId, reached through onEvent
     * type 10000.
     */
    private void qzoneLogin() {
        OAuthUtil.qzoneOauth((Activity) context, 1);
    }

    /**
     * Passes ActRoot's ssoHandler and this object as the listener, so a finished SSO sign-in
     * arrives in onComplete and continues in loginWithSinaToken.
     */
    private void sinaLogin() {
        OAuthUtil.sinaOauth((ActRoot) context, 1, ((ActRoot) context).ssoHandler, this);
    }

    /**
     * Cancelling Sina SSO does nothing; the OAuth paths open no wait dialog here, so there is
     * nothing to close.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Does not route by view here. The id-based dispatch happens in onItemAction, which this class
     * implements as the ItemClickListener handed to Tool_MonkeyClick.
     */
    @Override
    public void onClick(View view) {
        Tool_MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    private void doLogin() {
        String userName = userNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String code = verifyCodeEdit.getText().toString().trim();

        if ("".equals(userName) || userName == null) {
            Tool_Dialog.getInstance().showToast("邮箱地址错误，请重新输入！");
        } else {
            if (!UserSession.isEmailValid(userName)) {
                Tool_Dialog.getInstance().showToast("邮箱地址错误，请重新输入！");
            } else {
                if ("".equals(password) || password == null) {
                    Tool_Dialog.getInstance().showToast("密码错误，请重新输入！");
                } else {
                    if (needVerifyCode == true && ("".equals(code) || code == null)) {
                        Tool_Dialog.getInstance().showToast("验证码输入错误，请重新输入！");
                    } else {
                        // The wait dialog opens before the request and is closed by the handler
                        // callbacks. setLoginParams runs before login so onSuccess records this
                        // username under the melnolin type.
                        dialog.showWaitDialog("登录中...");
                        LogUtil.info("VCLoginHome", "userName:" + userName);
                        loginHandler.setLoginParams("melnolin", userName, password);
                        MelnoLinApiService.getInstance().login(userName, password,
                                code, captchaToken, loginHandler);
                    }
                }
            }
        }
    }

    /**
     * On success, stores the open id in OauthService before reading the QQ token, so the token
     * passed to oauthQzoneLogin carries it. On failure, only the base handler runs and no login is
     * attempted.
     */
    private void requestQzoneOpenId() {
        QzoneAPIService.getInstance().getQzoneOpenId(new QzoneOpenIdHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(String response) {
                OauthService.getInstance().setOpenId(context, response);
                QzoneAccessToken qzoneToken = OauthService.getInstance().getQzoneAccessToken();
                loginHandler.setLoginParams("qq", null, null);
                MelnoLinApiService.getInstance().oauthQzoneLogin(qzoneToken
                        .getToken(), qzoneToken.getOpenId(), loginHandler);
            }
        });
    }

    /**
     * SSO success takes the same path as event type 10001.
     */
    @Override
    public void onComplete() {
        loginWithSinaToken();
    }

    /**
     * SSO dialog errors are ignored; no message is shown.
     */
    @Override
    public void onError(WeiboDialogError weiboLoginError) {
    }

    /**
     * Reads the Sina token saved in OauthService and logs in with its token and user id. loginType
     * becomes sina, so onSuccess logs code 01.
     */
    public void loginWithSinaToken() {
        SinaAccessToken accessToken = OauthService.getInstance().getSinaAccessToken();
        loginHandler.setLoginParams("sina", null, null);
        MelnoLinApiService.getInstance().oauthSinaLogin(accessToken.getToken(),
                accessToken.getUserId(), loginHandler);
    }

    /**
     * Event types 10000 and 10001 resume the QQ and Sina paths. Under R.id.VCLogin, codes 8, 9, 12
     * and 13 mark about-to-enter, entered, about-to-exit and exited, as their log lines say.
     */
    @Override
    public void onEvent(UIEvent logicEvent) {
        switch (logicEvent.type) {
        case 10000:
            requestQzoneOpenId();
            break;
        case 10001:
            loginWithSinaToken();
            break;
        case R.id.VCLogin:
            switch (logicEvent.code) {
            case 9:
                LogUtil.debug("VCLoginHome", "VC已经进入");
                break;
            case 8:
                LogUtil.debug("VCLoginHome", "VC准备进入");
                // Each time the screen is about to be shown, the captcha row is hidden and
                // sourceType is reset from the event data. Data that is not a String counts as an
                // unknown source, which gives 0 and the menu icon.
                hideVerifyLayout();
                // 根据不同的消息来源设置不同的返回图标。
                String source = null;
                if (logicEvent.data != null && logicEvent.data instanceof String) {
                    source = (String) logicEvent.data;
                }

                if ("mymusic".equals(source)) {
                    sourceType = 1;
                    applySkinBackground(R.id.vc_button_back, "common_back");
                } else {
                    if ("setting".equals(source)) {
                        sourceType = 2;
                        applySkinBackground(R.id.vc_button_back, "common_back");
                    } else {
                        if ("share".equals(source)) {
                            sourceType = 3;
                            applySkinBackground(R.id.vc_button_back, "common_back");
                        } else {
                            if ("recommand".equals(source)) {
                                sourceType = 4;
                                applySkinBackground(R.id.vc_button_back, "common_back");
                            } else {
                                sourceType = 0;
                                // 其他来源的为标题三横杠
                                applySkinBackground(R.id.vc_button_back, "common_menu");
                            }
                        }
                    }
                }
                break;
            case 12:
                // Closes any wait dialog left open by a pending login so it does not stay on
                // screen after the login view exits.
                dialog.dismissWaitDialog();
                LogUtil.debug("VCLoginHome", "VC准备退出");
                break;
            case 13:
                LogUtil.debug("VCLoginHome", "VC已经退出");
                hideKeyboard();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

    }

    /**
     * Hides the keyboard for every action, then acts on the clicked view's id. The header bar also
     * reaches this method, but no branch matches it, so a tap there only hides the keyboard.
     */
    @Override
    public void onItemAction(int itemId, String itemName, String itemValue, AdapterView<?> view,
            View viewClicked, int clickPosition) {
        hideKeyboard();
        // The back button posts message type 2 for every known source (1 to 4) and type 7 for
        // source 0.
        if (viewClicked.getId() == R.id.vc_button_back) {
            if (sourceType == 1) {
                SlidingMenuHelper.postUiMessage(2, -1, null, null, null,
                        R.id.id_main_panel);
            } else {
                if (sourceType == 2) {
                    SlidingMenuHelper.postUiMessage(2, -1, null, null, null,
                            R.id.id_main_panel);
                } else {
                    if (sourceType == 3) {
                        SlidingMenuHelper.postUiMessage(2, -1, null, null, null,
                                R.id.id_main_panel);
                    } else {
                        if (sourceType == 4) {
                            SlidingMenuHelper.postUiMessage(2, -1, null, null, null,
                                    R.id.id_main_panel);
                        } else {
                            SlidingMenuHelper.postUiMessage(7, -1, null, null, null,
                                    R.id.id_main_panel);
                        }
                    }
                }

            }
        } else {
            if (viewClicked.getId() == R.id.vc_register_btn) {
                // Opens VCOmRegister and passes "om_login" as the extra value.
                SlidingMenuHelper.postUiMessage(1,
                        R.id.VCOmRegister, null,
                        null,
                        "om_login",
                        R.id.id_main_panel);
            } else {
                if (viewClicked.getId() == R.id.vc_login_btn_sina) {
                    // The Sina, QQ and email buttons start a request only when
                    // NetworkMonitor.checkNetworkAllowed returns true; otherwise the tap does
                    // nothing here.
                    if (NetworkMonitor.checkNetworkAllowed(context)) {
                        sinaLogin();
                    }
                } else {
                    if (viewClicked.getId() == R.id.vc_login_btn_qq) {
                        if (NetworkMonitor.checkNetworkAllowed(context)) {
                            qzoneLogin();
                        }
                    } else {
                        if (viewClicked.getId() == R.id.vc_login_btn) {
                            if (NetworkMonitor.checkNetworkAllowed(context)) {
                                doLogin();
                            }
                        } else {
                            if (viewClicked.getId() == R.id.vc_login_code_text) {
                                // Fetches a new captcha, replacing both the image and captchaToken
                                // so they stay paired.
                                requestVerifyImage();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Weibo exceptions are ignored here; no dialog or toast follows.
     */
    @Override
    public void onWeiboException(WeiboException arg0) {
    }

}
