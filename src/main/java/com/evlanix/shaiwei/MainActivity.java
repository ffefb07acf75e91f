/*
 * Hosts the app's drawer pages, opening the launcher page on a fresh start, and reports resume and
 * pause to Umeng analytics. When a new intent reaches the running activity, as when a notification
 * is clicked, it waits one second on the UI thread. It then parses, in list order, the push
 * messages queued by NotifyReceiver and clears the queue, and finally parses any payload the
 * intent carries under NotifyReceiver.P_NOTIFY_DATA.
 */
package com.evlanix.shaiwei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlanix.android.gui.AppShortCutUtil;
import com.evlanix.android.gui.page.DrawerPageActivity;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.shaiwei.gui.page.SwLauncherPage;
import com.evlanix.shaiwei.model.NotificationLoader;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends DrawerPageActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher page is set only when savedInstanceState is null, so a recreated activity
		// does not get a second one on top.
		if(savedInstanceState==null)
			this.setPage(new SwLauncherPage(),false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The lambda keeps the new intent and runs retrievePushedData 1000 ms later on the UI
		// thread.
		ThreadUtility.postOnUiThreadDelayed(()->retrievePushedData(intent,MainActivity.this),1000) ;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	public static void retrievePushedData(Intent intent ,Context context){
		
		AppShortCutUtil.deleteShortCut(context, MainActivity.class) ;

		// The queue is read by index up to a count taken first, then cleared in one step, so each
		// queued message is parsed once, in arrival order.
		int pendingMsgCount = NotifyReceiver.sPendingMessages.size();
		for (int i = 0; i < pendingMsgCount ; i++ ) {
			NotificationLoader.sTheOne.parsePushedNotifications(NotifyReceiver.sPendingMessages.get(i)) ;
		}
		NotifyReceiver.sPendingMessages.clear();
		
		
		// Defaulting to an empty string means an intent with no extras or no P_NOTIFY_DATA entry
		// skips the final parse.
		String notificationContent = "" ;
		Bundle pushedData = intent.getExtras() ;
		if(pushedData!=null){
			notificationContent = pushedData.getString(NotifyReceiver.P_NOTIFY_DATA,"");
		}
		if(!TextUtils.isEmpty(notificationContent)){
			
			NotificationLoader.sTheOne.parsePushedNotifications(notificationContent , true , context) ;
		}
	}
	
}
