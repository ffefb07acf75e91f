/*
 * Keeps one lazily created helper for the whole process and, by overriding the builder hook, adds
 * CookieSaveHelper's cookie jar for the application context to the builder the base class returns.
 */
package com.evlanix.shaiwei.http;

import com.evlanix.android.app.Application;
import com.evlanix.http.cookie.CookieSaveHelper;
import com.evlanix.http.utils.OkHttpUtil;

import okhttp3.OkHttpClient;

/**
 * The app's blocking OkHttp client: its cookies (the session) are kept across restarts.
 */
public class ShaiweiOkHttpUtil extends OkHttpUtil {
    private static ShaiweiOkHttpUtil sInstance;

    /**
     * Synchronized so two threads calling it first at the same time cannot each create an
     * instance.
     */
    public static synchronized ShaiweiOkHttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ShaiweiOkHttpUtil();
        }
        return sInstance;
    }

    @Override
    protected OkHttpClient.Builder createOkHttpClientBuilder() {
        return super.createOkHttpClientBuilder().cookieJar(CookieSaveHelper.getInstance(Application.instance()));
    }
}
