/*
 * Date helpers built on date4j DateTime in the device's default time zone: today and now,
 * zero-padded date and time text, conversion to Calendar and to epoch seconds, and a relative-time
 * label in Chinese. formatRelativeTime ties them together by measuring an age in seconds against
 * now and falling back to full date-time text once it reaches three days.
 */
package com.evnotra.freezing.util;

import java.util.Calendar;
import java.util.TimeZone;

import org.intelligentsia.hirondelle.date4j.DateTime;

public final class DateUtil {

	/**
	 * Index 0 is Sunday in all three arrays.
	 */
	public static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	
	public static final String[] WEEKDAYS_ZH = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public static final String[] WEEKDAYS_SHORT = { "日", "一", "二", "三", "四", "五", "六" };

	private static DateTime epochDate = DateTime.forDateOnly(1970, 1, 1);

	public static DateTime today() {
		return DateTime.today(TimeZone.getDefault());
	}

	/**
	 * Despite the name, this returns the current instant in seconds, not midnight, since it uses
	 * now().
	 */
	public static int todayEpochSeconds() {
		return toEpochSeconds(now());
	}

	public static DateTime now() {
		return DateTime.now(TimeZone.getDefault());
	}
	
	public static String formatDate(int year, int month, int day) {
		// Year stays unpadded while month and day get a leading zero below 10, so month 3 and day
		// 7 become "03" and "07".
		StringBuilder s = new StringBuilder()
				.append(year)
				.append("-")
				.append((month > 9 ? "" : "0")).append(month)
				.append("-")
				.append((day > 9 ? "" : "0")).append(day);
		return s.toString();
	}
	
	public static String formatDate(DateTime date) {
		return formatDate(date.getYear(), date.getMonth(), date.getDay());
	}
	
	public static String formatTime(int hour, int minute) {
		// formatTime(9, 5) gives "09:05".
		StringBuilder s = new StringBuilder()
		.append((hour > 9 ? "" : "0")).append(hour)
		.append(":")
		.append((minute > 9 ? "" : "0")).append(minute);
		return s.toString();
	}
	
	public static String formatDateTime(int year, int month, int day, int hour, int minute) {
		StringBuilder s = new StringBuilder()
				.append(formatDate(year, month, day))
				.append(" ")
				.append(formatTime(hour, minute));
		return s.toString();
	}
	
	public static String formatDateTimeFrom(DateTime d) {
		// A date-only DateTime has null hour and minute, which are shown as 00:00.
		int hour = d.getHour() == null ? 0 : d.getHour().intValue();
		int minute = d.getMinute() == null ? 0 : d.getMinute().intValue();
		return formatDateTime(d.getYear(), d.getMonth(), d.getDay(), hour, minute);
	}

	public static Calendar toCalendar(DateTime date) {
		Calendar calendar = null;
		if (date != null) {
			calendar = Calendar.getInstance();
			// Calendar months start at 0 and DateTime months at 1; only the date fields are set,
			// so the time of day keeps the current clock time from getInstance.
			calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
		}
		return calendar;
	}

	public static int toEpochSeconds(DateTime date) {
		// The cast to int holds seconds only up to Integer.MAX_VALUE.
		return (int) (date.getMilliseconds(TimeZone.getDefault()) / 1000);
	}

	public static DateTime fromEpochSeconds(long epochSeconds) {
		return DateTime.forInstant(epochSeconds * 1000, TimeZone.getDefault());
	}

	public static String formatRelativeTime(int epochSeconds) {
		// The age counts elapsed seconds, not calendar days: 7200 s gives 7200/60/60 = 2 and
		// "2小时前", and 30 hours give "昨天". A future time makes s negative and lands in the first
		// branch.
		int s = todayEpochSeconds() - epochSeconds;
		if (s < 60) {
			return "刚刚";
		} else if (s < 60 * 60) {
			s = (s / 60);
			return s + "分钟前";
		} else if (s < 60 * 60 * 24) {
			s = (s / 60 / 60);
			return s + "小时前";
		} else if (s < 60 * 60 * 24 * 2) {
			return "昨天";
		} else if (s < 60 * 60 * 24 * 3) {
			return "前天";
		} else {
			return formatDateTimeFrom(fromEpochSeconds(epochSeconds));
		}
	}

}
