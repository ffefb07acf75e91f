package com.evlanix.shaiwei.utils;

import com.evlanix.net.Utility;

import java.util.Calendar;

public class DateUtil {
    /**
     * Shortens a server time ("yyyy-MM-dd HH:mm:ss"): "HH:mm" for today, "MM-dd" for any other
     * day. Text that is no such time comes back as it is ("" for null).
     */
    public static String long2Short(String serverTime) {
        Calendar time;
        try {
            time = Utility.parseTimeFromServerFormat(serverTime);
        } catch (RuntimeException e) {
            return Util.nullToDefault(serverTime);
        }
        return Utility.isSameDay(time, Calendar.getInstance())
                ? Utility.getHourMinuteString(time) : Utility.getMonthDateString(time);
    }
}
