/*
 * Shared helper for the library's suites. start points UrlRedirector at a freshly started
 * StubServer. signIn plays an OAuth sign-in through OauthActivity's WebView against that server.
 * await pumps the main looper until a condition holds. Suites call start in their setup before any
 * request, because signIn and the service calls reach the stub server only through the redirected
 * hosts.
 */
package com.melnolin.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melnolin.R;
import com.melnolin.framework.net.UrlRedirector;
import com.melnolin.library.weibo.OauthActivity;
import com.melnolin.library.weibo.OauthFragment;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;
import com.melnolin.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** The online service's stand-in (StubServer) for the library's tests, and waiting for its answers. */
public class StandIn {

    /** Starts a stand-in on a free port and sends every host the code names to it. */
    public static void start() {
        try {
            UrlRedirector.setHosts(StubServer.hostsSetting(StubServer.start(0)));
        } catch (Exception e) {
            // Any start failure becomes an AssertionError, so the test fails in its setup instead
            // of later on unreachable hosts.
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in on the platform's authorize page: the page that OauthActivity loads is asked of the
     * stand-in and its redirect goes to the page's WebViewClient, as the WebView would pass it.
     */
    public static void signIn(OauthPlatform platform) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OauthActivity.class)
                .putExtra(OauthFragment.EXTRA_OAUTHPLATFORM, platform.ordinal());
        // setup takes the activity through create, start and resume, and by then it has loaded the
        // platform's authorize URL into the WebView.
        WebView web = Robolectric.buildActivity(OauthActivity.class, intent).setup().get()
                .findViewById(R.id.oauthFragment_webView);
        // The loaded URL names the platform's own host, so it is redirected to the stub server
        // before being opened.
        HttpURLConnection page = (HttpURLConnection) new URL(
                UrlRedirector.redirect(shadowOf(web).getLastLoadedUrl())).openConnection();
        // Redirects are not followed, so the redirect target stays readable from the Location
        // header and can be handed to the WebViewClient.
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
    }

    /** Runs the main looper (the handlers' callbacks are posted there) until the condition holds; 10 s at most. */
    public static void await(BooleanSupplier condition) {
        // The 10-second limit is wall-clock time and is checked after each idle, so a condition
        // that is never met fails with no answer in time instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            try {
                // The short sleep gives other threads time to answer between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs callbacks posted by the step that made the condition true, so the
        // caller sees their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
