package com.evlanix.http.requests;

import java.lang.reflect.Type;

/**
 * What a request was: enough to send it again (HttpObserver's retry).
 */
public class HttpRequest {
    public String url;
    public Type responseType;

    public static HttpRequest newInstance(String url, Type responseType) {
        HttpRequest request = new HttpRequest();
        request.url = url;
        request.responseType = responseType;
        return request;
    }
}
