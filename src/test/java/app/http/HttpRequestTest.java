/*
 * Runs the SDK's HttpRequest against a JDK HttpServer on a free loopback port, which answers every
 * request with JSON giving its method, query, X-Test header and body. Asynchronous requests are
 * started with start() and report to listeners posted to the main looper, which idleUntil keeps
 * running until a result arrives; startSync blocks and needs no looper. The timeout test swaps the
 * echo server for a raw socket that accepts a connection but never replies.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.pelvinia.app.framework.FrameworkApplication;

import app.config.json.ErrorInfo;
import app.net.HttpClientRequest;

/**
 * The SDK's HTTP client against a loopback server that echoes the request it got.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkApplication.class)
public class HttpRequestTest {
    private HttpServer echo;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject json = new JSONObject();
            try {
                json.put("method", ex.getRequestMethod());
                // String.valueOf turns a missing query or header into the text "null", so every
                // field put into the JSON is a string.
                json.put("query", String.valueOf(ex.getRequestURI().getQuery()));
                // getFirst returns the first value of the header, so the client's two values show
                // up as the single joined string "one;two".
                json.put("header", String.valueOf(ex.getRequestHeaders().getFirst("X-Test")));
                json.put("body", body.toString(StandardCharsets.UTF_8.name()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            // The length is known in advance, so the response is sent with a fixed Content-Length.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        echo.start();
        base = "http://127.0.0.1:" + echo.getAddress().getPort();
    }

    @After
    public void tearDown() {
        echo.stop(0);
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so that
     * posted listener callbacks run; on timeout it returns quietly and the caller's assertions
     * report the failure.
     */
    private static void idleUntil(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void asyncRequestsSendHeadersParamsAndBodyAndReportOnTheHandler() throws Exception {
        final AtomicReference<HttpRequest> finished = new AtomicReference<>();
        // Starts at 0 rather than null and holds the latest progress value the data listener
        // reported.
        final AtomicReference<Long> received = new AtomicReference<>(0L);
        HttpRequest get = new HttpRequest(base + "/info")
                .setParams(Collections.singletonMap("q", "a b"))
                .addHeader("X-Test", "one")
                .addHeader("X-Test", "two")
                .setDataListener((request, data, progress, total) -> received.set(progress))
                .setFinishListener(new HttpRequest.FinishListener() {
                    @Override
                    public void onFinish(HttpRequest request) {
                        finished.set(request);
                    }

                    @Override
                    public void onError(HttpRequest request, ErrorInfo error) {
                    }
                });
        get.start();
        idleUntil(finished);

        assertTrue(get.isSuccess());
        JSONObject json = get.getJson();
        assertEquals("GET", json.getString("method"));
        // getQuery on the server side decodes the query, so the space in "a b" arrives as a plain
        // space.
        assertEquals("q=a b", json.getString("query"));
        // Values of one header go out joined with ";".
        assertEquals("one;two", json.getString("header"));
        // The last progress value reported must equal the length of the response text.
        assertEquals((long) get.getText().length(), (long) received.get());

        HttpRequest post = new HttpRequest(base + "/post", HttpClientRequest.Method.POST).setBody("{\"k\":1}");
        // startSync runs on the test thread and returns once the response is read, so no looper
        // idling is needed.
        post.startSync();
        assertTrue(post.isSuccess());
        assertEquals("POST", post.getJson().getString("method"));
        assertEquals("{\"k\":1}", post.getJson().getString("body"));

        // A single FormPart reaches the server as the body "name=jewel".
        HttpRequest form = new HttpRequest(base + "/form", HttpClientRequest.Method.POST)
                .setParts(Collections.singletonList(new FormPart("name", "jewel")));
        form.startSync();
        assertEquals("name=jewel", form.getJson().getString("body"));
    }

    @Test
    public void anAsyncRequestWithNoAnswerFailsWhenItsReadTimeoutRunsOut() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            // Accepts one connection and holds it open without writing, so the client's read
            // blocks until its timeout.
            Thread acceptor = new Thread(() -> {
                try (Socket ignored = silent.accept()) {
                    Thread.sleep(120_000);
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so a sleeping acceptor cannot keep the JVM alive.
            acceptor.setDaemon(true);
            acceptor.start();
            final AtomicReference<ErrorInfo> failed = new AtomicReference<>();
            new HttpRequest("http://127.0.0.1:" + silent.getLocalPort() + "/")
                    .setReadTimeout(300)
                    .setFinishListener(new HttpRequest.FinishListener() {
                        @Override
                        public void onFinish(HttpRequest request) {
                        }

                        @Override
                        public void onError(HttpRequest request, ErrorInfo error) {
                            failed.set(error);
                        }
                    })
                    .start();
            // The 300 ms read timeout falls well inside idleUntil's roughly 5 s window.
            idleUntil(failed);
            assertNotNull(failed.get());
            // Interrupting ends the sleep, so the accepted socket is closed before the server
            // socket is.
            acceptor.interrupt();
        }
    }
}
