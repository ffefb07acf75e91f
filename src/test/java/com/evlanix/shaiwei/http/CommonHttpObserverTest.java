/*
 * Feeds HTTP results straight into CommonHttpObserver's onNext and records which callbacks run and
 * which dialog shows. Each of five account codes in the server's envelope shows a dialog titled
 * with the app's message and then ends with onCompleted(false) alone. A not-logged-in code, a
 * non-200 status and code 0 go to the callbacks and show no dialog.
 */
package com.evlanix.shaiwei.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.evlanix.android.gui.BlockDialogTest;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The account codes of the server's envelope end a request with the app's own message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlockDialogTest.App.class)
public class CommonHttpObserverTest {
    /**
     * Holds callback names in the order they run, shared by all deliveries within one test.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * status is the HTTP status and code is the envelope's code; the anonymous observer adds a
     * name to calls for each callback it receives.
     */
    private void deliver(int status, int code) {
        CommonHttpResult<Object> envelope = new CommonHttpResult<>();
        envelope.setCode(code);
        HttpResult<CommonHttpResult<Object>> result = new HttpResult<>();
        result.code = status;
        result.response = envelope;
        new CommonHttpObserver<CommonHttpResult<Object>>() {
            @Override
            protected void onSuccess(HttpResult<CommonHttpResult<Object>> r) {
                calls.add("success");
            }

            @Override
            protected void onFailed(HttpResult<CommonHttpResult<Object>> r) {
                calls.add("failed");
            }

            @Override
            public void onCompleted(boolean success) {
                calls.add("completed " + success);
            }
        }.onNext(result);
    }

    @Test
    public void accountCodesShowTheirMessageAndSkipTheCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair is an envelope code and the string resource the dialog must show for it.
        int[][] messages = {
            {Constant.HTTP_CODE_INVALID_PASSWORD, R.string.invalid_password},
            {Constant.HTTP_CODE_INVALID_SMS_CODE, R.string.error_auth_code_wrong},
            {Constant.HTTP_CODE_PHONE_HAS_REGISTERED, R.string.error_account_taken},
            {Constant.HTTP_CODE_USER_DISABLED, R.string.account_disabled},
            {Constant.HTTP_CODE_PHONE_UN_REGISTER, R.string.invalid_account_name},
        };
        for (int[] message : messages) {
            List<String> shown = new ArrayList<>();
            // This is queued on the main looper before the delivery so that it runs while the
            // dialog is up: it takes the newest dialog's title and clicks its window to close it.
            // shown is read right after deliver with no idle in between, so this runs during
            // deliver.
            new Handler(Looper.getMainLooper()).post(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                shown.add(((TextView) dialog.findViewById(com.evlanix.android.R.id.title_text_view)).getText().toString());
                dialog.getWindow().getDecorView().performClick();
            });
            calls.clear();
            deliver(200, message[0]);
            assertEquals("[" + activity.getString(message[1]) + "]", shown.toString());
            // Neither onSuccess nor onFailed runs for these codes.
            assertEquals("[completed false]", calls.toString());
        }
    }

    @Test
    public void otherCodesAndHttpErrorsFailWithoutADialog() {
        deliver(200, Constant.HTTP_CODE_NOT_LOGIN);
        deliver(500, 0);
        deliver(200, 0);
        // A not-logged-in code and a 500 status both fail, and only status 200 with code 0
        // succeeds.
        assertEquals("[failed, completed false, failed, completed false, success, completed true]", calls.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
