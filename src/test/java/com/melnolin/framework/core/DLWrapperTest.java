/*
 * Checks how DLWrapper builds requests and fills its result fields, using a local server that logs
 * the method, the URI with its query, the access_token header and the body of each request. The
 * path /fail answers 500 with an empty body; any other path answers 200 with the body answer and
 * an md5 header. One test sends a made-up host through UrlRedirector by writing its private static
 * hostMap with reflection. tearDown sets that map back to null so the redirect cannot reach other
 * tests.
 */
package com.melnolin.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.melnolin.framework.LocalServer;
import com.melnolin.framework.net.ConnectivitySensor;
import com.melnolin.framework.net.NetworkManager;
import com.melnolin.framework.net.UrlRedirector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DLWrapperTest {

    private final List<String> seen = new ArrayList<String>();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        NetworkManager.getInstance().setSensor(new ConnectivitySensor(RuntimeEnvironment.getApplication()));
        server = new LocalServer(ex -> {
            // A missing header logs as the word null and an empty body as nothing, which is why
            // the GET case ends in null followed by a space.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + ex.getRequestHeaders().getFirst("access_token") + " " + LocalServer.body(ex));
            if (ex.getRequestURI().getPath().equals("/fail")) {
                LocalServer.reply(ex, 500, new byte[0]);
            } else {
                ex.getResponseHeaders().add("md5", "abc");
                LocalServer.reply(ex, 200, "answer".getBytes());
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        hostMap().set(null, null);
    }

    /**
     * The field is static, so callers pass null as the target of set to write the class-level map.
     */
    private static Field hostMap() throws Exception {
        Field f = UrlRedirector.class.getDeclaredField("hostMap");
        f.setAccessible(true);
        return f;
    }

    @Test
    public void postSendsHeadersAndFormAndReadsTheMd5() {
        DLWrapper dl = new DLWrapper();
        dl.url = server.url("/cmd");
        // With mode 2 the expected log shows a POST whose form body starts with sid=7 from
        // setSongId, followed by the added params in order.
        dl.setMode(2);
        dl.setSongId("7");
        dl.addHeader("access_token", "tok");
        dl.addParam("folder_name", "a");
        assertEquals("answer", new String(dl.fetchBytes()));
        assertEquals(200, dl.responseCode);
        // The md5 field is filled from the response header of the same name.
        assertEquals("abc", dl.md5);
        assertEquals("[POST /cmd tok sid=7&folder_name=a]", seen.toString());
    }

    @Test
    public void requestsGoThroughTheUrlRedirector() throws Exception {
        Map<String, String> hosts = new HashMap<String, String>();
        hosts.put("api.example", "127.0.0.1:" + server.port());
        hostMap().set(null, hosts);
        DLWrapper dl = new DLWrapper();
        // For a GET the param goes into the query string, logged as /list?q=1, and the body stays
        // empty.
        dl.addParam("q", "1");
        assertEquals("answer", new String(dl.fetch("http://api.example/list")));
        assertEquals("[GET /list?q=1 null ]", seen.toString());
    }

    @Test
    public void failuresGiveNullWithTheStatus() {
        DLWrapper dl = new DLWrapper();
        assertNull(dl.fetch(server.url("/fail")));
        // An error status gives a null body, with the status kept in resultCode.
        assertEquals(500, dl.resultCode);
        // Nothing is expected to listen on port 1, so the connection fails before any status
        // arrives and responseCode reads 0.
        assertNull(dl.fetch("http://127.0.0.1:1/gone"));
        assertEquals(0, dl.responseCode);
        // A null url also gives null instead of throwing.
        assertNull(dl.fetch(null));
    }
}
