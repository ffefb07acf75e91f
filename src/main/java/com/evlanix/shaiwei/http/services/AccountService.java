/*
 * Wraps the account requests. Each static method asks UrlGenerator for the request URL and hands
 * it to HttpHelper.getAsync, together with the type the reply should be read as. It returns the
 * resulting Observable to the caller. The class holds no state of its own, so the methods can be
 * called in any order.
 */
package com.evlanix.shaiwei.http.services;

import com.evlanix.http.HttpHelper;
import com.evlanix.http.Typer;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.model.UserInfo;

import rx.Observable;

public class AccountService {
    /**
     * The empty braces make an anonymous subclass of Typer. That keeps the full parameterized type
     * CommonHttpResult<UserInfo> recorded at runtime, which a plain class literal cannot carry
     * past erasure.
     */
    public static Observable<HttpResult<CommonHttpResult<UserInfo>>> getSelfInfo() {
        return HttpHelper.getAsync(UrlGenerator.getSelfInfo(), new Typer<CommonHttpResult<UserInfo>>() {
        }.type);
    }

    /**
     * Both credentials are passed to UrlGenerator.login as given. The reply has the same UserInfo
     * payload type as getSelfInfo.
     */
    public static Observable<HttpResult<CommonHttpResult<UserInfo>>> login(String name, String psd) {
        return HttpHelper.getAsync(UrlGenerator.login(name, psd), new Typer<CommonHttpResult<UserInfo>>() {
        }.type);
    }

    /**
     * No phone number is passed here; getCheckCodeForRegister is the call in this class that takes
     * one.
     */
    public static Observable<HttpResult<CommonHttpResult<UserInfo>>> register(String password, String checkCode) {
        return HttpHelper.getAsync(UrlGenerator.register(password, checkCode), new Typer<CommonHttpResult<UserInfo>>() {
        }.type);
    }

    /**
     * Typed as raw CommonHttpResult because no payload type is declared for this reply, so callers
     * get only the envelope.
     */
    public static Observable<HttpResult<CommonHttpResult>> getCheckCodeForRegister(String phoneNum) {
        return HttpHelper.getAsync(UrlGenerator.getCheckCodeForRegister(phoneNum), new Typer<CommonHttpResult>() {
        }.type);
    }
    public static Observable<HttpResult<CommonHttpResult>> getCheckCodeForPassword(String phoneNum) {
        return HttpHelper.getAsync(UrlGenerator.getCheckCodeForPassword(phoneNum), new Typer<CommonHttpResult>() {
        }.type);
    }

    /**
     * Forwards to UrlGenerator.resetPsd with the same parameter order.
     */
    public static Observable<HttpResult<CommonHttpResult>> resetPassword(String password, String checkCode) {
        return HttpHelper.getAsync(UrlGenerator.resetPsd(password, checkCode), new Typer<CommonHttpResult>() {
        }.type);
    }

    public static Observable<HttpResult<CommonHttpResult>> changePsd(String oldPsd, String newPsd) {
        return HttpHelper.getAsync(UrlGenerator.changePsd(oldPsd, newPsd), new Typer<CommonHttpResult>() {
        }.type);
    }
}
