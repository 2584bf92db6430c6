/*
 * Builds the request for each service call and passes it, with the caller's handler, to the get or
 * post of BaseAPIClient; the class keeps no state of its own. Urls are built by appending path
 * segments and values to four base urls, device details travel in headers, and the account calls
 * send form parameters. Each login tells its handler which platform the answer belongs to before
 * posting, and login and register hash the password first. One shared instance comes from
 * getInstance.
 */
package com.melnolin.library.melnolin.io.service;

import android.content.Context;

import com.melnolin.library.melnolin.io.MelnoLinApiMap;
import com.melnolin.library.melnolin.io.MelnoLinDeviceActivateHandler;
import com.melnolin.library.melnolin.io.MelnoLinLoginHandler;
import com.melnolin.library.melnolin.io.MelnoLinLrcHandler;
import com.melnolin.library.melnolin.io.MelnoLinUPdateInfoHandler;
import com.melnolin.library.melnolin.io.MelnoLinUserDetailInfoHandler;
import com.melnolin.library.melnolin.io.RankingsHandler;
import com.melnolin.library.melnolin.io.log.LogInfoUploadTask;
import com.melnolin.library.melnolin.util.SHA1Util;
import com.melnolin.library.util.http.AsyncHttpResponseHandler;
import com.melnolin.library.util.http.BaseAPIClient;
import com.melnolin.library.util.http.BinaryHttpResponseHandler;
import com.melnolin.library.utils.DeviceUtil;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;

import java.util.HashMap;

/**
 * The MelnoLin service calls of the library: device activation, update check, lyrics, rankings,
 * the account (verify image, register, log in, third-party log in, detail info) and the log
 * upload. Each answer goes to the handler given.
 */
public class MelnoLinApiService extends BaseAPIClient {

    /** Catalogue and device API; paths as the player's own requests use them. */
    private static final String API_URL = "http://api.example/";
    /** Account API. */
    private static final String MEMBERS_URL = "http://members.example/1002/user/";
    /** Update check: the app's name, version and channel follow, e.g. OM_android_V2.0.2_QD030011. */
    private static final String VERSION_URL = "http://tracks.example/1001/version/OM_";
    /** Log server: the task's log version and segments follow. */
    private static final String LOG_URL = "http://log.api.player.example";

    /**
     * Package-private; callers outside the package use the shared instance from getInstance.
     */
    MelnoLinApiService() {
    }

    /**
     * The holder class is loaded on the first call, and class initialisation runs once, so the
     * instance is made once and only when first needed.
     */
    public static MelnoLinApiService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Asks for a device id ("190" in the answer). The device is described in headers, as the
     * player's own activation does.
     */
    public void activateDevice(String ua, Context context, MelnoLinDeviceActivateHandler handler) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("UA", ua);
        // "A" followed by the SDK level, e.g. A17 on level 17; CN1 carries the channel and CN2 the
        // device id.
        headers.put("OS", "A" + DeviceUtil.getDeviceSDKVersion());
        headers.put("CN1", DeviceUtil.getChannel(context));
        headers.put("CN2", DeviceUtil.getDeviceId(context));
        get(API_URL + "infomap/1001", headers, null, handler);
    }

    /**
     * The path is the version base, then the app's version name, an underscore and the channel.
     */
    public void updatePhone(Context context, MelnoLinUPdateInfoHandler handler) {
        get(VERSION_URL + DeviceUtil.getOMVersionName(context) + "_" + DeviceUtil.getChannel(context), null,
                null, handler);
    }

    /**
     * The path is the catalogue prefix, the lyric code from MelnoLinApiMap and the song id; no
     * headers or parameters are sent.
     */
    public void getLrc(String songId, MelnoLinLrcHandler handler) {
        get(API_URL + "1001/sinfo/" + MelnoLinApiMap.INFOLYRIC + "/" + songId, null, null, handler);
    }

    /**
     * @param offset index of the first ranking
     * @param size   how many rankings
     */
    public void getRanks(int offset, int size, RankingsHandler handler) {
        get(API_URL + "1001/flist/" + MelnoLinApiMap.INFORANK + "/00/" + offset + "/" + size, null, null,
                handler);
    }

    /** The image to type the verify code from; its id comes in a header (see BinaryHttpResponseHandler). */
    public void getVerifyImg(BinaryHttpResponseHandler handler) {
        get(MEMBERS_URL + "verifyimg", null, null, handler);
    }

    /**
     * @param token the id of the verify image the code was read from, null when none was shown
     */
    public void login(String userName, String password, String verifyCode, String token,
            MelnoLinLoginHandler handler) {
        // Set before the post, so the handler tags the answer with the account's own platform.
        handler.setCurrentType(OauthPlatform.OMSUIC);
        post(MEMBERS_URL + "login", null, accountParams(userName, password, verifyCode, token), handler);
    }

    /**
     * Sends the same four parameters as login, to the register path.
     */
    public void register(String userName, String password, String verifyCode, String token,
            MelnoLinLoginHandler handler) {
        handler.setCurrentType(OauthPlatform.OMSUIC);
        post(MEMBERS_URL + "register", null, accountParams(userName, password, verifyCode, token), handler);
    }

    /** The password goes out only as its SHA-1. */
    private HashMap<String, String> accountParams(String userName, String password, String verifyCode,
            String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", userName);
        // Only the SHA-1 of the password is put in the parameters, never the plain text.
        params.put("password", SHA1Util.getSHA1Code(password));
        params.put("verifycode", verifyCode);
        // Null when no verify image was shown, as the login parameter comment says.
        params.put("token", token);
        return params;
    }

    public void oauthSinaLogin(String accessToken, String uid, MelnoLinLoginHandler handler) {
        // Sina sends its user id under uid, while Qzone and Tweibo use openid, so oauthLogin takes
        // the key name as well as the value.
        oauthLogin(OauthPlatform.SINA, "sina", accessToken, "uid", uid, handler);
    }

    public void oauthQzoneLogin(String accessToken, String openId, MelnoLinLoginHandler handler) {
        oauthLogin(OauthPlatform.QZONE, "qzone", accessToken, "openid", openId, handler);
    }

    public void oauthTweiboLogin(String accessToken, String openId, MelnoLinLoginHandler handler) {
        oauthLogin(OauthPlatform.TWEIBO, "tweibo", accessToken, "openid", openId, handler);
    }

    /** The handler stamps the user it gets with the platform. */
    private void oauthLogin(OauthPlatform platform, String name, String accessToken, String idName, String id,
            MelnoLinLoginHandler handler) {
        handler.setCurrentType(platform);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put(idName, id);
        // The path is oauth/ followed by the platform name, e.g. oauth/sina.
        post(MEMBERS_URL + "oauth/" + name, null, params, handler);
    }

    public void getUserDetailInfo(String accessToken, MelnoLinUserDetailInfoHandler handler) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Here the token goes as a header, while the oauth calls send it as a form field.
        headers.put("access_token", accessToken);
        get(MEMBERS_URL + "info", headers, null, handler);
    }

    /** The task's log version and segments make the path, e.g. /1001/android_V2.0.2/07/A35/... */
    public void sendMelnoLinLog(LogInfoUploadTask task, AsyncHttpResponseHandler handler) {
        get(LOG_URL + task.log_version + "/" + task.toString(), null, null, handler);
    }

    private static class SingletonHolder {
        private static final MelnoLinApiService INSTANCE = new MelnoLinApiService();
    }
}
