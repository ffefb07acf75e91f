package com.evlanix.android.utils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * dp to whole pixels, rounded: 0.5dp is still one pixel on a 1x screen.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
