/*
 * Sorts each broadcast by its action into a pass-through message, an arrived notification, a
 * notification click, or the result of a bind or unbind call. Subclasses supply the three message
 * callbacks. A successful bind made while logged in is reported to the backend with the user's id
 * and channel. An unbind result goes to push.Utils, which passes it to the listener given to
 * stopPush.
 */
package com.evlanix.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushConstants;
import com.evlanix.http.HttpHelper;
import com.evlanix.http.HttpObserver;
import com.evlanix.http.requests.HttpRequest;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.http.UrlGenerator;

/**
 * Receives the push service's broadcasts and hands them to the callbacks. Once the app is bound,
 * the backend learns the logged-in user's push channel.
 */
public abstract class BaiduMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "BaiduMessageReceiver";
	/** the push service's code for an Android device */
	private static final int DEVICE_TYPE_ANDROID = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read before the action is known; an extra that the action does not carry comes back
		// null.
		String customContent = intent.getStringExtra(PushConstants.EXTRA_EXTRA);
		String title = intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE);
		String description = intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT);
		if (PushConstants.ACTION_MESSAGE.equals(action)) {
			// A message that carries a string payload counts as a pass-through message; one
			// without it counts as a notification.
			if (intent.hasExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING)) {
				onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING), customContent);
			} else {
				onNotificationArrived(context, title, description, customContent);
			}
		} else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, title, description, customContent);
		} else if (PushConstants.ACTION_RECEIVE.equals(action)) {
			// -1 when the extra is absent.
			int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, -1);
			String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
			if (PushConstants.METHOD_BIND.equals(method)) {
				onBind(errorCode, intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID));
			} else if (PushConstants.METHOD_UNBIND.equals(method)) {
				Utils.onStopped(errorCode);
			}
		}
	}

	private void onBind(int errorCode, String channelId) {
		// Without a logged-in user there is no id to tie the channel to, so the bind is only
		// logged.
		if (errorCode != PushConstants.ERROR_SUCCESS || !GlobalDataManager.isLogined()) {
			Log.w(TAG, "Push not bound to an account, error " + errorCode);
			return;
		}
		// The channel id arrives as a string and is sent as a long, together with device-type code
		// 3.
		String url = UrlGenerator.bindPushAccount(GlobalDataManager.getUserInfo().getId(),
				Long.parseLong(channelId), DEVICE_TYPE_ANDROID);
		HttpHelper.getAsync(url, Object.class).subscribe(new HttpObserver<Object>() {
			@Override
			protected boolean shouldRetry(HttpRequest request) {
				// the next start of push binds again
				return false;
			}
		});
	}

	public abstract void onMessage(Context context, String message, String customContent);

	public abstract void onNotificationArrived(Context context, String title, String description, String customContent);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContent);
}
