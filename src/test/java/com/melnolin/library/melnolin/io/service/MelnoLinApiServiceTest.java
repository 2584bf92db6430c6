package com.melnolin.library.melnolin.io.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.melnolin.library.LoopbackServer;
import com.melnolin.library.melnolin.io.MelnoLinDeviceActivateHandler;
import com.melnolin.library.melnolin.io.MelnoLinLoginHandler;
import com.melnolin.library.melnolin.io.log.LogInfoUploadTaskQueue;
import com.melnolin.library.melnolin.io.log.LogInfoUploadTaskService;
import com.melnolin.library.melnolin.io.log.MelnoLinSendLogUtil;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The service's calls, answered by the loopback server in place of the *.example hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MelnoLinApiServiceTest {

    private static final String OK = "{\"ret\":[{\"pname\":\"retcode\",\"pvalue\":\"API0000\"}]";
    private static final String USER = "{\"ret\":{\"retcode\":\"API0000\"},\"data\":{\"uid\":\"7\",\"access_token\":\"tok\"}}";

    private LoopbackServer server;
    private final List<MelnoLinUser> users = new ArrayList<MelnoLinUser>();
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer().proxyAll()
                .answer("/1002/user/login", 200, USER)
                .answer("/1002/user/oauth/sina", 200, USER)
                .answer("/infomap/1001", 200, "{\"190\":\"D123\"}")
                .answer("/ipconfig/json", 200, OK + ",\"190\":[{\"pname\":\"ip\",\"pvalue\":\"10.1.2.3\"}]}")
                .answer("/iplookup/iplookup.php", 200, "{\"province\":\"P\",\"city\":\"C\",\"isp\":\"I\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MelnoLinLoginHandler loginHandler() {
        return new MelnoLinLoginHandler() {
            @Override
            public void onSuccess(MelnoLinUser user) {
                users.add(user);
            }
        };
    }

    @Test
    public void loginsStampTheUserWithTheirPlatform() {
        MelnoLinLoginHandler handler = loginHandler();
        MelnoLinApiService.getInstance().oauthSinaLogin("sinatoken", "u1", handler);
        LoopbackServer.await(new Size(users, 1));
        MelnoLinApiService.getInstance().login("me@mail.example", "pw", "1234", "v42", handler);
        LoopbackServer.await(new Size(users, 2));

        assertEquals(OauthPlatform.SINA, users.get(0).mLoginType);
        assertEquals(OauthPlatform.OMSUIC, users.get(1).mLoginType);
        String form = server.requests.get(0).body;
        assertTrue(form, form.contains("access_token=sinatoken") && form.contains("uid=u1"));
    }

    @Test
    public void activationGivesTheDid() {
        MelnoLinApiService.getInstance().activateDevice("01", context(), new MelnoLinDeviceActivateHandler() {
            @Override
            public void onSuccess(String did) {
                results.add(did);
            }
        });
        LoopbackServer.await(new Size(results, 1));
        assertEquals("D123", results.get(0));
        assertEquals("01", server.requests.get(0).headers.get("UA").get(0));
    }

    @Test
    public void aLoggedEventIsQueuedOnDiskThenUploadedByTheService() {
        server.answer("/1001/", 200, "");
        final LogInfoUploadTaskQueue queue = MelnoLinSendLogUtil.getInstance(context()).getTaskQueue();
        MelnoLinSendLogUtil.getInstance(context()).A01();
        LoopbackServer.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return queue.size() == 1;
            }
        });

        Robolectric.buildService(LogInfoUploadTaskService.class).create().startCommand(0, 1);
        LoopbackServer.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return queue.size() == 0;
            }
        });
        String log = server.requests.get(server.requests.size() - 1).uri;
        assertTrue(log, log.startsWith("http://log.api.player.example/1001/android_V"));
        assertTrue(log, log.contains("/10.1.2.3/") && log.contains("/P/C/I/") && log.endsWith("/A01/-/-"));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** True once the list has that many entries. */
    static class Size implements BooleanSupplier {
        final List<?> list;
        final int size;

        Size(List<?> list, int size) {
            this.list = list;
            this.size = size;
        }

        @Override
        public boolean getAsBoolean() {
            return list.size() >= size;
        }
    }
}
