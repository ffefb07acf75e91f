/*
 * Sends a stored HttpRequest again through HttpHelper: an HttpPostRequest goes out as a POST with
 * its saved body, anything else as a GET, and HttpObserver.retry relies on this.
 */
package com.evlanix.http;

import com.evlanix.http.models.HttpResult;
import com.evlanix.http.requests.HttpPostRequest;
import com.evlanix.http.requests.HttpRequest;

import rx.Observable;

class HttpExecutor {
    protected static <T> Observable<HttpResult<T>> executeWith(HttpRequest request){
        if (request instanceof HttpPostRequest){
            return HttpHelper.postAsync(request.url, request.responseType, ((HttpPostRequest)request).bodyString);
        }else {
            return HttpHelper.getAsync(request.url, request.responseType);
        }
    }
}
