package com.evlanix.android.gui.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evlanix.android.app.Application;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;

/**
 * Starts the app anew after an error it cannot go on from.
 */
public class RestartAppTask {
	private static boolean sRestarting = false;

	/**
	 * Shows message, and after delayMillis leaves the app and has it started again. True when a
	 * restart was already under way, so this call did nothing.
	 */
	public static synchronized boolean doTask(String message, int delayMillis) {
		if (sRestarting) {
			return true;
		}
		sRestarting = true;
		T.showLong(message);
		ThreadUtility.postOnUiThreadDelayed(new Runnable() {
			@Override
			public void run() {
				Context context = Application.instance();
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				if (launch != null) {
					launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// FLAG_IMMUTABLE (API 23) is ignored by older systems
					PendingIntent restart = PendingIntent.getActivity(context, 0, launch,
							PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restart);
				}
				Application.exitForcely();
			}
		}, delayMillis);
		return false;
	}
}
