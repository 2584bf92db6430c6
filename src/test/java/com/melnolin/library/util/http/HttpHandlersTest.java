package com.melnolin.library.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melnolin.library.LoopbackServer;
import com.melnolin.library.melnolin.io.MelnoLinApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHandlersTest {

    private LoopbackServer server;
    private Client client;
    private final List<String> calls = new ArrayList<String>();

    /** A client as the platform APIs make them: relative paths on API_SERVER_URL. */
    static class Client extends BaseAPIClient {
        Client(String url) {
            API_SERVER_URL = url;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer()
                .answer("/json", 200, " {\"ret\":[{\"pname\":\"retcode\",\"pvalue\":\"API0000\"}]} ")
                .answer("/failed", 200, "{\"ret\":[{\"pname\":\"retcode\",\"pvalue\":\"API9999\"}]}")
                .answer("/text", 200, "plain")
                .answer("/error", 500, "broken")
                .answer("/img", 200, "PNG", "VerifyId", "v42");
        client = new Client(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records the callbacks in order; onFinish opens the latch. */
    class Recording extends JsonHttpResponseHandler {
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onSuccess(JSONObject response) {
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
        LoopbackServer.await(handler.finished);
    }

    @Test
    public void jsonBodyReachesOnSuccessBetweenStartAndFinish() throws Exception {
        get("/json", new Recording());
        assertEquals("[start, json 1, finish]", calls.toString());
    }

    @Test
    public void noJsonBodyAndErrorStatusGoToOnFailureWithTheBody() throws Exception {
        get("/text", new Recording());
        get("/error", new Recording());
        assertEquals("[start, failure plain, finish, start, failure broken, finish]", calls.toString());
    }

    @Test
    public void apiResponseHandlerPassesOnlyASuccessfulRetcode() throws Exception {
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
        client.doGet("/json", null, handler);
        client.doGet("/failed", null, handler);
        LoopbackServer.await(done);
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
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("q", "a b&c");
        Text get = new Text();
        client.doGet("/text", params, get);
        LoopbackServer.await(get.finished);
        Text post = new Text();
        client.doPost("/text", params, post, true);
        LoopbackServer.await(post.finished);
        assertEquals("[plain, plain]", calls.toString());
        assertEquals("/text?q=a+b%26c", server.requests.get(0).uri);
        assertEquals("POST", server.requests.get(1).method);
        assertEquals("q=a+b%26c", server.requests.get(1).body);
    }

    @Test
    public void binaryHandlerGetsTheBodyAndTheVerifyIdHeader() throws Exception {
        final CountDownLatch done = new CountDownLatch(2);
        final List<Header> headers = new ArrayList<Header>();
        BinaryHttpResponseHandler handler = new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(byte[] data, Header header) {
                calls.add(new String(data));
                headers.add(header);
                done.countDown();
            }
        };
        client.doGet("/img", null, handler);
        client.doGet("/text", null, handler);
        LoopbackServer.await(done);
        assertEquals("v42", headers.get(calls.indexOf("PNG")).getValue());
        assertNull(headers.get(calls.indexOf("plain")));
    }

    @Test
    public void syncClientReturnsTheBodyOrWhatOnRequestFailedGives() {
        SyncHttpClient sync = new SyncHttpClient() {
            @Override
            public String onRequestFailed(Throwable error, String content) {
                return "failed:" + content;
            }
        };
        assertEquals("plain", sync.get(server.url() + "/text"));
        assertEquals("failed:broken", sync.get(server.url() + "/error"));
    }
}
