/*
 * Adapts the blocking IHttp calls into RxJava observables: on subscription, each request runs as a
 * Callable on the io scheduler, and its Response is delivered on the Android main thread. The
 * IHttp comes from getHttp, which a subclass can override to supply another client.
 */
package com.evlanix.http.utils;

import java.util.concurrent.Callable;

import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AsyncOkHttpUtil implements IAsyncHttp {
    protected IHttp http;

    public AsyncOkHttpUtil() {
        super();
        // getHttp runs inside the constructor, so an override executes before the subclass's own
        // field initialisers.
        this.http = getHttp();
    }

    @Override
    public Observable<Response> getAsync(final String url) {
        return generate(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return http.get(url);
            }
        });
    }

    @Override
    public Observable<Response> postAsync(final String url, final String bodyString) {
        return generate(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return http.post(url, bodyString);
            }
        });
    }

    /**
     * Serialises with JsonUtil and reuses the string path.
     */
    @Override
    public Observable<Response> postAsync(final String url, Object bodyObject) {
        return postAsync(url, JsonUtil.toString(bodyObject));
    }

    protected IHttp getHttp() {
        return new OkHttpUtil();
    }

    /**
     * Each subscription calls the Callable again, so every subscriber triggers a new blocking
     * request.
     */
    private Observable<Response> generate(final Callable<Response> callable) {
        return Observable.<Response>create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                try {
                    Response response = callable.call();
                    subscriber.onNext(response);
                } catch (Exception ex) {
                    subscriber.onError(ex);
                }
                // This runs after onError as well as after onNext.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
