/*
 * Checks that CookieSaveHelper, used as an OkHttp cookie jar, persists cookies so that a new
 * instance made later still sends them, and that a cookie with Max-Age=0 removes the stored one.
 * The local server sets whatever Set-Cookie the "c" query parameter holds and echoes the Cookie
 * header it received as the body.
 */
package com.evlanix.http.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieSaveHelperTest {
    private HttpServer server;
    private HttpUrl url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /login?c=<Set-Cookie> sets it; every reply echoes the Cookie header it got
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            if (query != null) {
                // substring(2) drops the leading "c=", leaving the Set-Cookie value; this assumes
                // "c" is the only, first parameter.
                exchange.getResponseHeaders().add("Set-Cookie", query.substring(2));
            }
            // String.valueOf turns a missing header into the text "null" instead of failing.
            String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = cookie.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = HttpUrl.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds a new OkHttpClient each time so no state carries over except what the jar holds; the
     * response body is the Cookie header the server saw.
     */
    private String call(CookieSaveHelper jar, String path) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(jar).build();
        // try-with-resources closes the response and frees its connection.
        try (Response response = client.newCall(new Request.Builder().url(url.resolve(path)).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void theSessionCookieOutlivesTheClientAndIsDeletedByAnExpiredOne() throws Exception {
        // Max-Age=3600 makes sid=42 a persistent cookie, which lets it outlive this jar instance.
        call(new CookieSaveHelper(RuntimeEnvironment.getApplication()), "/login?c=sid=42; Max-Age=3600");

        CookieSaveHelper restarted = new CookieSaveHelper(RuntimeEnvironment.getApplication());
        // The new instance sends sid=42, so it loaded the cookie from storage.
        assertEquals("sid=42", call(restarted, "/"));

        // Max-Age=0 gives an expiry already in the past, which takes the stored sid out of the
        // jar.
        call(restarted, "/logout?c=sid=; Max-Age=0");
        assertTrue(new CookieSaveHelper(RuntimeEnvironment.getApplication()).getCookies(url).isEmpty());
    }
}
