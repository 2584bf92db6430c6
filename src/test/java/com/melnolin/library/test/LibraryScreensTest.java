package com.melnolin.library.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;

import com.melnolin.R;
import com.melnolin.library.LoopbackServer;
import com.melnolin.library.MainActivity;
import com.melnolin.library.util.http.BaseAPIClient;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.OauthActivity;
import com.melnolin.library.weibo.OauthFragment;
import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.qzone.io.service.QzoneAPIService;
import com.melnolin.library.weibo.sina.Weibo;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** The library's own screens, opened on their own as a developer would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w320dp-h470dp-mdpi")
public class LibraryScreensTest {

    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer().proxyAll();
    }

    @After
    public void tearDown() {
        server.stop();
        OauthService.getInstance().clearQzoneAccessToken(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mainActivitySizesTitleAndPanelsForTheScreen() {
        Activity main = Robolectric.setupActivity(MainActivity.class);

        assertEquals(48, main.findViewById(R.id.linearLayout).getLayoutParams().height);
        // 106dp of a 320dp-wide design, on a 320dp screen
        assertEquals(106, main.findViewById(R.id.relativeLayout1).getLayoutParams().width);
        assertEquals(106, main.findViewById(R.id.relativeLayout3).getLayoutParams().width);
    }

    @Test
    public void testMelnolinApiActivityLoginButtonsOpenTheSignInPages() {
        TestMelnolinAPIActivity activity = Robolectric.setupActivity(TestMelnolinAPIActivity.class);

        activity.findViewById(R.id.testMelnolinAPIActivity_qzoneLogin).performClick();
        assertSignInOpened(activity, OauthPlatform.QZONE);
        // no Weibo client on the device: Sina's single sign-on falls back to its web page
        activity.findViewById(R.id.testMelnolinAPIActivity_sinaLogin).performClick();
        assertSignInOpened(activity, OauthPlatform.SINA);
    }

    @Test
    public void testQzoneApiActivityAsksForSignInFirstThenFetchesTheUser() throws Exception {
        TestQzoneAPIActivity activity = Robolectric.setupActivity(TestQzoneAPIActivity.class);
        View userInfo = activity.findViewById(R.id.testQzoneApiActivity_getFriendsTimeline);
        userInfo.performClick();
        assertSignInOpened(activity, OauthPlatform.QZONE);

        QzoneAccessToken token = new QzoneAccessToken();
        token.setToken("qtoken");
        token.setExpiresIn("3600");
        token.setOpenId("qopenid");
        OauthService.getInstance().setQzoneAccessToken(activity, token);
        server.answer("/user/get_simple_userinfo", 200, "{\"ret\":0,\"nickname\":\"tester\"}");
        Field clientField = QzoneAPIService.class.getDeclaredField("mQzoneApiClinet");
        clientField.setAccessible(true);
        Field urlField = BaseAPIClient.class.getDeclaredField("API_SERVER_URL");
        urlField.setAccessible(true);
        Object client = clientField.get(QzoneAPIService.getInstance());
        Object realUrl = urlField.get(client);
        urlField.set(client, server.url());
        try {
            userInfo.performClick();
            LoopbackServer.await(() -> ShadowLog.getLogsForTag("TestQzoneAPIActivity").stream()
                    .anyMatch(l -> l.type == Log.VERBOSE));
        } finally {
            urlField.set(client, realUrl);
        }

        assertEquals("qzone user: tester", ShadowLog.getLogsForTag("TestQzoneAPIActivity").get(0).msg);
        String request = server.requests.get(0).uri;
        assertTrue(request, request.contains("access_token=qtoken") && request.contains("openid=qopenid"));
    }

    private static void assertSignInOpened(Activity from, OauthPlatform platform) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(OauthActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(platform.ordinal(), started.intent.getIntExtra(OauthFragment.EXTRA_OAUTHPLATFORM, -1));
        assertEquals(Weibo.oauthRequestCode[platform.ordinal()], started.requestCode);
    }
}
