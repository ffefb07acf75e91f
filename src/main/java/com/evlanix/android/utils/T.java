/*
 * Shows short or long toasts over the Application context, running directly on the UI thread or
 * posting to it from other threads.
 */
package com.evlanix.android.utils;

import android.widget.Toast;

import com.evlanix.android.app.Application;

/**
 * Toasts over the running Application, callable from any thread.
 */
public class T {

	public static void showShort(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showShort(int resId) {
		show(Application.instance().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLong(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	private static void show(final String text, final int duration) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Application.instance(), text, duration).show();
			}
		};
		// On the UI thread the toast is made at once; other threads post it, because a Toast needs
		// a Looper thread.
		if (ThreadUtility.isUiThread()) {
			r.run();
		} else {
			ThreadUtility.postOnUiThreadNonReuse(r);
		}
	}
}
