package com.melnolin.library.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.melnolin.R;
import com.melnolin.library.LoopbackServer;
import com.melnolin.library.melnolin.util.MelnoLinUserDetailInfoKeeper;
import com.melnolin.library.melnolin.util.MelnoLinUserKeeper;
import com.melnolin.library.melnolin.util.SHA1Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** The library's test screens against the service, answered by the loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceScreensTest {

    private static final String OK = "{\"ret\":[{\"pname\":\"retcode\",\"pvalue\":\"API0000\"}]";

    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer().proxyAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void lyricFromTheServiceStartsTheTicker() {
        server.answer("/1001/sinfo/111/382949", 200, OK + ",\"111\":[{\"id\":\"382949\","
                + "\"content\":\"[ti:T]\\n[00:01.00]one\\n[00:02.00]two\"}]}");
        final TestLrcActivity activity = Robolectric.buildActivity(TestLrcActivity.class).setup().get();
        LoopbackServer.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.mCurrentPlayTime > 0;
            }
        });
        assertEquals("http://api.example/1001/sinfo/111/382949", server.requests.get(0).uri);
        assertEquals(activity.UPDATE_VIEW_TIME, activity.mCurrentPlayTime);
    }

    @Test
    public void verifyImageThenLoginKeepsTheUserAndItsDetails() {
        server.answer("/1002/user/verifyimg", 200, "IMG", "VerifyId", "v42")
                .answer("/1002/user/login", 200, "{\"ret\":{\"retcode\":\"API0000\"},"
                        + "\"data\":{\"uid\":\"7\",\"access_token\":\"tok\",\"expires_in\":\"1400000000\"}}")
                .answer("/1002/user/info", 200, OK + ",\"message\":[{\"pname\":\"uid\",\"pvalue\":\"7\"},"
                        + "{\"pname\":\"nick\",\"pvalue\":\"Me\"},{\"pname\":\"status_code\",\"pvalue\":\"0000\"}]}");
        final TestMelnolinAPIActivity activity = Robolectric.setupActivity(TestMelnolinAPIActivity.class);

        activity.findViewById(R.id.testMelnolinAPIActivity_getVerifyCodeImg).performClick();
        LoopbackServer.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.mCurrentImgId != null;
            }
        });
        ((EditText) activity.findViewById(R.id.testMelnolinAPIActivity_vercodeEdit)).setText("1234");
        activity.findViewById(R.id.testMelnolinAPIActivity_ologin).performClick();
        LoopbackServer.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return MelnoLinUserDetailInfoKeeper.readUserDetailInfo(activity) != null;
            }
        });

        assertEquals("7", MelnoLinUserKeeper.readUser(activity).userId);
        assertEquals("Me", MelnoLinUserDetailInfoKeeper.readUserDetailInfo(activity).nick);
        String form = null;
        for (LoopbackServer.Request request : server.requests) {
            if (request.uri.endsWith("/login")) {
                form = request.body;
            }
        }
        assertTrue(form, form.contains("token=v42") && form.contains("verifycode=1234")
                && form.contains("password=" + SHA1Util.getSHA1Code("wwwwww")));
    }
}
