/*
 * Turns raw OkHttp responses from an IAsyncHttp into typed HttpResult values that are delivered on
 * the Android main thread. init must supply the IAsyncHttp first, because getAsync and postAsync
 * read that static field when they are subscribed. On subscription, each Observable starts the
 * request, reads the body as text, parses it with JsonUtil into the target Type and emits one
 * HttpResult with status, headers, raw text and a rebuilt request. Transport and parse failures
 * both become an HttpError with a default error result, which lets HttpObserver retry from the
 * recorded request. The map and object overloads only build a body string and delegate.
 */
package com.evlanix.http;

import android.net.Uri;

import com.evlanix.http.models.HttpResult;
import com.evlanix.http.requests.HttpPostRequest;
import com.evlanix.http.requests.HttpRequest;
import com.evlanix.http.utils.IAsyncHttp;
import com.evlanix.http.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * Http助理类
 * */

public class HttpHelper {

    /**
     * The field is read inside call at subscription time, not when the Observable is built, so a
     * later init also affects observables that already exist but are not yet subscribed.
     */
    static private IAsyncHttp asyncHttp;

    public static void init(IAsyncHttp http) {
        asyncHttp = http;
    }

    /**
     * Nothing is sent until the returned Observable is subscribed, and every subscription runs
     * call again and sends a new request.
     */
    public static <T> Observable<HttpResult<T>> getAsync(final String url, final Type type) {
        return Observable.<HttpResult<T>>create(new Observable.OnSubscribe<HttpResult<T>>() {
            @Override
            public void call(Subscriber<? super HttpResult<T>> subscriber) {
                // The upstream is moved to a new thread, so reading the body and parsing JSON run
                // off the main thread; the outer observeOn then hands results back to the main
                // thread.
                asyncHttp.getAsync(url).observeOn(Schedulers.newThread()).subscribe(new Observer<Response>() {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Wraps the cause and attaches a result with code Integer.MIN_VALUE plus a
                        // rebuilt GET request, which is what HttpObserver.onError checks before
                        // retrying.
                        HttpError error = new HttpError(e);
                        error.result = HttpResult.getDefaultErrorResult();
                        error.result.originalRequest = HttpRequest.newInstance(url, type);
                        subscriber.onError(error);
                    }

                    @Override
                    public void onNext(Response response) {
                        try {
                            // An OkHttp body can be consumed only once; an IOException while
                            // reading it falls into the catch below.
                            String resbody = response.body().string();
                            HttpResult<T> httpResult = new HttpResult<>();
                            httpResult.code = response.code();
                            httpResult.headers = response.headers();
                            httpResult.rawString = resbody;
                            httpResult.originalRequest = HttpRequest.newInstance(url, type);
                            // If JsonUtil throws, the catch sends an error instead, so no
                            // half-filled result is emitted.
                            httpResult.response = JsonUtil.fromString(httpResult.rawString, type);

                            subscriber.onNext(httpResult);
                        } catch (Exception ex) {
                            // This calls this observer's own onError, so the subscriber gets the
                            // same HttpError shape as for transport failures.
                            onError(ex);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same flow as getAsync, but the recorded request is an HttpPostRequest holding bodyString, so
     * a retry resends the identical body.
     */
    public static <T> Observable<HttpResult<T>> postAsync(final String url, final Type type, final String bodyString) {

        return Observable.<HttpResult<T>>create(new Observable.OnSubscribe<HttpResult<T>>() {
            @Override
            public void call(Subscriber<? super HttpResult<T>> subscriber) {
                asyncHttp.postAsync(url, bodyString).observeOn(Schedulers.newThread()).subscribe(new Observer<Response>() {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpError error = new HttpError(e);
                        error.result = HttpResult.getDefaultErrorResult();
                        error.result.originalRequest = HttpPostRequest.newInstance(url, type, bodyString);
                        subscriber.onError(error);
                    }

                    @Override
                    public void onNext(Response response) {
                        try {
                            String resbody = response.body().string();
                            HttpResult<T> httpResult = new HttpResult<>();
                            httpResult.code = response.code();
                            httpResult.headers = response.headers();
                            httpResult.rawString = resbody;
                            httpResult.originalRequest = HttpPostRequest.newInstance(url, type, bodyString);
                            httpResult.response = JsonUtil.fromString(httpResult.rawString, type);

                            subscriber.onNext(httpResult);
                        } catch (Exception ex) {
                            onError(ex);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<HttpResult<T>> postAsync(final String url, final Type type, final Map<String, Object> bodyMap) {
        // Example: {a=1, b=x y} gives "a=1&b=x%20y&", pairs in keySet order, keys and values
        // URL-encoded (a null value as empty); a null map sends an empty body.
        StringBuilder builder = new StringBuilder("");
        if (bodyMap != null) {
            for (String k : bodyMap.keySet()) {
                builder.append(Uri.encode(k) + "=");
                builder.append(bodyMap.get(k) == null ? "" : Uri.encode(bodyMap.get(k).toString()));
                builder.append("&");
            }
        }
        return HttpHelper.<T>postAsync(url, type, builder.toString());
    }

    /**
     * The overload is chosen by static type, so an argument declared as String or Map goes to
     * those overloads; other declared types come here and are sent as JsonUtil's text.
     */
    public static <T> Observable<HttpResult<T>> postAsync(final String url, final Type type, Object bodyObject){
        return HttpHelper.<T>postAsync(url, type, JsonUtil.toString(bodyObject));
    }
}
