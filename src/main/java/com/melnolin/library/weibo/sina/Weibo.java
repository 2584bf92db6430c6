/*
 * Holds the app keys and redirect address of the login platforms and builds the authorize url for
 * whichever platform is current. One shared instance keeps that platform: getInstance(platform)
 * switches it and construAuthorUrl reads it. A switch must therefore come before the build, and it
 * is seen by every caller of getInstance.
 */
package com.melnolin.library.weibo.sina;

/**
 * The platforms a user can log in with, and the authorize page that OauthFragment opens for each.
 * All three third-party platforms send the browser back to {@link #redirecturl}.
 */
public class Weibo {

    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String QZONE_APP_ID = "YOUR_QZONE_APP_ID";
    public static final String TWEIBO_APP_KEY = "YOUR_TWEIBO_APP_KEY";

    /**
     * Where the authorize pages send the token. WeiboWebViewClient catches this prefix and the
     * page itself is never loaded.
     */
    public static String redirecturl = "http://music.api.example/oauth/callback";

    /**
     * Request codes of OauthActivity's result: Sina, Qzone, Tencent Weibo, in the order of
     * OauthPlatform. They fit in 16 bits, as FragmentActivity requires.
     */
    public static final int[] oauthRequestCode = {5200, 5201, 5202};

    public enum OauthPlatform {
        SINA, QZONE, TWEIBO,
        /** The MelnoLin account itself; it has no authorize page and no request code. */
        OMSUIC;

        public int getRequestCode() {
            // Indexes oauthRequestCode by position, so the first three constants must stay in the
            // same order as the array.
            return oauthRequestCode[ordinal()];
        }
    }

    private static final Weibo INSTANCE = new Weibo();

    /**
     * SINA until a platform is chosen.
     */
    private OauthPlatform mCurrentOauthPlatform = OauthPlatform.SINA;

    private Weibo() {
    }

    public static Weibo getInstance() {
        return INSTANCE;
    }

    public static Weibo getInstance(OauthPlatform platform) {
        INSTANCE.setCurrentOauthPlatform(platform);
        return INSTANCE;
    }

    public void setCurrentOauthPlatform(OauthPlatform platform) {
        mCurrentOauthPlatform = platform;
    }

    /**
     * The authorize page of the current platform; each asks for the token itself
     * (response_type=token), so it comes back in the redirect.
     */
    public String construAuthorUrl() {
        WeiboParameters params = new WeiboParameters();
        String authorizeUrl;
        switch (mCurrentOauthPlatform) {
            case QZONE:
                authorizeUrl = "https://graph.qq.com/oauth2.0/authorize";
                params.add("client_id", QZONE_APP_ID);
                params.add("scope", "get_simple_userinfo,add_share");
                break;
            case TWEIBO:
                authorizeUrl = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
                params.add("client_id", TWEIBO_APP_KEY);
                break;
            // SINA and every other platform, OMSUIC included, fall through to the Sina page.
            default:
                authorizeUrl = "https://api.weibo.com/oauth2/authorize";
                params.add("client_id", SINA_APP_KEY);
                break;
        }
        // Added for every platform, after the platform-specific parameters.
        params.add("response_type", "token");
        params.add("redirect_uri", redirecturl);
        params.add("display", "mobile");
        // The result is the page address, a ?, and whatever encodeUrl makes of the collected
        // parameters.
        return authorizeUrl + "?" + params.encodeUrl();
    }
}
