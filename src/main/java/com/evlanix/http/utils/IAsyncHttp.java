/*
 * Asynchronous transport that HttpHelper calls; each method returns an Observable of the raw
 * OkHttp Response.
 */
package com.evlanix.http.utils;

import okhttp3.Response;

import rx.Observable;

public interface IAsyncHttp {
    Observable<Response> getAsync(String url);

    Observable<Response> postAsync(String url, String bodyString);

    Observable<Response> postAsync(String url, Object bodyObject);
}
