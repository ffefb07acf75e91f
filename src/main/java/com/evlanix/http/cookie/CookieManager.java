package com.evlanix.http.cookie;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

/**
 * Both cookie stores of the app: the OkHttp jar and the loopj store ("CookiePrefsFile") of the
 * legacy HttpClient.
 */
public class CookieManager {
    private static CookieManager sInstance;

    private final Context mContext;

    public static synchronized CookieManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieManager(context);
        }
        return sInstance;
    }

    private CookieManager(Context context) {
        mContext = context;
    }

    /**
     * Forgets every cookie, so the session is gone (logout).
     */
    public void removeAll() {
        CookieSaveHelper.getInstance(mContext).removeAll();
        new PersistentCookieStore(mContext).clear();
    }
}
