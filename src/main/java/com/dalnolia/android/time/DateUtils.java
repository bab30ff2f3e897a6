/*
 * Converts epoch seconds into a Calendar.
 */
package com.dalnolia.android.time;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * Seconds since the epoch (as the server sends dates) to a UTC Calendar.
	 */
	public static Calendar sencodsToCalendar(long seconds) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The product stays long, so large values do not overflow. For example, 1 gives 1000 ms,
		// one second past the epoch.
		calendar.setTimeInMillis(seconds * 1000L);
		return calendar;
	}

}
