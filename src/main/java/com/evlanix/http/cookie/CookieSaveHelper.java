/*
 * Keeps OkHttp cookies in a map keyed by name, domain and path, mirrored into private preferences.
 * The constructor reads them back, each response adds or deletes entries, and each request lookup
 * also purges expired cookies from both places. The map is only touched inside synchronized
 * methods of the one shared instance.
 */
package com.evlanix.http.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The OkHttp cookie jar, kept in preferences so the session outlives the process.
 */
public class CookieSaveHelper implements CookieJar {
    static final String PREFS_NAME = "OkHttpCookies";

    private static CookieSaveHelper sInstance;

    private final SharedPreferences mPrefs;
    private final Map<String, Cookie> mCookies = new HashMap<>();

    public static synchronized CookieSaveHelper getInstance(Context context) {
        if (sInstance == null) {
            // The singleton keeps the application context, when there is one, rather than the
            // caller's shorter-lived one.
            Context app = context.getApplicationContext();
            sInstance = new CookieSaveHelper(app != null ? app : context);
        }
        return sInstance;
    }

    CookieSaveHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            // String.valueOf copes with a non-string preference; any text that decode cannot read
            // gives null and is skipped.
            Cookie cookie = CookieSerializeHelper.decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                mCookies.put(entry.getKey(), cookie);
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Cookie cookie : cookies) {
            // A cookie named sid for domain d and path / gets the key "sid@d/", so a newer cookie
            // with the same three values replaces the old one in both stores.
            String key = cookie.name() + "@" + cookie.domain() + cookie.path();
            // a cookie sent already expired is the server deleting it
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                mCookies.remove(key);
                editor.remove(key);
            } else {
                mCookies.put(key, cookie);
                editor.putString(key, CookieSerializeHelper.encode(cookie));
            }
        }
        // One apply covers the whole batch; the map is already updated, so reads never wait for
        // the disk.
        editor.apply();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return getCookies(url);
    }

    /**
     * The unexpired cookies to send to url; expired ones are dropped.
     */
    public synchronized List<Cookie> getCookies(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        SharedPreferences.Editor editor = mPrefs.edit();
        // The iterator's remove is what allows entries to be dropped during the scan.
        for (Iterator<Map.Entry<String, Cookie>> it = mCookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().expiresAt() < System.currentTimeMillis()) {
                it.remove();
                editor.remove(entry.getKey());
            } else if (entry.getValue().matches(url)) {
                matching.add(entry.getValue());
            }
        }
        editor.apply();
        return matching;
    }

    public synchronized void removeAll() {
        mCookies.clear();
        mPrefs.edit().clear().apply();
    }
}
