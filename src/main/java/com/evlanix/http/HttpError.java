/*
 * Exception carrying an optional HttpResult; HttpHelper sets it to a default error result that
 * holds the request that failed.
 */
package com.evlanix.http;

import com.evlanix.http.models.HttpResult;

/**
 * 网络错误类
 */
public class HttpError extends Exception {
    public HttpResult result;

    public HttpError(){

    }

    public HttpError(Throwable throwable){
        super(throwable);
    }

    public static HttpError newInstance(HttpResult res){
        HttpError error = new HttpError();
        error.result = res;
        return error;
    }
}
