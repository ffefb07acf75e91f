/*
 * Builds a Cookie header value from the shared HTTP client's cookie store.
 */
package com.evlanix.shaiwei.utils;

import com.evlanix.net.HttpClient;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.util.List;

public class CookieUtil {
    public static String getCookie(){
        String cookie = "";
        CookieStore cookieStore = HttpClient.instance().getCookieStore();
        if (cookieStore != null && cookieStore.getCookies() != null) {
            List<Cookie> cookies = cookieStore.getCookies();
            for (Cookie c : cookies) {
                // Only cookies whose domain exactly equals this one host are kept.
                if (c.getDomain().contentEquals("www.app-server.example")) {
                    // Each pair ends with a semicolon, e.g. "a=1;b=2;", and the result is "" when
                    // nothing matches.
                    cookie += c.getName() + "=" + c.getValue() + ";";
                }
            }
        }
        return cookie;
    }

}
