/*
 * Tests HttpHelper's async GET and POST with AsyncOkHttpUtil against a local server. The server
 * answers {"code":0,"message":...}, where the message is the path plus the decoded values of any
 * form body; it answers 404 for /missing and closes /broken without a reply. Recorder notes each
 * HttpObserver callback in order, so each test can assert the exact sequence of success, failure,
 * completion, interception and retry checks. Callbacks arrive through the main looper, so await
 * pumps it until the expected number of calls has been recorded.
 */
package com.evlanix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlanix.http.models.HttpResult;
import com.evlanix.http.requests.HttpRequest;
import com.evlanix.http.utils.AsyncOkHttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    private String base;
    /**
     * Counts how many times /broken was hit, to show whether a request was sent again.
     */
    private final AtomicInteger broken = new AtomicInteger();

    /**
     * Public fields match the JSON reply's keys, which lets the response parse into this type.
     */
    public static class Echo {
        public int code;
        public String message;
    }

    /** Records which callbacks ran, in order. */
    private static class Recorder extends HttpObserver<Echo> {
        final List<String> calls = new ArrayList<>();
        int retriesLeft;
        boolean interceptAll;

        @Override
        protected void onSuccess(HttpResult<Echo> result) {
            calls.add("success " + result.response.message);
        }

        @Override
        protected void onFailed(HttpResult<Echo> result) {
            calls.add("failed " + result.code);
        }

        @Override
        public void onCompleted(boolean success) {
            calls.add("completed " + success);
        }

        @Override
        protected boolean shouldRetry(HttpRequest request) {
            // Records only the last path segment with its slash, e.g. "/gone", so the assertion
            // does not depend on the port.
            calls.add("retry? " + request.url.substring(request.url.lastIndexOf('/')));
            // Post-decrement: with retriesLeft 1 the first call returns true and leaves 0, and any
            // later call returns false.
            return retriesLeft-- > 0;
        }

        @Override
        protected boolean intercept(HttpResult<?> result) {
            return interceptAll;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/broken")) {
                broken.incrementAndGet();
                // Closing without sending headers makes the client see a transport error rather
                // than an HTTP status.
                exchange.close(); // no answer
                return;
            }
            int status = path.equals("/missing") ? 404 : 200;
            // a form posted comes back as its decoded values
            StringBuilder values = new StringBuilder(path.substring(1));
            // An empty body splits into one empty string with no '=', so GET requests add no
            // values.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (pair.contains("=")) {
                    // Only the value after the first '=' is decoded; keys are dropped.
                    // "name=a+b%26c%3Dd" adds " a b&c=d".
                    values.append(" ").append(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                }
            }
            // The message is written in raw, unescaped, so values are expected not to contain
            // quotes.
            byte[] body = ("{\"code\":0,\"message\":\"" + values + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // HttpHelper is initialized again before each test, after the server has started.
        HttpHelper.init(new AsyncOkHttpUtil());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void await(List<String> calls, int count) throws InterruptedException {
        // Stops once count calls are recorded or after 500 rounds of 10 ms; the final idle lets
        // callbacks posted in the same batch, such as onCompleted, run before the caller asserts.
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successParsesTheBodyAsTheGivenType() throws Exception {
        Recorder observer = new Recorder();
        HttpHelper.<Echo>getAsync(base + "hello", Echo.class).subscribe(observer);
        await(observer.calls, 2);
        // onSuccess comes before onCompleted(true), and the message "hello" is the path that was
        // echoed.
        assertEquals(List.of("success hello", "completed true"), observer.calls);
    }

    @Test
    public void nonSuccessStatusGoesToOnFailed() throws Exception {
        Recorder observer = new Recorder();
        HttpHelper.<Echo>getAsync(base + "missing", Echo.class).subscribe(observer);
        await(observer.calls, 2);
        // A 404 goes to onFailed with that code, then onCompleted(false).
        assertEquals(List.of("failed 404", "completed false"), observer.calls);
    }

    @Test
    public void interceptedResultOnlyCompletes() throws Exception {
        Recorder observer = new Recorder();
        observer.interceptAll = true;
        // A null form map is passed; the cast picks the map overload of postAsync.
        HttpHelper.<Echo>postAsync(base + "posted", Echo.class, (Map<String, Object>) null).subscribe(observer);
        await(observer.calls, 1);
        // When intercept returns true, neither onSuccess nor onFailed runs, only
        // onCompleted(false).
        assertEquals(List.of("completed false"), observer.calls);
    }

    @Test
    public void aPostedMapIsFormEncoded() throws Exception {
        Recorder observer = new Recorder();
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("name", "a b&c=d");
        form.put("none", null);
        HttpHelper.<Echo>postAsync(base + "posted", Echo.class, form).subscribe(observer);
        await(observer.calls, 2);
        // The value with space, '&' and '=' arrives intact, so it was encoded; the null value
        // arrives as an empty value, which leaves the trailing space.
        assertEquals(List.of("success posted a b&c=d ", "completed true"), observer.calls);
    }

    @Test
    public void aFailedRequestIsNotSentAgainUnlessTheObserverAsks() throws Exception {
        HttpHelper.<Echo>getAsync(base + "broken", Echo.class).subscribe(new HttpObserver<Echo>());
        // No callback is recorded here, so the looper is pumped for a fixed 50 rounds before the
        // hit count is checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, broken.get());
    }

    @Test
    public void transportErrorRetriesTheSameRequest() throws Exception {
        Recorder observer = new Recorder();
        observer.retriesLeft = 1;
        String url = base + "gone";
        // Stopping the server before the request makes the connection itself fail.
        server.stop(0);
        HttpHelper.<Echo>getAsync(url, Echo.class).subscribe(observer);
        await(observer.calls, 2);
        // Exactly two retry checks: the first returns true and resends the same URL, the second
        // returns false; no other callback is recorded in the list.
        assertEquals(List.of("retry? /gone", "retry? /gone"), observer.calls);
    }
}
