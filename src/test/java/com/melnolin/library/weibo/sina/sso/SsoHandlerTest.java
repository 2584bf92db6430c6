/*
 * Exercises SsoHandler on a bare activity. authorize either hands off to the Weibo client or, when
 * none is installed, starts OauthActivity for a result. The answer helper runs the whole exchange,
 * authorize and then authorizeCallBack with the SSO request code, and returns what the listener
 * heard. The listener records each callback as a short tag. A completed login stores the token in
 * OauthService, which tearDown clears.
 */
package com.melnolin.library.weibo.sina.sso;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.OauthActivity;
import com.melnolin.library.weibo.OauthFragment;
import com.melnolin.library.weibo.sina.Weibo;
import com.melnolin.library.weibo.sina.WeiboDialogError;
import com.melnolin.library.weibo.sina.WeiboException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Sina login through the Weibo client, and the web page where there is none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SsoHandlerTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh resumed activity. That
     * activity is also the context the token is cleared through.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder heard = new StringBuilder();
    private final WeiboSsoLoginListener listener = new WeiboSsoLoginListener() {
        @Override
        public void onComplete() {
            // Reads the token back from OauthService, which also shows that onComplete comes only
            // after the token has been stored.
            heard.append("complete:").append(OauthService.getInstance().getSinaAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            heard.append("cancel");
        }

        @Override
        public void onError(WeiboDialogError error) {
            heard.append("error:").append(error.getMessage());
        }

        @Override
        public void onWeiboException(WeiboException exception) {
            heard.append("exception");
        }
    };

    @After
    public void tearDown() {
        OauthService.getInstance().clearSinaAccessToken(activity);
    }

    private String answer(int resultCode, Intent data) {
        // Cleared first so that each call reports only its own callbacks.
        heard.setLength(0);
        SsoHandler handler = new SsoHandler(activity);
        // authorize has to run before authorizeCallBack so the handler has a listener to report
        // to. 1 is the come-from value passed on to the web login.
        handler.authorize(listener, 1);
        handler.authorizeCallBack(SsoHandler.SSO_REQUEST_CODE, resultCode, data);
        return heard.toString();
    }

    @Test
    public void withoutTheWeiboClientTheWebPageOpens() {
        new SsoHandler(activity).authorize(listener, 1);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OauthActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra(OauthFragment.EXTRA_OAUTHCOMEFROM, -1));
        // The web login is started for a result with Weibo.oauthRequestCode[0] as its request
        // code.
        assertEquals(Weibo.oauthRequestCode[0], started.requestCode);
    }

    @Test
    public void theClientsAnswerEndsTheLogin() {
        // A complete answer carries access_token, expires_in and uid as string extras.
        Intent token = new Intent().putExtra("access_token", "stoken").putExtra("expires_in", "3600")
                .putExtra("uid", "42");
        assertEquals("complete:stoken", answer(Activity.RESULT_OK, token));
        assertEquals("42", OauthService.getInstance().getSinaAccessToken().getUserId());

        // RESULT_OK with a token but no expires_in ends in onWeiboException.
        assertEquals("exception", answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "stoken")));
        // RESULT_OK carrying error=access_denied counts as the user cancelling.
        assertEquals("cancel", answer(Activity.RESULT_OK, new Intent().putExtra("error", "access_denied")));
        // With RESULT_CANCELED, an error extra reaches onError with the error string as its
        // message, while null data is a plain cancel.
        assertEquals("error:expired_token", answer(Activity.RESULT_CANCELED, new Intent().putExtra("error", "expired_token")));
        assertEquals("cancel", answer(Activity.RESULT_CANCELED, null));
    }
}
