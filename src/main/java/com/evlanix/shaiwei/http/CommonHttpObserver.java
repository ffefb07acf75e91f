/*
 * Adds this app's response handling on top of the generic HTTP observer. A reply counts as a
 * success only when the base check passes and its result code is zero. Five known error codes are
 * answered with a blocking failure dialog. A failed request leads to a prompt that lets the user
 * retry it or give it up.
 */
package com.evlanix.shaiwei.http;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.http.HttpObserver;
import com.evlanix.http.models.HttpResult;
import com.evlanix.http.requests.HttpRequest;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.ShaiweiApplication;

public class CommonHttpObserver<T> extends HttpObserver<T> {

    @Override
    public boolean isSuccess(HttpResult<T> httpResult) {
        boolean success = super.isSuccess(httpResult);
        // The response is cast to CommonHttpResult, so this observer fits only requests whose body
        // has that type.
        return success
                & ((CommonHttpResult)httpResult.response).getCode() == 0;
    }

    @Override
    protected boolean shouldRetry(HttpRequest request) {
        // retry() asks the user first
        return true;
    }

    @Override
    protected void retry(HttpRequest request) {
        new AlertDialog.Builder(ShaiweiApplication.getCurrentActivity())
                .setMessage("网络请求失败，是否需要重试?")
                .setNegativeButton("取消", (dialog, which)->{
                    // Cancel ends the request without retrying by calling both completion hooks.
                    onCompleted();
                    onCompleted(false);
                })
                .setPositiveButton("确定", (dialog, which)->{
                    // Confirm hands the same request back to the base retry logic.
                    super.retry(request);
                }).create()
                .show();
    }

    @Override
    protected boolean intercept(HttpResult<?> httpResult) {
        if(httpResult.response instanceof CommonHttpResult){
            int code = ((CommonHttpResult)httpResult.response).getCode();
            // Each handled code shows its message, waits until the dialog closes, and returns
            // true; other codes, such as 2305 or 4001, go to the base handling.
            switch (code){
                case Constant.HTTP_CODE_INVALID_PASSWORD:{
                    BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.invalid_password);
                    dlg.doModal();
                }
                return true;
                case Constant.HTTP_CODE_INVALID_SMS_CODE:{
                    BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.error_auth_code_wrong);
                    dlg.doModal();
                }
                return true;
                case Constant.HTTP_CODE_PHONE_HAS_REGISTERED:{
                    BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.error_account_taken);
                    dlg.doModal();
                }
                return true;
                case Constant.HTTP_CODE_USER_DISABLED: {
                    BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.account_disabled);
                    dlg.doModal();
                }
                return true;
                case Constant.HTTP_CODE_PHONE_UN_REGISTER:{
                    BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.invalid_account_name);
                    dlg.doModal();
                }
                return true;
            }
        }
        return super.intercept(httpResult);
    }
}
