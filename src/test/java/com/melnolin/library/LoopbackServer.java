package com.melnolin.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Test server on 127.0.0.1 (port 0). Answers by path; with {@link #proxyAll()} every http request of
 * the JVM goes through it, so the service's *.example hosts reach it too.
 */
public class LoopbackServer implements HttpHandler {

    /** A request as the server saw it. */
    public static class Request {
        public String method, uri, body;
        public Map<String, List<String>> headers;
    }

    private static class Answer {
        int status;
        String body;
        String[] headers;
    }

    private final HttpServer server;
    private final Map<String, Answer> answers = new HashMap<String, Answer>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private ProxySelector oldSelector;

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers paths starting with path (the longest match wins) with status and body; headers as name, value, ... */
    public LoopbackServer answer(String path, int status, String body, String... headers) {
        Answer a = new Answer();
        a.status = status;
        a.body = body;
        a.headers = headers;
        answers.put(path, a);
        return this;
    }

    public LoopbackServer proxyAll() {
        oldSelector = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return this;
    }

    public void stop() {
        if (oldSelector != null) {
            ProxySelector.setDefault(oldSelector);
        }
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.uri = ex.getRequestURI().toString();
        r.headers = ex.getRequestHeaders();
        r.body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        requests.add(r);
        Answer a = null;
        String path = ex.getRequestURI().getPath();
        int matched = -1;
        for (Map.Entry<String, Answer> e : answers.entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() > matched) {
                a = e.getValue();
                matched = e.getKey().length();
            }
        }
        if (a == null) {
            a = new Answer();
            a.status = 404;
            a.body = "no such path";
            a.headers = new String[0];
        }
        for (int i = 0; i + 1 < a.headers.length; i += 2) {
            ex.getResponseHeaders().add(a.headers[i], a.headers[i + 1]);
        }
        byte[] body = a.body.getBytes("UTF-8");
        ex.sendResponseHeaders(a.status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Runs the main looper until the latch opens (the callbacks are posted there); 10 s at most. */
    public static void await(final CountDownLatch latch) {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return latch.getCount() == 0;
            }
        });
    }

    /** Runs the main looper until the condition holds; 10 s at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
