/*
 * Runs the push code under Robolectric with the page-stack test application. One test delivers a
 * notification through PushManager, checks the pending queue and follows the notification's tap to
 * the MainActivity it starts. The other test replaces HttpHelper's client to record the bind
 * request, then checks that stopping push reports back to a listener. Every step that posts to the
 * main looper is followed by idling it, so the asserts see the finished work.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.evlanix.android.gui.page.PageStackTest;
import com.evlanix.android.gui.task.TaskListener.TaskMessage;
import com.evlanix.android.push.Utils;
import com.evlanix.http.HttpHelper;
import com.evlanix.http.utils.IAsyncHttp;
import com.evlanix.shaiwei.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
@Config(application = PageStackTest.App.class)
public class NotifyReceiverTest {

    @Test
    public void aPushedNotificationIsQueuedAndItsTapOpensTheMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.startPush(app, false);
        // This JSON string is the notification's custom content. Both the pending queue and the
        // started activity's extra must carry it unchanged.
        String detail = "{\"event_type\":5,\"value1\":7}";
        PushManager.deliverNotification(app, "new friend", "someone asked", detail);
        shadowOf(Looper.getMainLooper()).idle();
        // sPendingMessages is static, so this exact match relies on it starting empty in each
        // test.
        assertEquals("[" + detail + "]", NotifyReceiver.sPendingMessages.toString());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the first active notification's content intent is what a tap on the notification
        // does.
        notifications.getActiveNotifications()[0].getNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the earliest activity start the shadow application
        // recorded.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(detail, started.getStringExtra(NotifyReceiver.P_NOTIFY_DATA));
    }

    @Test
    public void bindingTellsTheBackendTheUsersChannelAndStoppingTellsTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> requested = new ArrayList<>();
        // GET URLs are recorded and answered with an empty Observable, while both POSTs throw, so
        // the bind must go out as a GET.
        HttpHelper.init(new IAsyncHttp() {
            @Override
            public Observable<okhttp3.Response> getAsync(String url) {
                requested.add(url);
                return Observable.empty();
            }

            @Override
            public Observable<okhttp3.Response> postAsync(String url, String bodyString) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Observable<okhttp3.Response> postAsync(String url, Object bodyObject) {
                throw new UnsupportedOperationException();
            }
        });
        UserInfo me = new UserInfo();
        me.setId(42);
        // The bind URL carries the user id from GlobalDataManager, so the user is set before push
        // starts.
        GlobalDataManager.setUserInfo(me);
        Utils.startPush(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requested.size());
        // The URL must hold user id 42, a numeric channel id and device_type=3.
        assertTrue(requested.get(0), requested.get(0).matches(".*pushmessage/account/bind\\?user_id=42&channel_id=\\d+&device_type=3"));

        List<TaskMessage> told = new ArrayList<>();
        Object tag = new Object();
        // The listener must get a finished message whose payload is the very tag object passed in.
        Utils.stopPush(app, tag, message -> told.add(message));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TaskMessage.TYPE_FINISHED, told.get(0).getMessageType());
        assertSame(tag, told.get(0).getMessage());
    }
}
