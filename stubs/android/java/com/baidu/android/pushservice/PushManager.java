// Stand-in for the Baidu push SDK's PushManager, for the framework's push classes
// (com.evlanix.android.push) that NotifyReceiver extends.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Starts and stops push work for an app and delivers to it what is pushed, as the broadcasts that
 * PushConstants describes, sent to the app's package. There is no push server: a test or a run
 * pushes with deliverNotification.
 */
public class PushManager {

	private static int sNotificationId;

	/**
	 * Binds the app: broadcasts ACTION_RECEIVE with METHOD_BIND and the ids it is pushed to,
	 * which follow from the package and the API key.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		String pkg = context.getPackageName();
		setWorking(context, true);
		UUID ids = UUID.nameUUIDFromBytes((pkg + "/" + apiKey).getBytes(Charset.forName("UTF-8")));
		Intent intent = result(context, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
		intent.putExtra(PushConstants.EXTRA_USER_ID, Long.toString(ids.getMostSignificantBits() >>> 1));
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, Long.toString(ids.getLeastSignificantBits() >>> 1));
		context.sendBroadcast(intent);
	}

	/**
	 * Unbinds the app: nothing more is delivered to it; broadcasts ACTION_RECEIVE with
	 * METHOD_UNBIND.
	 */
	public static void stopWork(Context context) {
		setWorking(context, false);
		context.sendBroadcast(result(context, PushConstants.METHOD_UNBIND));
	}

	public static boolean isPushEnabled(Context context) {
		return state(context).getBoolean("working", false);
	}

	/**
	 * Pushes a notification: posts it in the status bar, whose tap broadcasts
	 * ACTION_RECEIVER_NOTIFICATION_CLICK, and tells the app it has arrived (ACTION_MESSAGE).
	 * False, and nothing done, while the app's push work is stopped.
	 */
	public static boolean deliverNotification(Context context, String title, String description,
			String customContent) {
		if (!isPushEnabled(context))
			return false;
		int id = ++sNotificationId;
		Intent click = notification(context, PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK,
				title, description, customContent);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(description)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, click,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(id, notification);
		context.sendBroadcast(notification(context, PushConstants.ACTION_MESSAGE, title,
				description, customContent));
		return true;
	}

	// whether the app's push work runs is kept with the app's data, as its binding would be
	private static SharedPreferences state(Context context) {
		return context.getSharedPreferences("com.baidu.android.pushservice", Context.MODE_PRIVATE);
	}

	private static void setWorking(Context context, boolean working) {
		state(context).edit().putBoolean("working", working).apply();
	}

	private static Intent toApp(Context context, String action) {
		return new Intent(action).setPackage(context.getPackageName());
	}

	private static Intent result(Context context, String method) {
		return toApp(context, PushConstants.ACTION_RECEIVE)
				.putExtra(PushConstants.EXTRA_METHOD, method)
				.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_SUCCESS);
	}

	private static Intent notification(Context context, String action, String title,
			String description, String customContent) {
		return toApp(context, action)
				.putExtra(PushConstants.EXTRA_NOTIFICATION_TITLE, title)
				.putExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT, description)
				.putExtra(PushConstants.EXTRA_EXTRA, customContent);
	}
}
