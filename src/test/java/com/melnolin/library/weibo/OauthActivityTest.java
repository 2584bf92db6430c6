/*
 * Drives OauthActivity under Robolectric for each platform. The open helper builds the launch
 * intent from the platform's ordinal and a come-from code. The redirect helper feeds the page's
 * WebViewClient a page start at Weibo.redirecturl plus a query or fragment, as the authorize page
 * would after login. Each test then checks whether the activity finished, what result it set, and
 * which token OauthService now holds. OauthService is a singleton that keeps the tokens it stores,
 * so tearDown clears all three after every test so they cannot carry into the next one.
 */
package com.melnolin.library.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.melnolin.R;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.sina.Weibo;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;
import com.melnolin.library.weibo.tqq.TweiboOAuthV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

/** Signing in to a platform on its authorize page, and the token that comes back in the redirect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OauthActivityTest {

    @After
    public void tearDown() {
        Application app = RuntimeEnvironment.getApplication();
        OauthService.getInstance().clearSinaAccessToken(app);
        OauthService.getInstance().clearQzoneAccessToken(app);
        OauthService.getInstance().clearTweiboAccessToken(app);
    }

    /**
     * The platform travels as its ordinal, so the activity reads it back by position in
     * OauthPlatform. setup() runs the lifecycle through resume, so the authorize page has already
     * been loaded into the web view when a test looks at it.
     */
    private static OauthActivity open(OauthPlatform platform, int comeFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OauthActivity.class)
                .putExtra(OauthFragment.EXTRA_OAUTHPLATFORM, platform.ordinal())
                .putExtra(OauthFragment.EXTRA_OAUTHCOMEFROM, comeFrom);
        return Robolectric.buildActivity(OauthActivity.class, intent).setup().get();
    }

    private static WebView redirect(Activity activity, String query) {
        WebView web = activity.findViewById(R.id.oauthFragment_webView);
        // Calls onPageStarted directly instead of loading a page, so nothing goes over the
        // network. The activity has to recognise the redirect by its Weibo.redirecturl prefix and
        // read the values that follow it.
        shadowOf(web).getWebViewClient().onPageStarted(web, Weibo.redirecturl + query, null);
        return web;
    }

    @Test
    public void qzoneTokenIsKeptAndTheCallerHearsWhereTheLoginCameFrom() throws Exception {
        // The come-from value 3 must come back unchanged in the result intent.
        OauthActivity activity = open(OauthPlatform.QZONE, 3);
        WebView web = activity.findViewById(R.id.oauthFragment_webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://graph.qq.com/oauth2.0/authorize?"));
        // The redirect has to appear in the query URL-encoded as UTF-8, exactly as URLEncoder
        // produces it.
        assertTrue(page, page.contains("redirect_uri=" + URLEncoder.encode(Weibo.redirecturl, "UTF-8")));

        // For Qzone the token arrives in the fragment after '#', not in the query.
        redirect(activity, "#access_token=qtoken&expires_in=7776000");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra(OauthFragment.EXTRA_OAUTHCOMEFROM, -1));
        QzoneAccessToken token = OauthService.getInstance().getQzoneAccessToken();
        assertEquals("qtoken", token.getToken());
        // An expires_in of 7776000 seconds lies far ahead, so the kept token must already count as
        // valid.
        assertTrue(token.isSessionValid());
    }

    @Test
    public void sinaRefusalLeavesThePageOpenAndOnlyTheFirstRedirectCounts() {
        OauthActivity activity = open(OauthPlatform.SINA, 1);

        // An error redirect does not finish the activity, and the success redirect that follows is
        // ignored, so no Sina token is stored.
        redirect(activity, "?error=access_denied&error_code=21330");
        redirect(activity, "#access_token=stoken&expires_in=3600&uid=42");

        assertFalse(activity.isFinishing());
        assertNull(OauthService.getInstance().getSinaAccessToken());
    }

    @Test
    public void sinaTokenComesWithItsUser() {
        OauthActivity activity = open(OauthPlatform.SINA, 1);

        // The uid in the fragment becomes the token's user id, kept as the string "42".
        redirect(activity, "#access_token=stoken&expires_in=3600&uid=42");

        assertTrue(activity.isFinishing());
        SinaAccessToken token = OauthService.getInstance().getSinaAccessToken();
        assertEquals("stoken", token.getToken());
        assertEquals("42", token.getUserId());
    }

    @Test
    public void tweiboTokenSignsTheOpenApiCalls() {
        OauthActivity activity = open(OauthPlatform.TWEIBO, 2);

        // Besides the token, the Tweibo redirect carries openid, openkey and name.
        redirect(activity, "#access_token=ttoken&expires_in=604800&openid=topenid&openkey=tkey&name=tester");

        assertTrue(activity.isFinishing());
        TweiboOAuthV2 token = OauthService.getInstance().getTweiboAccessToken();
        assertTrue(token.isSessionValid());
        // The parameter list must hold access_token, openid and the app key under
        // oauth_consumer_key.
        assertEquals("ttoken", token.getTokenParamsList().get("access_token"));
        assertEquals("topenid", token.getTokenParamsList().get("openid"));
        assertEquals(Weibo.TWEIBO_APP_KEY, token.getTokenParamsList().get("oauth_consumer_key"));
    }
}
