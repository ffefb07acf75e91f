package com.evlanix.android.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListener.TaskMessage;

/**
 * Starts and stops the push service for the app, with the API key of its manifest meta-data
 * "api_key".
 */
public class Utils {

	private static TaskListener sStopListener;
	private static Object sStopTag;

	/**
	 * Binds the app to the push service; unless rebind, only when it is not bound yet.
	 */
	public static void startPush(Context context, boolean rebind) {
		if (rebind || !PushManager.isPushEnabled(context)) {
			PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, apiKey(context));
		}
	}

	/**
	 * Unbinds the app. Once the service has answered, listener gets TYPE_FINISHED with tag, or
	 * TYPE_ERROR with the service's error code.
	 */
	public static void stopPush(Context context, Object tag, TaskListener listener) {
		sStopListener = listener;
		sStopTag = tag;
		PushManager.stopWork(context);
	}

	static void onStopped(int errorCode) {
		TaskListener listener = sStopListener;
		sStopListener = null;
		if (listener != null) {
			listener.onProcessTaskMessage(errorCode == PushConstants.ERROR_SUCCESS
					? new TaskMessage(TaskMessage.TYPE_FINISHED, sStopTag)
					: new TaskMessage(TaskMessage.TYPE_ERROR, errorCode));
		}
	}

	private static String apiKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("api_key");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
