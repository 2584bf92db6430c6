/*
 * Opens the library's own activities on a 320 by 470 dp mdpi screen and drives them by clicks,
 * with the online hosts answered by the stub server. A sign-in button must start OauthActivity for
 * a result. The test then calls StandIn.signIn, which stores the platform token, and feeds
 * RESULT_OK back so the screen carries on with its own requests. Results are read from the
 * keepers, the toast shadow and the log, with StandIn.await used wherever the screen answers
 * asynchronously. tearDown clears the QZone token so the next test starts signed out.
 */
package com.melnolin.library.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.melnolin.R;
import com.melnolin.library.StandIn;
import com.melnolin.library.MainActivity;
import com.melnolin.library.melnolin.util.MelnoLinUserDetailInfoKeeper;
import com.melnolin.library.melnolin.util.MelnoLinUserKeeper;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.OauthActivity;
import com.melnolin.library.weibo.OauthFragment;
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
import org.robolectric.shadows.ShadowToast;

/** The library's own screens, opened on their own as a developer would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w320dp-h470dp-mdpi")
public class LibraryScreensTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @After
    public void tearDown() {
        OauthService.getInstance().clearQzoneAccessToken(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mainActivitySizesTitleAndPanelsForTheScreen() {
        Activity main = Robolectric.setupActivity(MainActivity.class);

        // At mdpi one dp is one pixel, so the asserted pixel sizes equal the sizes in dp.
        assertEquals(48, main.findViewById(R.id.linearLayout).getLayoutParams().height);
        // 106dp of a 320dp-wide design, on a 320dp screen
        assertEquals(106, main.findViewById(R.id.relativeLayout1).getLayoutParams().width);
        assertEquals(106, main.findViewById(R.id.relativeLayout3).getLayoutParams().width);
    }

    @Test
    public void testMelnolinApiActivityLogsInWithQzoneAndOpensSinasPage() throws Exception {
        TestMelnolinAPIActivity activity = Robolectric.setupActivity(TestMelnolinAPIActivity.class);

        activity.findViewById(R.id.testMelnolinAPIActivity_qzoneLogin).performClick();
        Intent qzone = assertSignInOpened(activity, OauthPlatform.QZONE);
        // signed in on QZone's page: the screen asks for the open id, then logs in to the service
        StandIn.signIn(OauthPlatform.QZONE);
        // receiveResult delivers RESULT_OK to the screen as if OauthActivity had finished; the
        // data intent is empty because signIn has already stored the token.
        shadowOf(activity).receiveResult(qzone, Activity.RESULT_OK, new Intent());
        // The test waits for the kept detail info, then reads both keepers.
        StandIn.await(() -> MelnoLinUserDetailInfoKeeper.readUserDetailInfo(activity) != null);
        assertEquals(OauthPlatform.QZONE, MelnoLinUserKeeper.readUser(activity).mLoginType);
        assertEquals("QQ用户", MelnoLinUserDetailInfoKeeper.readUserDetailInfo(activity).nick);
        // the toast button shows a toast, the dismiss button cancels it
        activity.findViewById(R.id.testMelnolinAPIActivity_superToast).performClick();
        // getLatestToast is null when no toast was shown, so the check needs a toast that was
        // shown and not yet cancelled.
        Toast toast = ShadowToast.getLatestToast();
        assertFalse(toast == null || shadowOf(toast).isCancelled());
        activity.findViewById(R.id.testMelnolinAPIActivity_dismissToast).performClick();
        assertTrue(shadowOf(toast).isCancelled());
        // no Weibo client on the device: Sina's single sign-on falls back to its web page
        activity.findViewById(R.id.testMelnolinAPIActivity_sinaLogin).performClick();
        assertSignInOpened(activity, OauthPlatform.SINA);
    }

    @Test
    public void testQzoneApiActivityAsksForSignInFirstThenFetchesTheUser() throws Exception {
        TestQzoneAPIActivity activity = Robolectric.setupActivity(TestQzoneAPIActivity.class);
        // The same button is pressed twice: with no token it only opens sign-in, and after sign-in
        // it fetches the user.
        View userInfo = activity.findViewById(R.id.testQzoneApiActivity_getFriendsTimeline);
        userInfo.performClick();
        Intent qzone = assertSignInOpened(activity, OauthPlatform.QZONE);

        // signed in on QZone's page: the screen fetches the open id itself
        StandIn.signIn(OauthPlatform.QZONE);
        shadowOf(activity).receiveResult(qzone, Activity.RESULT_OK, new Intent());
        // The screen fetches the open id after the result arrives, so the second press waits until
        // the token holds one.
        StandIn.await(() -> OauthService.getInstance().getQzoneAccessToken().getOpenId() != null);
        userInfo.performClick();
        // The screen reports its answers in the log under its own tag: first the user, then, from
        // the share button, the share result.
        StandIn.await(() -> !ShadowLog.getLogsForTag("TestQzoneAPIActivity").isEmpty());
        assertEquals("qzone user: QQ用户", ShadowLog.getLogsForTag("TestQzoneAPIActivity").get(0).msg);

        activity.findViewById(R.id.testQzoneApiActivity_sendNewWeibo).performClick();
        StandIn.await(() -> ShadowLog.getLogsForTag("TestQzoneAPIActivity").size() == 2);
        assertEquals("qzone share: true", ShadowLog.getLogsForTag("TestQzoneAPIActivity").get(1).msg);
    }

    /**
     * getNextStartedActivityForResult consumes the started entry, so two calls in one test see
     * successive starts. The started activity must be OauthActivity. Its platform extra must be
     * the platform's ordinal, and its request code must be Weibo.oauthRequestCode at that ordinal.
     * The intent is returned so the caller can answer it.
     */
    private static Intent assertSignInOpened(Activity from, OauthPlatform platform) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(OauthActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(platform.ordinal(), started.intent.getIntExtra(OauthFragment.EXTRA_OAUTHPLATFORM, -1));
        assertEquals(Weibo.oauthRequestCode[platform.ordinal()], started.requestCode);
        return started.intent;
    }
}
