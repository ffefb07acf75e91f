/*
 * Runs LoopjHttpClient against a local HTTP server that echoes the request's Cookie header, query
 * and body as JSON and always sets uid=7. A session cookie is serialized into the same
 * SharedPreferences file and keys that PersistentCookieStore reads, after the client already
 * exists. The test then checks that GET and POST carry it, that the client's store gains the
 * server's cookie, and that CookieManager.removeAll empties both the Loopj store and the OkHttp
 * CookieSaveHelper store.
 */
package com.evlanix.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evlanix.http.cookie.CookieManager;
import com.evlanix.http.cookie.CookieSaveHelper;
import com.evlanix.http.cookie.CookieSerializeHelper;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SerializableCookie;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoopjHttpClientTest {
    private HttpServer server;
    private String url;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // replies {"cookie":..,"query":..,"body":..} and sets the cookie uid=7
        server.createContext("/", exchange -> {
            JSONObject reply = new JSONObject();
            try {
                reply.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
                reply.put("query", exchange.getRequestURI().getQuery());
                // The scanner's next() throws when the body is empty, as on a GET; the cookie and
                // query were put first, so they are still in the reply.
                reply.put("body", new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                // no body
            }
            exchange.getResponseHeaders().add("Set-Cookie", "uid=7; Path=/");
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            // The length must match the bytes written exactly, or the client waits for more or
            // fails on a short body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Every path reaches the one context at "/", so "/cate" only gives the URL a path.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cate";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsTheCookiesMainPageCopiesAndKeepsWhatTheServerSetsUntilLogoutWipesBothStores() throws Exception {
        LoopjHttpClient client = new LoopjHttpClient(app);

        // written after the client exists, as MainPage.onResumePage does
        BasicClientCookie session = new BasicClientCookie("PHPSESSID", "abc");
        session.setDomain("127.0.0.1");
        session.setPath("/");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The cookie is Java-serialized inside a SerializableCookie, and the bytes are then
        // hex-encoded so they fit in a preferences string.
        new ObjectOutputStream(bytes).writeObject(new SerializableCookie(session));
        // Besides the "cookie_" + name + domain entry, the "names" entry must list the same name +
        // domain key; commit() writes synchronously so the values are on disk before the request.
        app.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).edit()
                .putString("cookie_PHPSESSID127.0.0.1", CookieSerializeHelper.byteArrayToHexString(bytes.toByteArray()))
                .putString("names", "PHPSESSID127.0.0.1")
                .commit();

        JSONObject got = client.getJSONObject(url, Collections.<String, Object>singletonMap("cate_id", 5), null);
        // Only PHPSESSID is sent because the server's uid=7 has not arrived yet: this is the first
        // response.
        assertEquals("PHPSESSID=abc", got.getString("cookie"));
        assertEquals("cate_id=5", got.getString("query"));

        got = client.postJSONObject(url, Collections.<String, Object>singletonMap("photo_ext", "jpg"), null);
        assertEquals("photo_ext=jpg", got.getString("body"));
        // Two cookies: PHPSESSID from preferences plus uid=7 taken from a server reply.
        assertEquals(2, client.getCookieStore().getCookies().size());

        HttpUrl okUrl = HttpUrl.parse(url);
        // A cookie is put in the OkHttp-side store as well, so the checks below show that
        // removeAll reaches that store too.
        CookieSaveHelper.getInstance(app).saveFromResponse(okUrl, Collections.singletonList(Cookie.parse(okUrl, "sid=1")));
        CookieManager.getInstance(app).removeAll();
        assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
        assertTrue(CookieSaveHelper.getInstance(app).getCookies(okUrl).isEmpty());
    }
}
