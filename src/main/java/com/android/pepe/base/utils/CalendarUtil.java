/*
 * Formats a time, given as epoch milliseconds or as a Calendar, with a SimpleDateFormat pattern. A
 * new formatter is made for each call, and it uses the default time zone and locale.
 */
package com.android.pepe.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {

	public static String longToString(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String calendarToStr(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}
}
