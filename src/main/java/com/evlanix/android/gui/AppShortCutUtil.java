/*
 * Builds a launcher shortcut for an activity by broadcasting install and uninstall intents that
 * share one launch intent and the app's label. addNumShortCut first sends the uninstall broadcast.
 * It then draws the icon resource onto a square bitmap of the launcher's large-icon size, adds a
 * badge if asked, and sends the bitmap with the install action.
 */
package com.evlanix.android.gui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * The app's launcher shortcut, drawn with an unread count, through the launcher's shortcut
 * broadcasts.
 */
public class AppShortCutUtil {
	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	/**
	 * Replaces the shortcut to activity by one with icon, and num in a red dot when showNum is
	 * set; duplicate lets the launcher keep several.
	 */
	public static void addNumShortCut(Context context, Class<?> activity, int icon, boolean showNum, String num, boolean duplicate) {
		deleteShortCut(context, activity);
		int size = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable drawable = context.getResources().getDrawable(icon);
		drawable.setBounds(0, 0, size, size);
		drawable.draw(canvas);
		if (showNum) {
			// The badge is a circle of radius size/5 in the top-right corner. With size 96 the
			// radius is 19.2, the centre is at (76.8, 19.2), and the text size is 23.04.
			float radius = size / 5f;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawCircle(size - radius, radius, radius, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(radius * 1.2f);
			paint.setTextAlign(Paint.Align.CENTER);
			// Ascent is negative and descent positive, so subtracting their mean puts the text's
			// vertical middle on the circle's centre.
			canvas.drawText(num, size - radius, radius - (paint.ascent() + paint.descent()) / 2, paint);
		}
		Intent intent = shortcutIntent(context, activity, ACTION_INSTALL);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		intent.putExtra("duplicate", duplicate);
		context.sendBroadcast(intent);
	}

	public static void deleteShortCut(Context context, Class<?> activity) {
		context.sendBroadcast(shortcutIntent(context, activity, ACTION_UNINSTALL));
	}

	/**
	 * Install and uninstall both carry the app's label as the name and a MAIN/LAUNCHER intent to
	 * the activity, so the two describe the same shortcut.
	 */
	private static Intent shortcutIntent(Context context, Class<?> activity, String action) {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, activity);
		return new Intent(action)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
	}
}
