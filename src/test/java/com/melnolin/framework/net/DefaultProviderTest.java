/*
 * Drives DefaultProvider's blocking get against a local server and records what its
 * DownloadCallback and listeners report. /file serves ten bytes and starts at the offset in a
 * Range header. /slow sends four of the eight bytes it promised and then stalls until the release
 * latch opens. Any other path gives 404. Received bytes collect in one stream and callback reports
 * in calls, and the tests compare both in order.
 */
package com.melnolin.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melnolin.framework.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultProviderTest {

    private static final byte[] DATA = "0123456789".getBytes();
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<String> calls = new ArrayList<String>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private LocalServer server;
    private DefaultProvider provider;

    @Before
    public void setUp() throws Exception {
        NetworkManager.getInstance().setSensor(
                new ConnectivitySensor(RuntimeEnvironment.getApplication()));
        server = new LocalServer(ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/file")) {
                // honours "Range: bytes=N-"
                String range = ex.getRequestHeaders().getFirst("Range");
                // Stripping every non-digit turns bytes=4- into 4, giving the body 456789 with
                // Content-Range bytes 4-9/10 and status 206.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-9/10");
                byte[] part = new byte[DATA.length - from];
                System.arraycopy(DATA, from, part, 0, part.length);
                LocalServer.reply(ex, range == null ? 200 : 206, part);
            } else if (path.equals("/slow")) {
                // Announces 8 bytes but writes and flushes only 4, so the client holds data while
                // the rest waits on the latch or a 5 second limit.
                ex.sendResponseHeaders(200, 8);
                OutputStream out = ex.getResponseBody();
                out.write(DATA, 0, 4);
                out.flush();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                ex.close();
            } else {
                LocalServer.reply(ex, 404, new byte[0]);
            }
        });
        provider = new DefaultProvider();
        provider.setDownloadCallback(new DownloadCallback() {
            @Override
            public void onProgress(int result, int position) {
                // Logged as done result at position, e.g. done 0 at 10 after a full ten-byte
                // transfer.
                calls.add("done " + result + " at " + position);
            }

            @Override
            public boolean shouldContinue(int start, int length) {
                // A resume from byte 4 of the ten-byte file logs start 4 of 10; returning true
                // lets the transfer go on.
                calls.add("start " + start + " of " + length);
                return true;
            }

            @Override
            public boolean onChunk(byte[] buf, int offset, int length) {
                received.write(buf, offset, length);
                // Once the cancel marker is present, the first chunk closes the provider from
                // inside the callback, and that is how the close test ends a stalled transfer.
                if (calls.contains("cancel")) {
                    provider.close();
                }
                return true;
            }
        });
    }

    @After
    public void tearDown() {
        // The latch is opened before stopping, so a /slow handler still waiting can return and
        // close its exchange.
        release.countDown();
        server.stop();
    }

    @Test
    public void resumedDownloadStartsAtTheGivenByte() {
        // A start of 4 makes the request carry a Range header, so only bytes 4 to 9 arrive and the
        // final position is 10.
        assertEquals(0, provider.get(server.url("/file"), 4));
        assertEquals("456789", received.toString());
        assertEquals("[start 4 of 10, done 0 at 10]", calls.toString());
    }

    @Test
    public void errorStatusIsReportedAndRetriedWhenTheListenerAsks() {
        provider.setErrorListener((http, error, code) -> calls.add("error " + error + " " + code));
        provider.setConnectionListener(new BaseProvider.OnConnectionListener() {
            public void onConnected(BaseProvider http) {
            }

            public boolean shouldRetry(BaseProvider http, int code) {
                // The error listener adds one entry per failure, so the count reaches 2 after the
                // second 404 and retrying stops, leaving two error reports.
                return calls.size() < 2;
            }

            public void onDisconnected(BaseProvider http) {
            }

            public void onClosed(BaseProvider http) {
            }
        });
        // The -2 returned for a 404 is also the error value in each report.
        assertEquals(-2, provider.get(server.url("/missing")));
        assertEquals("[error -2 404, error -2 404]", calls.toString());
    }

    @Test
    public void closingEndsTheTransferWithMinusFive() {
        // Added first so onChunk sees it and closes the provider on the first chunk.
        calls.add("cancel");
        assertEquals(-5, provider.get(server.url("/slow")));
        // Only the four bytes sent before the stall were delivered, and the end report gives -5 at
        // position 4.
        assertEquals("0123", received.toString());
        // contains is used because calls also holds the cancel marker and the start report.
        assertTrue(calls.toString(), calls.contains("done -5 at 4"));
    }
}
