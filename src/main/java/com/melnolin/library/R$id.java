/*
 * Integer ID constants for views declared in layouts, passed to findViewById to get a view back.
 * No two constants here share a value, so each names one view. Each value is a literal in a static
 * final field, making it a compile-time constant that can appear, for example, as a switch case
 * label. MainActivity uses linearLayout for the title bar and relativeLayout1 to relativeLayout3
 * for the layouts whose width it sets.
 */
package com.melnolin.library;

public final class R$id {
    public static final int apiCancel = 0x7f080071;
    public static final int auth = 0x7f08006e;
    public static final int jump2OauthActivity = 0x7f080073;
    public static final int jump2QzoneOauth = 0x7f080074;
    public static final int jump2TweiboOauth = 0x7f080075;
    /**
     * Read by MainActivity.initTitle, which sets this view's height from UIAdapter.
     */
    public static final int linearLayout = 0x7f080055;
    public static final int linearLayout2Boss = 0x7f080056;
    public static final int oauthFragment_webView = 0x7f0800ea;
    public static final int melnolin_api = 0x7f08006d;
    /**
     * relativeLayout1 to relativeLayout3 all receive the same width in
     * MainActivity.initRelativeLayouts.
     */
    public static final int relativeLayout1 = 0x7f080057;
    public static final int relativeLayout2 = 0x7f080058;
    public static final int relativeLayout3 = 0x7f080059;
    public static final int scrollView1 = 0x7f08005a;
    public static final int show = 0x7f080070;
    public static final int simple_fragment = 0x7f080163;
    public static final int sso = 0x7f08006f;
    public static final int testMelnolinAPIActivity_Activate = 0x7f080066;
    public static final int testMelnolinAPIActivity_TweiboLogin = 0x7f08005d;
    public static final int testMelnolinAPIActivity_dismissToast = 0x7f080065;
    public static final int testMelnolinAPIActivity_getVerifyCodeImg = 0x7f08005e;
    public static final int testMelnolinAPIActivity_ologin = 0x7f080061;
    public static final int testMelnolinAPIActivity_oregist = 0x7f080062;
    public static final int testMelnolinAPIActivity_qzoneLogin = 0x7f08005c;
    public static final int testMelnolinAPIActivity_sinaLogin = 0x7f08005b;
    public static final int testMelnolinAPIActivity_superToast = 0x7f080064;
    public static final int testMelnolinAPIActivity_testLog = 0x7f080063;
    public static final int testMelnolinAPIActivity_vercodeEdit = 0x7f08005f;
    public static final int testMelnolinAPIActivity_verifyImg = 0x7f080060;
    public static final int testQzoneApiActivity_getFriendsTimeline = 0x7f08006c;
    public static final int testQzoneApiActivity_sendNewWeibo = 0x7f08006a;
    public static final int testQzoneApiActivity_sendNewWeiboWithPic = 0x7f08006b;
    public static final int testTweiboActivity_getCurrentUserInfo = 0x7f080067;
    public static final int testTweiboActivity_sendNewWeibo = 0x7f080068;
    public static final int testTweiboActivity_sendNewWeiboWithPic = 0x7f080069;
    public static final int testWeiboApiActivity_getFriendsTimeline = 0x7f08007b;
    public static final int testWeiboApiActivity_sendNewWeibo = 0x7f080079;
    public static final int testWeiboApiActivity_sendNewWeiboWithPic = 0x7f08007a;
    public static final int testWeiboLoginActivity_testApiBtn = 0x7f080072;
    public static final int testWeiboLoginActivity_testLrc = 0x7f080078;
    public static final int testWeiboLoginActivity_testQzoneAPI = 0x7f080077;
    public static final int testWeiboLoginActivity_testtqqApiBtn = 0x7f080076;
    public static final int textView1 = 0x7f080054;
}
