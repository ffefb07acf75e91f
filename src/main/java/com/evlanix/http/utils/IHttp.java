/*
 * Blocking transport: each call returns the OkHttp Response or throws; the two constants tell
 * createRequest which verb is being built.
 */
package com.evlanix.http.utils;

import okhttp3.Response;

public interface IHttp {
    static final int REQUEST_TYPE_GET = 1;
    static final int REQUEST_TYPE_POST = 2;
    Response get(String url)throws Exception;
    Response post(String url, String bodyString)throws Exception;
    Response post(String url, Object bodyObject)throws Exception;
}
