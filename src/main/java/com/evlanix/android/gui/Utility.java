package com.evlanix.android.gui;

import java.util.Calendar;

/**
 * View helpers; dip2Px is the app's task.Utility one.
 */
public class Utility extends com.evlanix.shaiwei.task.Utility {
	/**
	 * A copy of calendar at 00:00:00.000 of its day.
	 */
	public static Calendar convert2DayCalendar(Calendar calendar) {
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
