package cn.zytec.java.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatetimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * Display text for a time given in seconds since the epoch: "just now" under a minute ago,
	 * "N min ago" under an hour, "'today' HH:mm", "'yesterday' HH:mm", "MM-dd HH:mm" within this year, and
	 * "yyyy-MM-dd HH:mm" before that.
	 */
	public static String convertDateTime(long seconds) {
		long millis = seconds * 1000L;
		long diff = System.currentTimeMillis() - millis;
		if (diff < MINUTE) {
			return "just now";
		}
		if (diff < HOUR) {
			return diff / MINUTE + " min ago";
		}
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		Calendar day = Calendar.getInstance();
		String pattern;
		if (isSameDay(time, day)) {
			pattern = "'today' HH:mm";
		} else {
			day.add(Calendar.DAY_OF_YEAR, -1);
			if (isSameDay(time, day)) {
				pattern = "'yesterday' HH:mm";
			} else if (time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
				pattern = "MM-dd HH:mm";
			} else {
				pattern = "yyyy-MM-dd HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(time.getTime());
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
