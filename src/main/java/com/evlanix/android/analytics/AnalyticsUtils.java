/*
 * One shared instance hands errors, with the caller's context, to MobclickAgent.
 */
package com.evlanix.android.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics: errors go to Umeng.
 */
public class AnalyticsUtils {
	/**
	 * Created when the class loads, so getInstance() never returns null.
	 */
	private static final AnalyticsUtils sInstance = new AnalyticsUtils();

	public static AnalyticsUtils getInstance() {
		return sInstance;
	}

	public void reportError(Context context, Throwable error) {
		MobclickAgent.reportError(context, error);
	}
}
