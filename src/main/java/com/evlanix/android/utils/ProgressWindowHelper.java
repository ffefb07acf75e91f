package com.evlanix.android.utils;

import android.app.Activity;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.ProgressWindow;

/**
 * The one progress window of the app, shown over the current activity; from any thread.
 */
public class ProgressWindowHelper {
	private static ProgressWindow sWindow;

	/** a cancelable window */
	public static void showProgressWindow() {
		showProgressWindow(true);
	}

	/**
	 * Shows the window, or keeps the one already shown (with the new cancelable).
	 */
	public static void showProgressWindow(final boolean cancelable) {
		ThreadUtility.runOnUiThreadBlocked(new Runnable() {
			@Override
			public void run() {
				if (sWindow == null || !sWindow.isShowing()) {
					Activity activity = Application.getCurrentActivity();
					if (activity == null || activity.isFinishing()) {
						return;
					}
					sWindow = new ProgressWindow(activity);
					sWindow.show();
				}
				sWindow.setCancelable(cancelable);
			}
		});
	}

	public static void hideProgressWindow() {
		ThreadUtility.runOnUiThreadBlocked(new Runnable() {
			@Override
			public void run() {
				if (sWindow != null) {
					try {
						sWindow.dismiss();
					} catch (IllegalArgumentException e) {
						// its activity is gone already
					}
					sWindow = null;
				}
			}
		});
	}
}
