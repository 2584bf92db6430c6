/*
 * Starts StubServer and hands its hosts setting to UrlRedirector. It then checks a real request
 * made through HttpUtil.openConnection2 and the pure URL rewriting done by redirect. Hosts named
 * in the setting go to the local server in plain http; any other URL comes back unchanged.
 */
package com.melnolin.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melnolin.framework.net.HttpUtil;
import com.melnolin.framework.net.UrlRedirector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlRedirectorTest {

    @Test
    public void theHostSettingSendsTheNamedHostsToTheStandIn() throws Exception {
        // The returned port feeds both the hosts setting and the expected redirected URL below.
        int port = StubServer.start(0);
        UrlRedirector.setHosts(StubServer.hostsSetting(port));

        // the app's own connection: not logged in, so the stand-in answers API0008
        HttpURLConnection connection = HttpUtil.openConnection2(
                "http://backend.example/1002/user/finfo/130/00", 0, null);
        assertEquals(200, connection.getResponseCode());
        // With no user logged in, the body must contain API0008.
        assertTrue(read(connection).contains("API0008"));

        // the sharing platforms' https hosts are answered in plain http
        assertEquals("http://127.0.0.1:" + port + "/2/users/show.json",
                UrlRedirector.redirect("https://api.weibo.com/2/users/show.json"));
        assertEquals("http://unmapped.example/x", UrlRedirector.redirect("http://unmapped.example/x"));
    }

    /**
     * Reads the whole body as UTF-8; try-with-resources closes the stream.
     */
    static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
