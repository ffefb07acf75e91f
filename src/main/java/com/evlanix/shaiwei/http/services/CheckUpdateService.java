/*
 * Sends one update check: UrlGenerator.checkUpdate supplies the URL, and HttpHelper.getAsync
 * returns an Observable whose reply is typed as a CommonHttpResult carrying a CheckUpdateResult.
 */
package com.evlanix.shaiwei.http.services;

import com.evlanix.http.HttpHelper;
import com.evlanix.http.Typer;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.model.CheckUpdateResult;

import rx.Observable;

public class CheckUpdateService {

    public static Observable<HttpResult<CommonHttpResult<CheckUpdateResult>>> checkUpdate() {
        return HttpHelper.getAsync(UrlGenerator.checkUpdate(), new Typer<CommonHttpResult<CheckUpdateResult>>() {
        }.type);
    }
}
