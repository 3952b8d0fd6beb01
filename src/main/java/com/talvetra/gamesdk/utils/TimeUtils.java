/*
 * Formats and compares times in the device's default time zone. A new SimpleDateFormat is made per
 * call because that class is not thread-safe.
 */
package com.talvetra.gamesdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	/**
	 * Current local time to the second, e.g. "2024-05-01_13-45-09". It is also used as a file
	 * name, so it holds no '/' or ':'.
	 */
	public static String getCurrentTimeInString() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
	}

	public static String getTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/**
	 * Calendar days from the date of 'to' to the date of 'from' (local time), e.g. 23:59 and
	 * 00:01 of the next day are 1 day apart.
	 */
	public static int getBetweenDay(long from, long to) throws ParseException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Formatting and then parsing back cuts the instant down to local midnight of its day.
		long fromDay = day.parse(day.format(new Date(from))).getTime();
		long toDay = day.parse(day.format(new Date(to))).getTime();
		// Rounding absorbs 23- or 25-hour days at daylight-saving changes, which plain division
		// would truncate or leave fractional.
		return (int) Math.round((fromDay - toDay) / (double) DAY_MS);
	}
}
