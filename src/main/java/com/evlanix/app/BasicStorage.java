/*
 * Keeps string and long values in the default SharedPreferences; each write is its own edit,
 * applied at once, and reads fall back to the given default when the key is absent.
 */
package com.evlanix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key-value storage kept in the app's default preferences, so values outlive the process.
 */
public class BasicStorage {
	private final SharedPreferences mPrefs;

	public BasicStorage(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void put(String key, String value) {
		// apply() writes to disk in the background, but getString sees the new value right away.
		mPrefs.edit().putString(key, value).apply();
	}

	public void put(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void del(String key) {
		mPrefs.edit().remove(key).apply();
	}
}
