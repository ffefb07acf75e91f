/*
 * An HttpRequest that also keeps the POST body text, so a resend posts the same body to the same
 * url.
 */
package com.evlanix.http.requests;

import java.lang.reflect.Type;

public class HttpPostRequest extends HttpRequest {
    public String bodyString;

    public static HttpPostRequest newInstance(String url, Type responseType, String bodyString) {
        HttpPostRequest request = new HttpPostRequest();
        request.url = url;
        request.responseType = responseType;
        request.bodyString = bodyString;
        return request;
    }
}
