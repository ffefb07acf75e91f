/*
 * Formats a distance in metres for display, switching to kilometres at 1000.
 */
package com.evlanix.shaiwei.utils;

import com.evlanix.shaiwei.R;

public class DistanceUtil {
    public static String getSmartDistanceString(double distanceInMeter){
        // Zero or negative means no known distance and shows the localized unknown label.
        if(distanceInMeter <= 0 ){
            return      ContextUtil.getAppContext().getString(R.string.str_unknown);
        } else if (distanceInMeter<1000){
            // Truncates, e.g. 999.9 gives "999m"; 1234.5 gives "1.23km" below.
            return (int)distanceInMeter+"m";
        } else {
            return String.format("%.2f", distanceInMeter/1000)+"km";
        }
    }
}
