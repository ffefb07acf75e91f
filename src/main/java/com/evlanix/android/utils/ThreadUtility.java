package com.evlanix.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtility {
	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	public static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void postOnUiThreadDelayed(Runnable r, long delayMillis) {
		sUiHandler.postDelayed(r, delayMillis);
	}

	/**
	 * Queues r for a later pass of the UI thread, even when called on it.
	 */
	public static void postOnUiThreadNonReuse(Runnable r) {
		sUiHandler.post(r);
	}

	/**
	 * Runs r on the UI thread and returns when it has run; on the UI thread it runs at once.
	 */
	public static void runOnUiThreadBlocked(final Runnable r) {
		if (isUiThread()) {
			r.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		sUiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
