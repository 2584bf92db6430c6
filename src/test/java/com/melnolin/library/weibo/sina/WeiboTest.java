/*
 * Checks pieces of the login code without any activity: the authorize URL each platform builds,
 * the URL encoding in WeiboParameters, and Utility.parseUrl reading values back from a redirect.
 * It also checks the expiry rules of SinaAccessToken and the OAuthV2Client parsers that fill a
 * Tweibo or Qzone token from a redirect fragment.
 */
package com.melnolin.library.weibo.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;
import com.melnolin.library.weibo.tqq.OAuthV2Client;
import com.melnolin.library.weibo.tqq.TweiboOAuthV2;
import com.melnolin.library.weibo.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Authorize urls, the values read back from a redirect, and when a token runs out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeiboTest {

    @Test
    public void authorizeUrlNamesThePlatformAndEncodesTheRedirect() {
        String sina = Weibo.getInstance(OauthPlatform.SINA).construAuthorUrl();
        String tweibo = Weibo.getInstance(OauthPlatform.TWEIBO).construAuthorUrl();

        // Both URLs start at the platform's authorize endpoint with client_id set to its app key.
        // The redirect is percent-encoded, so ':' and '/' appear as %3A and %2F.
        assertTrue(sina, sina.startsWith("https://api.weibo.com/oauth2/authorize?client_id=" + Weibo.SINA_APP_KEY + "&"));
        assertTrue(sina, sina.contains("&redirect_uri=http%3A%2F%2Fmusic.api.example%2Foauth%2Fcallback&"));
        assertTrue(tweibo, tweibo.startsWith("https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + Weibo.TWEIBO_APP_KEY + "&"));
    }

    @Test
    public void parametersAreEncodedInOrderAndReadBackFromARedirect() {
        WeiboParameters params = new WeiboParameters();
        params.add("status", "好歌 a&b=c");
        // A null value is encoded as an empty value rather than dropped, and pairs keep the order
        // in which they were added.
        params.add("empty", null);
        params.add("count", "10");
        // The encoding is UTF-8 form style. Each of the two Chinese characters becomes three %XX
        // bytes, a space becomes '+', and '&' and '=' are escaped so they cannot split the pair.
        assertEquals("status=%E5%A5%BD%E6%AD%8C+a%26b%3Dc&empty=&count=10", params.encodeUrl());

        // The URL has uid=1 in the query and uid=2 in the fragment. The fragment is read after the
        // query, so its value wins.
        Bundle values = Utility.parseUrl("http://music.api.example/oauth/callback?uid=1&status="
                + "%E5%A5%BD%E6%AD%8C+a%26b%3Dc#uid=2&access_token=t");
        assertEquals("好歌 a&b=c", values.getString("status"));
        assertEquals("2", values.getString("uid"));
        assertEquals("t", values.getString("access_token"));
        // Text that is not a URL gives an empty Bundle, not null.
        assertTrue(Utility.parseUrl("not a url").isEmpty());
    }

    @Test
    public void tokenIsValidOnlyWhileItHasNotExpired() {
        // The second argument is expires_in in seconds, as a string. "0" leaves no time, and an
        // empty token is invalid whatever its expiry.
        assertTrue(new SinaAccessToken("t", "3600").isSessionValid());
        assertFalse(new SinaAccessToken("t", "0").isSessionValid());
        assertFalse(new SinaAccessToken("", "3600").isSessionValid());
        SinaAccessToken expired = new SinaAccessToken("t", "3600");
        // Moving the expiry one millisecond into the past must make the token invalid.
        expired.setExpiresTime(System.currentTimeMillis() - 1);
        assertFalse(expired.isSessionValid());
    }

    @Test
    public void redirectWithoutWhatTheTokenNeedsIsRefused() {
        TweiboOAuthV2 tweibo = new TweiboOAuthV2();
        // Without an openid the Tweibo parse fails and leaves the access token empty rather than
        // half filled.
        assertFalse(OAuthV2Client.parseAccessTokenAndOpenId("access_token=t&expires_in=3600", tweibo));
        assertEquals("", tweibo.getAccessToken());

        QzoneAccessToken qzone = new QzoneAccessToken();
        // A non-numeric expires_in makes the Qzone parse fail. The same token object is then
        // reused for the next parse, which succeeds.
        assertFalse(OAuthV2Client.parseQzoneAccessToken("access_token=t&expires_in=soon", qzone));
        assertTrue(OAuthV2Client.parseQzoneAccessToken("access_token=t&expires_in=60", qzone));
        assertTrue(qzone.isSessionValid());
        // This fragment carries no open id, so it stays null.
        assertNull(qzone.getOpenId());
    }
}
