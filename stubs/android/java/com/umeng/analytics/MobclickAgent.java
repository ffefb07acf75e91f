// Stand-in for Umeng's MobclickAgent, written from its callers (MainActivity, ShaiweiApplication).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends nothing anywhere: each event is written to the log under the tag "MobclickAgent" and kept
 * in EVENTS, e.g. "onResume com.evlanix.shaiwei.MainActivity".
 */
public class MobclickAgent {

	public static final String TAG = "MobclickAgent";

	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		record("onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("onPause " + context.getClass().getName());
	}

	public static void reportError(Context context, Throwable error) {
		record("reportError " + error);
	}

	public static void onKillProcess(Context context) {
		record("onKillProcess " + context.getPackageName());
	}

	private static void record(String event) {
		Log.i(TAG, event);
		EVENTS.add(event);
	}
}
