/*
 * Fakes the app's web servers for Robolectric tests. A JDK HttpServer on a free local port answers
 * every path, and the proxy properties make HttpURLConnection route plain HTTP requests for any
 * host to it. The constructor also saves a demo account in the same preferences that Util reads.
 * Tests create it before starting a screen, set the answers, wait with until, and must close it so
 * that later tests do not inherit the proxy.
 */
package com.fenvotia.boerlbs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The three hosts, answered by the test: the app reaches it through the JVM's proxy setting. */
public class TestWeb implements AutoCloseable {
    /** Each request: its full URL, then " " and its decoded body for a POST. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Answers by path, such as "/getlocal.php"; any other path answers "". */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestWeb(Context context) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Because requests arrive as proxy requests, the URI includes the scheme and host, so
            // recorded requests are full URLs.
            String url = exchange.getRequestURI().toString();
            requests.add(body.isEmpty() ? url : url + " " + URLDecoder.decode(body, "UTF-8"));
            byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            // Every reply is status 200, so Util.http always reads the body. A length of -1 tells
            // HttpServer that no body follows, which is how an empty answer is sent.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        // Set after start so the port is known. These properties are JVM-wide and shared by every
        // thread, including the app's worker threads.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // 登录后保存的账号
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("username", "demo").putString("password", "123456").commit();
    }

    /** Runs the main looper until the condition holds, as the app's threads post to it. */
    public static void until(BooleanSupplier condition) {
        // Ten-second limit. Each pass runs the queued main-looper work, then sleeps 20 ms so that
        // worker threads can finish and post.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs anything posted while the condition was becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        // stop(0) ends at once, without waiting for exchanges in progress.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
