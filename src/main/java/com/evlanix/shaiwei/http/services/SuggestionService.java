/*
 * Submits one suggestion string as a request built by UrlGenerator. It uses the class literal
 * CommonHttpResult.class, so the reply carries no typed payload.
 */
package com.evlanix.shaiwei.http.services;

import com.evlanix.http.HttpHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.UrlGenerator;

import rx.Observable;

public class SuggestionService {
    public static Observable<HttpResult<CommonHttpResult>> submitSuggestion(String suggestion) {
        return HttpHelper.getAsync(UrlGenerator.submitSuggestion(suggestion), CommonHttpResult.class);
    }
}
