/*
 * Base subscriber for HttpHelper observables that sorts each HttpResult into callbacks for
 * subclasses to override. onNext offers the result to intercept first, then uses isSuccess (2xx by
 * default) to call onSuccess or onFailed, and reports the outcome through onCompleted(boolean).
 * Errors may lead to retry, which subscribes this same observer to a new request.
 */
package com.evlanix.http;

import android.util.Log;

import com.evlanix.http.models.HttpResult;
import com.evlanix.http.requests.HttpRequest;
import com.evlanix.http.utils.ResponseUtil;

import rx.Observer;

/**
 * 网络请求的观察者
 */
public class HttpObserver<T> implements Observer<HttpResult<?>> {
    private final String TAG = "EvlanixHttp";

    @Override
    public final void onNext(HttpResult<?> result) {
        try {
            // An intercepted result skips onSuccess and onFailed, and both onCompleted() and
            // onCompleted(false) run.
            if (intercept(result)) {
                onCompleted();
                onCompleted(false);
                return;
            }
            HttpResult<T> httpResult = (HttpResult<T>) result;
            boolean success = isSuccess(httpResult);
            if (success) {
                onSuccess(httpResult);
            } else {
                onFailed(httpResult);
            }
            onCompleted(success);
        } catch (Exception e) {
            // Exceptions thrown by subclass callbacks are logged and swallowed here, so they never
            // reach onError.
            Log.e(TAG, "Unknown error:" + e.getClass().getName());
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        // HttpHelper reports failures as HttpError, and that error carries the original request
        // needed for a retry.
        HttpError err = (HttpError) e;
        if (err.result != null && err.result.originalRequest != null && shouldRetry(err.result.originalRequest)) {
            retry(err.result.originalRequest);
        } else {
            Log.e(TAG, "Unhandled http error:" + e.getClass().getName()+";detail:"+e.getMessage());
        }
    }

    @Override
    public void onCompleted() {
    }

    /**
     * Receives the isSuccess outcome after onSuccess or onFailed, and false after an intercepted
     * result.
     */
    public void onCompleted(boolean success) {

    }

    public boolean isSuccess(HttpResult<T> result) {
        return ResponseUtil.isSuccessful(result.code);
    }

    protected void onFailed(HttpResult<T> result) {
    }

    protected void onSuccess(HttpResult<T> result) {

    }

    /**
     * The default false leaves a failed request alone; a subclass that returns true gets retry()
     * after every error that still has its original request.
     */
    protected boolean shouldRetry(HttpRequest request) {

        return false;
    }

    /**
     * Passing this observer as the subscriber sends the retried response back through the same
     * onNext and onError.
     */
    protected void retry(HttpRequest request) {
        HttpExecutor.executeWith(request).subscribe(this);
    }

    protected boolean intercept(HttpResult<?> result) {
        return false;
    }
}
