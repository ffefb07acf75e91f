/*
 * Converts dates to and from the server's text format, gives short display forms, and returns the
 * shared Picasso.
 */
package com.evlanix.net;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utility {
	/** the time format the server reads and writes */
	public static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String formatTimeAsServerFormat(Calendar calendar) {
		return format(SERVER_TIME_FORMAT, calendar);
	}

	public static Calendar parseTimeFromServerFormat(String time) {
		try {
			Calendar calendar = Calendar.getInstance();
			// Locale.US keeps the digits ASCII, and the text is read in the device's default time
			// zone.
			calendar.setTime(new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US).parse(time));
			return calendar;
		} catch (ParseException e) {
			// Text that cannot be parsed becomes an unchecked exception that carries the text.
			throw new IllegalArgumentException(time, e);
		}
	}

	/** "MM-dd" */
	public static String getMonthDateString(Calendar calendar) {
		return format("MM-dd", calendar);
	}

	/** "HH:mm" */
	public static String getHourMinuteString(Calendar calendar) {
		return format("HH:mm", calendar);
	}

	public static boolean isSameDay(Calendar a, Calendar b) {
		// Compares the fields that each calendar holds in its own time zone.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** the app's one Picasso, for images fetched over http */
	public static Picasso picassoFactory(Context context) {
		// Picasso.with hands back one shared instance.
		return Picasso.with(context);
	}

	private static String format(String pattern, Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// Uses the calendar's own zone, so 09:00 in a calendar of another zone prints as 09:00 and
		// is not converted to the device's zone.
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}
}
