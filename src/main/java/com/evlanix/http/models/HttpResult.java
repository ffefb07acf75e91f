/*
 * Typed result of one request, kept together with the request that produced it.
 */
package com.evlanix.http.models;

import com.evlanix.http.requests.HttpRequest;

import okhttp3.Headers;

public class HttpResult<T> {
    public int code;
    public Headers headers;
    public T response;
    public String rawString;
    public HttpRequest originalRequest;

    public static HttpResult getDefaultErrorResult(){
        HttpResult result = new HttpResult();
        // MIN_VALUE is outside the 200 to 299 range, so isSuccess reports failure.
        result.code = Integer.MIN_VALUE;
        return result;
    }
}
