/*
 * Calls MelnoLinApiService against the stub server and checks what reaches the library's handlers.
 * Each handler only appends what it is given to heard. next waits, through StandIn.await pumping
 * the main looper, until one more entry arrives and then returns it. Each test therefore issues a
 * call and reads its answer before making the next call. setUp starts the stub server before every
 * test.
 */
package com.melnolin.library.melnolin.io.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.melnolin.library.StandIn;
import com.melnolin.library.melnolin.io.MelnoLinDeviceActivateHandler;
import com.melnolin.library.melnolin.io.MelnoLinLoginHandler;
import com.melnolin.library.melnolin.io.MelnoLinLrcHandler;
import com.melnolin.library.melnolin.io.MelnoLinUserDetailInfoHandler;
import com.melnolin.library.melnolin.io.RankingsHandler;
import com.melnolin.library.melnolin.io.log.LogInfoUploadTaskQueue;
import com.melnolin.library.melnolin.io.log.LogInfoUploadTaskService;
import com.melnolin.library.melnolin.io.log.MelnoLinSendLogUtil;
import com.melnolin.library.melnolin.io.model.MelnoLinLrcData;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.io.model.MelnoLinUserDetailInfo;
import com.melnolin.library.melnolin.io.model.Ranking;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The service's calls and the library's handlers, answered by the stand-in of the online hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MelnoLinApiServiceTest {

    /**
     * The service is the shared singleton, so every test talks to the same instance.
     */
    private final MelnoLinApiService service = MelnoLinApiService.getInstance();
    /**
     * Answers in arrival order; the callbacks run on the main looper, which only StandIn.await
     * runs, so the list is only touched from the test thread.
     */
    private final List<Object> heard = new ArrayList<Object>();

    @Before
    public void setUp() {
        StandIn.start();
    }

    /** Waits for the next answer to reach a handler and returns it. */
    private Object next() {
        // size is the count expected once one more answer arrives: with two answers heard, next
        // waits for a third and returns heard.get(2).
        final int size = heard.size() + 1;
        StandIn.await(() -> heard.size() >= size);
        return heard.get(size - 1);
    }

    /**
     * Register and login answers, error statuses included, arrive through onSuccess; the tests
     * read statusCode from the user it gives.
     */
    private final MelnoLinLoginHandler users = new MelnoLinLoginHandler() {
        @Override
        public void onSuccess(MelnoLinUser user) {
            heard.add(user);
        }
    };

    /**
     * On failure the content string is recorded, so a failed answer can be compared by its
     * message.
     */
    private final MelnoLinUserDetailInfoHandler details = new MelnoLinUserDetailInfoHandler() {
        @Override
        public void onSuccess(MelnoLinUserDetailInfo info) {
            heard.add(info);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            heard.add(content);
        }
    };

    @Test
    public void rankingsAndLyricsOfTheCatalogue() {
        service.getRanks(1, 10, new RankingsHandler() {
            @Override
            public void onSuccess(ArrayList<Ranking> rankings) {
                heard.add(rankings);
            }
        });
        List<?> rankings = (List<?>) next();
        assertEquals(3, rankings.size());
        assertEquals("热歌榜", ((Ranking) rankings.get(0)).name);

        MelnoLinLrcHandler lyrics = new MelnoLinLrcHandler() {
            @Override
            public void onSuccess(MelnoLinLrcData lrc) {
                heard.add(lrc);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                heard.add("failed");
            }
        };
        // The lyric for 1001 comes back parsed, so its tags are readable from mParsedLyric.
        service.getLrc("1001", lyrics);
        MelnoLinLrcData lrc = (MelnoLinLrcData) next();
        assertTrue(lrc.hasParsedLrcData());
        assertEquals("晨光", lrc.mParsedLyric.getTags().get("ti"));
        // 1007 has no lyrics: the empty list is a failure
        service.getLrc("1007", lyrics);
        assertEquals("failed", next());
    }

    @Test
    public void registerLoginAndDetailInfo() {
        // Registering with no verify code yields a user already logged in, with login type OMSUIC.
        service.register("me@mail.example", "pw", null, null, users);
        MelnoLinUser user = (MelnoLinUser) next();
        assertEquals(OauthPlatform.OMSUIC, user.mLoginType);
        assertTrue(user.isSessionValid());
        // The same address in other letter case counts as taken and gives status 0006.
        service.register("ME@mail.example", "other", null, null, users);
        assertEquals("0006", ((MelnoLinUser) next()).statusCode);

        // two wrong passwords, then a verify code is needed even for the right one
        service.login("me@mail.example", "wrong", null, null, users);
        // The first wrong password gives 0005; the second answer is read and dropped by next so
        // later reads stay in step.
        assertEquals("0005", ((MelnoLinUser) next()).statusCode);
        service.login("me@mail.example", "wrong", null, null, users);
        next();
        service.login("me@mail.example", "pw", null, null, users);
        assertEquals("0002", ((MelnoLinUser) next()).statusCode);

        // The access token from registration fetches details for the same userId.
        service.getUserDetailInfo(user.accessToken, details);
        MelnoLinUserDetailInfo info = (MelnoLinUserDetailInfo) next();
        assertEquals(user.userId, info.userId);
        assertEquals("me", info.nick);
        // A token the server does not know ends in onFailure with the handler's parse error
        // message.
        service.getUserDetailInfo("not a token", details);
        assertEquals("MelnoLinUserDetailInfoHandler parseError", next());
    }

    @Test
    public void sinaLogInIsStampedWithThePlatform() throws Exception {
        // signIn leaves a Sina access token in OauthService; its token and user id log in to the
        // service, and the user comes back marked SINA.
        StandIn.signIn(OauthPlatform.SINA);
        SinaAccessToken token = OauthService.getInstance().getSinaAccessToken();
        service.oauthSinaLogin(token.getToken(), token.getUserId(), users);
        MelnoLinUser user = (MelnoLinUser) next();
        assertEquals(OauthPlatform.SINA, user.mLoginType);
        assertTrue(user.isLoginSuccessed());
        // The stored Sina token is cleared so later tests start without it.
        OauthService.getInstance().clearSinaAccessToken(context());
    }

    @Test
    public void activationGivesADid() {
        service.activateDevice("01", context(), new MelnoLinDeviceActivateHandler() {
            @Override
            public void onSuccess(String did) {
                heard.add(did);
            }
        });
        // The device id is a D followed by eight digits.
        assertTrue(((String) next()).matches("D\\d{8}"));
    }

    @Test
    public void aLoggedEventIsQueuedWithThePlaceOfTheIpThenUploadedByTheService() {
        // A01 logs one event, and the queue fills off the test thread, so its size is awaited.
        // deviceSegment then holds the IP and the place given for it.
        LogInfoUploadTaskQueue queue = MelnoLinSendLogUtil.getInstance(context()).getTaskQueue();
        MelnoLinSendLogUtil.getInstance(context()).A01();
        StandIn.await(() -> queue.size() == 1);
        assertTrue(queue.peek().deviceSegment.contains("/127.0.0.1/"));
        assertTrue(queue.peek().deviceSegment.endsWith("/Beijing/Beijing/Loopback"));

        // The upload service is started by hand; the test waits until the queued entry has been
        // taken off the queue.
        Robolectric.buildService(LogInfoUploadTaskService.class).create().startCommand(0, 1);
        StandIn.await(() -> queue.size() == 0);
    }

    /**
     * The Robolectric application is the context for the keepers, OauthService and the log util.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
