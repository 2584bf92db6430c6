package com.melnolin.library.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melnolin.library.StandIn;
import com.melnolin.library.melnolin.io.MelnoLinApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHandlersTest {

    private final Client client = new Client("http://api.example");
    private final List<String> calls = new ArrayList<String>();

    /** The stand-in's messages (JSON), its log-in callback page (text) and its hot words. */
    private static final String MESSAGES = "/1001/finfo/118/00", TEXT = "/oauth/callback",
            HOT_WORDS = "/1001/search/117/00/0/10";

    /** A client as the platform APIs make them: relative paths on API_SERVER_URL. */
    static class Client extends BaseAPIClient {
        Client(String url) {
            // API_SERVER_URL is set before any request; doGet and doPost take paths relative to
            // it.
            API_SERVER_URL = url;
        }
    }

    @Before
    public void setUp() {
        StandIn.start();
    }

    /** Records the callbacks in order; onFinish opens the latch. */
    class Recording extends JsonHttpResponseHandler {
        /**
         * Counted down by onFinish, which the assertions show comes after onSuccess or onFailure,
         * so waiting on it sees the whole sequence.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Records the length of the ret array, which is 1 for the messages answer.
            calls.add("json " + response.optJSONArray("ret").length());
        }

        @Override
        public void onFailure(Throwable error, String content) {
            calls.add("failure " + content);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
            finished.countDown();
        }
    }

    private void get(String path, Recording handler) {
        client.doGet(path, null, handler);
        // Blocks until this handler's onFinish has run.
        StandIn.await(() -> handler.finished.getCount() == 0);
    }

    @Test
    public void jsonBodyReachesOnSuccessBetweenStartAndFinish() throws Exception {
        get(MESSAGES, new Recording());
        assertEquals("[start, json 1, finish]", calls.toString());
    }

    @Test
    public void noJsonBodyAndErrorStatusGoToOnFailureWithTheBody() throws Exception {
        get(TEXT, new Recording());
        get("/nothing/here", new Recording());
        assertEquals("[start, failure OK, finish, start, failure not found, finish]", calls.toString());
    }

    @Test
    public void apiResponseHandlerPassesOnlyASuccessfulRetcode() throws Exception {
        // Two requests share one handler, so the latch counts two finishes; the answers may arrive
        // in either order, hence contains instead of positions.
        final CountDownLatch done = new CountDownLatch(2);
        MelnoLinApiResponseHandler handler = new MelnoLinApiResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                calls.add("success");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                calls.add(content);
            }

            @Override
            public void onFinish() {
                done.countDown();
            }
        };
        client.doGet(MESSAGES, null, handler);
        // an unknown ranking: API0002
        client.doGet("/1001/flist/306/999/0/10", null, handler);
        StandIn.await(() -> done.getCount() == 0);
        assertEquals(2, calls.size());
        assertTrue(calls.contains("success"));
        assertTrue(calls.contains("MelnoLinApiResponseHandler ParseJson error"));
    }

    /** A text handler that records the body; onFinish opens the latch. */
    class Text extends AsyncHttpResponseHandler {
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public void onSuccess(String content) {
            calls.add(content);
        }

        @Override
        public void onFinish() {
            finished.countDown();
        }
    }

    @Test
    public void textHandlerGetsTheBodyAndParamsGoInQueryOrForm() throws Exception {
        // The same params are sent once with GET and once with POST, and both bodies must be
        // equal.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keywords", "Blue Hour");
        Text get = new Text();
        client.doGet(HOT_WORDS, params, get);
        StandIn.await(() -> get.finished.getCount() == 0);
        Text post = new Text();
        client.doPost(HOT_WORDS, params, post, true);
        StandIn.await(() -> post.finished.getCount() == 0);
        // the one hit of those words
        assertTrue(calls.get(0), calls.get(0).contains("{\"pname\":\"count\",\"pvalue\":\"1\"}"));
        assertEquals(calls.get(0), calls.get(1));
    }

    @Test
    public void binaryHandlerGetsTheBodyAndTheVerifyIdHeader() throws Exception {
        // One handler serves an image request and a text request, and their answers may come in
        // either order.
        final CountDownLatch done = new CountDownLatch(2);
        final List<Header> headers = new ArrayList<Header>();
        BinaryHttpResponseHandler handler = new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(byte[] data, Header header) {
                // ISO-8859-1 maps each byte to one char, so the image's leading bytes survive for
                // the startsWith check.
                calls.add(new String(data, StandardCharsets.ISO_8859_1));
                headers.add(header);
                done.countDown();
            }
        };
        client.doGet("/1002/user/verifyimg", null, handler);
        client.doGet(TEXT, null, handler);
        StandIn.await(() -> done.getCount() == 0);
        // The text body is OK, so the image body sits at the other index: OK at 0 gives image 1,
        // OK at 1 gives image 0. The image answer carries a non-empty header value, and the text
        // answer gets null.
        int image = 1 - calls.indexOf("OK");
        assertTrue(calls.get(image).startsWith("\u0089PNG"));
        assertTrue(headers.get(image).getValue().length() > 0);
        assertNull(headers.get(1 - image));
    }

    @Test
    public void syncClientReturnsTheBodyOrWhatOnRequestFailedGives() {
        // get returns the body on success and otherwise whatever onRequestFailed returns, here the
        // error body prefixed with failed:.
        SyncHttpClient sync = new SyncHttpClient() {
            @Override
            public String onRequestFailed(Throwable error, String content) {
                return "failed:" + content;
            }
        };
        // Full URLs are used here, and their host is sent to the stub server like any other.
        assertEquals("OK", sync.get("http://music.api.example" + TEXT));
        assertEquals("failed:not found", sync.get("http://music.api.example/nothing/here"));
    }
}
