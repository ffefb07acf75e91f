// Stand-in for the Baidu push SDK's PushConstants, for the framework's push classes
// (com.evlanix.android.push) that NotifyReceiver extends.
package com.baidu.android.pushservice;

/**
 * The broadcasts that the stand-in push service sends to the app's package, and their extras.
 * <ul>
 * <li>ACTION_RECEIVE: the result of startWork / stopWork: EXTRA_METHOD (METHOD_BIND or
 * METHOD_UNBIND), EXTRA_ERROR_CODE (ERROR_SUCCESS), and for a bind EXTRA_APP_ID, EXTRA_USER_ID
 * and EXTRA_CHANNEL_ID.</li>
 * <li>ACTION_MESSAGE: something pushed to the app. A message has EXTRA_PUSH_MESSAGE_STRING; a
 * notification that has arrived has EXTRA_NOTIFICATION_TITLE and EXTRA_NOTIFICATION_CONTENT
 * instead. Both have EXTRA_EXTRA, the custom content (JSON text).</li>
 * <li>ACTION_RECEIVER_NOTIFICATION_CLICK: the user tapped a pushed notification; the same
 * extras as the notification's arrival.</li>
 * </ul>
 */
public class PushConstants {

	public static final int LOGIN_TYPE_API_KEY = 0;

	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_RECEIVER_NOTIFICATION_CLICK =
			"com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final int ERROR_SUCCESS = 0;
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";

	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
	public static final String EXTRA_EXTRA = "extra_extra_custom_content";
}
