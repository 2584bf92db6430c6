/*
 * Round-trips each platform's token through its keeper, which stores it through the application
 * context so that a later read rebuilds it. The keepers share one context but keep separate
 * entries, so clearing one platform must not touch another. A read returns null when nothing is
 * kept or when the kept token lacks a field it needs.
 */
package com.melnolin.library.weibo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.tqq.TweiboOAuthV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The platforms' tokens outlast the process, and each logs out on its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenKeepersTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void sinaTokenIsRestoredAsKeptAndGoneAfterClear() {
        // Robolectric resets app storage between tests, so nothing is kept before the first
        // keepAccessToken here.
        assertNull(SinaAccessTokenKeeper.readAccessToken(context));
        SinaAccessToken token = new SinaAccessToken("stoken", "3600");
        token.setUserId("42");
        SinaAccessTokenKeeper.keepAccessToken(context, token);

        SinaAccessToken read = SinaAccessTokenKeeper.readAccessToken(context);
        assertEquals("stoken", read.getToken());
        assertEquals("42", read.getUserId());
        // The restored token must run out at the same moment as the kept one.
        assertEquals(token.getExpiresTime(), read.getExpiresTime());

        SinaAccessTokenKeeper.clear(context);
        assertNull(SinaAccessTokenKeeper.readAccessToken(context));
    }

    @Test
    public void clearingQzoneLeavesSinaSignedIn() {
        // A Sina token is kept first so that the Qzone clear can be seen to leave it in place.
        SinaAccessTokenKeeper.keepAccessToken(context, new SinaAccessToken("stoken", "3600"));
        QzoneAccessToken qzone = new QzoneAccessToken();
        qzone.setToken("qtoken");
        qzone.setExpiresIn("3600");
        qzone.setOpenId("qopenid");
        QzoneAccessTokenKeeper.keepAccessToken(context, qzone);
        // The open id is kept with the Qzone token and comes back on read.
        assertEquals("qopenid", QzoneAccessTokenKeeper.readAccessToken(context).getOpenId());

        QzoneAccessTokenKeeper.clear(context);

        assertNull(QzoneAccessTokenKeeper.readAccessToken(context));
        assertEquals("stoken", SinaAccessTokenKeeper.readAccessToken(context).getToken());
    }

    @Test
    public void tweiboTokenNeedsItsOpenIdToBeRestored() {
        TweiboOAuthV2 token = new TweiboOAuthV2();
        token.setAccessToken("ttoken");
        token.setExpiresIn("3600");
        token.setOpenid("topenid");
        TweiboAccessTokenKeeper.keepAccessToken(context, token);
        // Read back with its open id present, the token keeps its expires_in.
        assertEquals(token.getExpiresIn(), TweiboAccessTokenKeeper.readAccessToken(context).getExpiresIn());

        // Keeping it again with an empty open id overwrites the entry, and the read then refuses
        // it, so no usable token is left.
        token.setOpenid("");
        TweiboAccessTokenKeeper.keepAccessToken(context, token);
        assertNull(TweiboAccessTokenKeeper.readAccessToken(context));
    }
}
