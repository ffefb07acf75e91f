/*
 * Stateless static helpers for text formatting, image encoding, screen units and input checks,
 * each standing alone. The time-span methods go through the server time format in
 * com.evlanix.net.Utility, so the Calendar overload formats to strings and the string overload
 * parses them back.
 */
package com.evlanix.shaiwei.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {
	
	public static final int PHONE_NUMBER_MAX_COUNT = 11;
	public static String getShortAddress(String address){
		// Cuts everything up to and including the two-character marker "省 "; a match at index 0
		// leaves the address unchanged, since only index > 0 cuts.
		int index  = address.indexOf("省 ");
        if(index > 0)address = address.substring(index + 2);
        return address;
	}
	
	public static boolean isExternalFolderPrepared(){
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);				
    }
	
	public static String getDateTimeOfYYYYMMDD(Date date) {
        // A new formatter each call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared. Any failed format, such as a null date, returns "".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateString = "";
        try {
            dateString = sdf.format(date);
        } catch (Exception e ) {
        }
        return dateString;
    }
	
	/**
	 * Returns null for a null bitmap or after any exception. JPEG at quality 100 is used, so size
	 * reduction in Uploader comes only from sampling.
	 */
	public static String getBase64FromBitmap(Bitmap bitmap){
		String result = null;
		try {
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			baos.flush();
			baos.close();
			byte[] bitmapBytes = baos.toByteArray();
			result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static SpannableString getPriceSpannableString(String str){
		SpannableString spanString = new SpannableString(str); 
		// Shrinks the text from the first '.' to the end to 80%, so "12.50" shows ".50" smaller;
		// the string must contain a '.'.
		spanString.setSpan(new RelativeSizeSpan(0.8f), str.indexOf("."), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	public static int dip2Px(int dp,Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by the display density, so 10dp at density 2.0 gives 20px; the cast truncates any
		// fraction.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	/**
	 * 获得时间段（月-日 时:分-时:分）
	 * @param startTime
	 * @param endTime
	 */
	public static String parseTimeSpanString(Calendar startTime, Calendar endTime){
		String startTimeInfo = com.evlanix.net.Utility.formatTimeAsServerFormat(startTime);
		String endTimeInfo = com.evlanix.net.Utility.formatTimeAsServerFormat(endTime);
		return parseTimeSpanString(startTimeInfo,endTimeInfo);
	}
	/**
	 * Both strings must be in the server format. For the same day of the same year, the date is
	 * shown once, followed by the start and end times joined by "-". Otherwise the start date and
	 * time, " - ", and the end date and time are shown.
	 */
	public static String parseTimeSpanString(String startTimeInfo,String endTimeInfo){
		
		Calendar startTime = com.evlanix.net.Utility.parseTimeFromServerFormat(startTimeInfo);
		Calendar endTime = com.evlanix.net.Utility.parseTimeFromServerFormat(endTimeInfo);
		
		StringBuilder sb=new StringBuilder(com.evlanix.net.Utility.getMonthDateString(startTime));
		if(startTime.get(Calendar.DAY_OF_YEAR)==endTime.get(Calendar.DAY_OF_YEAR) && startTime.get(Calendar.YEAR)==endTime.get(Calendar.YEAR)){

			sb.append(" ").append(com.evlanix.net.Utility.getHourMinuteString(startTime)).
					append("-").append(com.evlanix.net.Utility.getHourMinuteString(endTime));
		}else{
			sb.append(" ").append(com.evlanix.net.Utility.getHourMinuteString(startTime)).append(" - ").
					append(com.evlanix.net.Utility.getMonthDateString(endTime)).append(" ").append(com.evlanix.net.Utility.getHourMinuteString(endTime));
		}
		
		return sb.toString();
	}
	
	public static boolean validPhoneNumberString(String phoneNumberString){
		boolean isValid;
		// "\d*" also matches an empty string, which the length check then rejects; only exactly
		// PHONE_NUMBER_MAX_COUNT digits pass, so a leading "+" fails.
		isValid = phoneNumberString.matches("\\d*"); // now have to be all numbers
		if(isValid){
			isValid =(phoneNumberString.length() == PHONE_NUMBER_MAX_COUNT);// 11 digits
		}
		return isValid;
	}
	
}
