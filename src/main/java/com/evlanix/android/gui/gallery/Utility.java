package com.evlanix.android.gui.gallery;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Screen and memory figures for sizing decoded photos.
 */
public class Utility {
	public static int getScreenDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * The memory the system still has free, in bytes.
	 */
	public static long getmem_UNUSED(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.availMem;
	}
}
