/*
 * A small HTTP server and helpers for tests. One handler receives every path, body and reply read
 * and write an exchange, and await idles the main looper while it polls a condition.
 */
package com.melnolin.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Test HTTP server on 127.0.0.1 (port 0) that answers every request through one handler, and
 * a wait that keeps the main looper running.
 */
public class LocalServer {

    private final HttpServer server;

    public LocalServer(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which port() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpExchange there is no body; otherwise the exact length is sent
        // ahead of the bytes.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        // Closing ends the exchange; until then the client is still waiting for the response.
        ex.close();
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // idle runs only what is due at the current looper time and does not move the clock,
            // so delayed messages stay pending.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        // Gives up after 500 rounds with a 10 ms sleep each, about 5 s of real time, and returns
        // false instead of failing the test.
        return false;
    }
}
