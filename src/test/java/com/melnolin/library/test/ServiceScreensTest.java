/*
 * Runs the library's test screens against the stub server and checks their effects. The lyric
 * screen must start its play-time ticker. The API screen's verify-code login must store the user
 * and its details in the keepers. setUp starts the server before each test, and every step that
 * depends on an answer waits with StandIn.await.
 */
package com.melnolin.library.test;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.melnolin.R;
import com.melnolin.library.StandIn;
import com.melnolin.library.melnolin.io.MelnoLinLoginHandler;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.io.service.MelnoLinApiService;
import com.melnolin.library.melnolin.util.MelnoLinUserDetailInfoKeeper;
import com.melnolin.library.melnolin.util.MelnoLinUserKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The library's test screens against the service, answered by its stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceScreensTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void lyricFromTheServiceStartsTheTicker() {
        TestLrcActivity activity = Robolectric.buildActivity(TestLrcActivity.class).setup().get();
        // await stops at the first idle that makes the time positive, and the test expects that
        // value to be exactly one UPDATE_VIEW_TIME step.
        StandIn.await(() -> activity.mCurrentPlayTime > 0);
        assertEquals(activity.UPDATE_VIEW_TIME, activity.mCurrentPlayTime);
    }

    @Test
    public void verifyImageThenLoginKeepsTheUserAndItsDetails() {
        // the account the screen logs in with
        List<MelnoLinUser> registered = new ArrayList<MelnoLinUser>();
        MelnoLinApiService.getInstance().register("tester@mail.example", "wwwwww", null, null,
                new MelnoLinLoginHandler() {
                    @Override
                    public void onSuccess(MelnoLinUser user) {
                        registered.add(user);
                    }
                });
        // Waited for so that the account exists before the screen's login is clicked.
        StandIn.await(() -> registered.size() == 1);
        TestMelnolinAPIActivity activity = Robolectric.setupActivity(TestMelnolinAPIActivity.class);

        activity.findViewById(R.id.testMelnolinAPIActivity_getVerifyCodeImg).performClick();
        // The login is clicked only after the image answer has set mCurrentImgId; 1234 is the code
        // typed with it.
        StandIn.await(() -> activity.mCurrentImgId != null);
        ((EditText) activity.findViewById(R.id.testMelnolinAPIActivity_vercodeEdit)).setText("1234");
        activity.findViewById(R.id.testMelnolinAPIActivity_ologin).performClick();
        StandIn.await(() -> MelnoLinUserDetailInfoKeeper.readUserDetailInfo(activity) != null);

        // The kept user must be the account registered above.
        assertEquals(registered.get(0).userId, MelnoLinUserKeeper.readUser(activity).userId);
        assertEquals("tester", MelnoLinUserDetailInfoKeeper.readUserDetailInfo(activity).nick);
    }
}
