/*
 * Handles Baidu push callbacks. An arriving notification goes to a handler that
 * NotificationHandlerFactory chooses from its title and custom content. A clicked notification
 * starts MainActivity with the custom content under P_NOTIFY_DATA, the key retrievePushedData
 * reads. Pass-through messages to onMessage are ignored.
 */
package com.evlanix.shaiwei;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evlanix.android.push.BaiduMessageReceiver;
import com.evlanix.shaiwei.notification.NotificationHandlerFactory;

import java.util.ArrayList;
import java.util.List;

public class NotifyReceiver extends BaiduMessageReceiver{

	public static final String P_NOTIFY_DATA = "ShaiweiNotifyData" ;
	
	/// 待处理的推送消息,由MainActivity按列表顺序处理后清空
	public static List<String> sPendingMessages = new ArrayList<String>();
	
	@Override
	public void onMessage(Context context, String title, String customContentString) {
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {

		Log.i("CateDetailPage", customContentString);

		Intent intent = new Intent(); 
		intent.setClass(context.getApplicationContext(), MainActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(P_NOTIFY_DATA, customContentString);
		context.getApplicationContext().startActivity(intent);
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		try {
			// Any exception from building or running the handler is caught and printed, so a bad
			// payload does not escape the receiver callback.
			NotificationHandlerFactory.create(title, customContentString).handle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
