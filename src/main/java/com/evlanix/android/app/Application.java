package com.evlanix.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's Application: the instance and the current activity for static callers, the
 * uncaught-exception hook and the forced exit.
 */
public abstract class Application extends android.app.Application {
	private static Application sInstance;
	private static Thread.UncaughtExceptionHandler sSystemHandler;
	/** Activities created and not yet destroyed, oldest first. */
	private static final List<Activity> sActivities = new ArrayList<Activity>();
	private static Activity sCurrentActivity;
	private static boolean sCurrentActivityRunning;

	public static Application instance() {
		return sInstance;
	}

	/**
	 * The activity last created or resumed, until it is destroyed; then the newest one left.
	 */
	public static Activity getCurrentActivity() {
		return sCurrentActivity;
	}

	/**
	 * True while the current activity is between onResume and onPause.
	 */
	public static boolean isCurrentActivityRunning() {
		return sCurrentActivity != null && sCurrentActivityRunning;
	}

	/**
	 * Finishes every activity and ends the process.
	 */
	public static void exitForcely() {
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			activity.finish();
		}
		Process.killProcess(Process.myPid());
	}

	/**
	 * Called for every uncaught exception. Returns true when handled; false passes it on to the
	 * system's handler, which ends the process.
	 */
	public boolean handleException(Thread thread, Throwable throwable) {
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		sActivities.clear();
		sCurrentActivity = null;
		sCurrentActivityRunning = false;

		if (sSystemHandler == null) {
			sSystemHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				if (!handleException(thread, throwable) && sSystemHandler != null) {
					sSystemHandler.uncaughtException(thread, throwable);
				}
			}
		});

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				sActivities.add(activity);
				sCurrentActivity = activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				sCurrentActivity = activity;
				sCurrentActivityRunning = true;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (activity == sCurrentActivity) {
					sCurrentActivityRunning = false;
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				sActivities.remove(activity);
				if (activity == sCurrentActivity) {
					sCurrentActivity = sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
					sCurrentActivityRunning = false;
				}
			}
		});
	}
}
