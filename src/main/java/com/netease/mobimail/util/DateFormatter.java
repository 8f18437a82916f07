package com.netease.mobimail.util;

import android.content.Context;

import com.netease.mobimail.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display. All methods read the default time zone and locale at call time.
 */
public final class DateFormatter {

	/**
	 * 将时间转换为字符串.
	 * 如果是当天，则以 HH:mm 格式显示；如果是昨天，则以“昨天”显示；如果是一周以内，则以周几的形式显示；
	 * 否则，同一年以 MM-dd 格式显示，不同年以 yyyy-MM-dd 格式显示。
	 * 
	 * @param context
	 * @param date
	 *            时间
	 * @return
	 */

	public static String formatRelativeDate(Context context, Date date) {

		// Unlike the other formatters, this has no null check. Calendar.setTime(null) throws, so
		// date must be non-null.
		String res = "";

		// Get the today's date
		Calendar calendarNow = java.util.Calendar.getInstance();
		calendarNow.setTime(new Date());

		int nowYear = calendarNow.get(Calendar.YEAR);
		int nowMonth = calendarNow.get(Calendar.MONTH);

		int nowDay = calendarNow.get(Calendar.DAY_OF_MONTH);

		// Get the desire date
		Calendar calendarDest = java.util.Calendar.getInstance();
		calendarDest.setTime(date);

		int destYear = calendarDest.get(Calendar.YEAR);
		int destMonth = calendarDest.get(Calendar.MONTH);
		int destDay = calendarDest.get(Calendar.DAY_OF_MONTH);
		int destHour = calendarDest.get(Calendar.HOUR_OF_DAY);
		int destMinute = calendarDest.get(Calendar.MINUTE);

		// Dates at least one week old are not displayed as a weekday
		if (isAtLeastOneWeekOld(calendarDest, calendarNow)) {

			// if the same day
			if ((nowYear == destYear) && (nowMonth == destMonth)
					&& (nowDay == destDay)) {

				// Zero padded, so 9:05 becomes "09:05".
				res = String.format("%02d:%02d", destHour, destMinute);

			} else if (nowYear == destYear) {

				// Calendar.MONTH counts from 0, so March (2) on the 15th becomes "03-15".
				res = String.format("%02d-%02d", destMonth + 1, destDay);

			} else {

				res = String.format("%04d-%02d-%02d", destYear, destMonth + 1,
						destDay);

			}

		} else {

			// time is on the same day
			if ((isSameDay(calendarDest, calendarNow))) {

				res = String.format("%02d:%02d", destHour, destMinute);

			} else {

				// time is yesterday
				if (DateFormatter.isYesterday(calendarDest, calendarNow)) {
					// Decided by adding 24 hours, not by stepping back one calendar day.
					res = context.getResources().getString(R.string.yesterday);
				} else {
					// Reached for the remaining dates less than a week old; the name comes from
					// string resources.
					res = weekdayName(context, calendarDest);
				}
			}
		}
		return res;
	}

	/**
	 * Returns "" for null. The Chinese pattern applies only when the default locale equals zh_CN
	 * or zh_TW exactly, so plain zh or zh_HK get "yyyy-MM-dd".
	 */
	public static String formatDate(Date date) {

		String res = "";

		if (date == null) {
			return res;
		}

		String formatString = "";

		// Check if the preferred language is chinese
		Locale defaultLocale = Locale.getDefault();

		if (defaultLocale.equals(Locale.CHINA)
				|| defaultLocale.equals(Locale.TRADITIONAL_CHINESE)) {

			formatString = "yyyy年MM月dd日";

		} else {

			formatString = "yyyy-MM-dd";
		}

		// A new SimpleDateFormat is built on each call because instances are not thread-safe and
		// must not be shared.
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);

		res = sdf.format(date);

		return res;
	}

	/**
	 * Determine if the base date is at least one week (by calendar day) after
	 * the desired date.
	 * 
	 * @param mailDate
	 *            desired date
	 * @param dateNow
	 *            base date
	 * @return
	 */
	private static boolean isAtLeastOneWeekOld(Calendar mailDate, Calendar dateNow) {

		// Starts true. Only the branches where today falls before the calendar day of the date
		// plus seven days clear it.
		boolean rangeTest = true;

		Calendar oneWeekLaterCalendar = Calendar.getInstance();

		// 604800000 ms = 7 × 24 × 3600 × 1000. For a date at 23:00 on the 1st, today on the 8th at
		// 00:10 already counts.
		oneWeekLaterCalendar.setTimeInMillis(mailDate.getTimeInMillis()
				+ 604800000L);

		// Year not after one week later
		if (dateNow.get(Calendar.YEAR) <= oneWeekLaterCalendar
				.get(Calendar.YEAR)) {

			// Same year
			if (dateNow.get(Calendar.YEAR) == oneWeekLaterCalendar
					.get(Calendar.YEAR)) {

				// Month not after one week later
				if (dateNow.get(Calendar.MONTH) <= oneWeekLaterCalendar
						.get(Calendar.MONTH)) {

					// Same month
					if (dateNow.get(Calendar.MONTH) == oneWeekLaterCalendar
							.get(Calendar.MONTH)) {

						// Date before one week later
						if (dateNow.get(Calendar.DATE) < oneWeekLaterCalendar
								.get(Calendar.DATE)) {
							rangeTest = false;
						}

					} else {

						rangeTest = false;

					}

				}

			} else {

				rangeTest = false;
			}
		}

		return rangeTest;
	}

	/**
	 * Determine if the desired date is in today.
	 * 
	 * @param mailDate
	 *            desired date
	 * @param todayDate
	 *            base date
	 * @return if the 'desired date' is today
	 */
	private static boolean isSameDay(Calendar mailDate, Calendar todayDate) {

		// Compares only year, month and day, so the time of day is ignored.
		boolean rangeTest = false;

		if (todayDate.get(Calendar.YEAR) == mailDate.get(Calendar.YEAR)
				&& todayDate.get(Calendar.MONTH) == mailDate
						.get(Calendar.MONTH)
				&& todayDate.get(Calendar.DATE) == mailDate
						.get(Calendar.DATE)) {

			rangeTest = true;
		}

		return rangeTest;
	}

	/**
	 * Determine if the desired date is in yesterday.
	 * 
	 * @param mailDate
	 *            desired date
	 * @param todayDate
	 *            base date
	 * @return if the 'desired date' is yesterday
	 */
	private static boolean isYesterday(Calendar mailDate, Calendar todayDate) {

		boolean rangeTest = false;

		// The desired date plus 24 hours must fall on the base date
		Calendar yesterdayDate = Calendar.getInstance();

		yesterdayDate.setTimeInMillis(mailDate.getTimeInMillis()
				+ 86400000L);

		if (todayDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR)
				&& todayDate.get(Calendar.MONTH) == yesterdayDate
						.get(Calendar.MONTH)
				&& todayDate.get(Calendar.DATE) == yesterdayDate
						.get(Calendar.DATE)) {

			rangeTest = true;
		}

		return rangeTest;

	}

	/**
	 * Get the weekday name.
	 * 
	 * @param context
	 * @param calendarDest
	 *            desired date
	 * @return weekday name
	 */
	private static String weekdayName(Context context,
			Calendar calendarDest) {
		String res = "";

		switch (calendarDest.get(Calendar.DAY_OF_WEEK)) {

		case Calendar.SATURDAY:
			res = context.getResources().getString(R.string.saturday);
			break;
		case Calendar.FRIDAY:
			res = context.getResources().getString(R.string.friday);
			break;
		case Calendar.THURSDAY:
			res = context.getResources().getString(R.string.thursday);
			break;
		case Calendar.WEDNESDAY:
			res = context.getResources().getString(R.string.wensday);
			break;
		case Calendar.TUESDAY:
			res = context.getResources().getString(R.string.tuesday);
			break;
		case Calendar.MONDAY:
			res = context.getResources().getString(R.string.monday);
			break;
		case Calendar.SUNDAY:
			res = context.getResources().getString(R.string.sunday);
			break;

		}

		return res;
	}

	public static String formatDateTime(Date date) {

		String res = "";

		if (date == null) {
			return res;
		}

		String formatString = "";

		// Check if the preferred language is chinese
		Locale defaultLocale = Locale.getDefault();

		if (defaultLocale.equals(Locale.CHINA)
				|| defaultLocale.equals(Locale.TRADITIONAL_CHINESE)) {

			formatString = "yyyy年MM月dd日 HH:mm";

		} else {

			formatString = "yyyy-MM-dd HH:mm";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(formatString);

		res = sdf.format(date);

		return res;
	}

	/**
	 * In the Chinese pattern, four or more E letters give the full weekday name. EEE gives the
	 * short form, such as "Wed". The double spaces are literal.
	 */
	public static String formatDateTimeWeekday(Date date) {

		String res = "";

		if (date == null) {
			return res;
		}

		String formatString = "";

		// Check if the preferred language is chinese
		Locale defaultLocale = Locale.getDefault();

		if (defaultLocale.equals(Locale.CHINA)
				|| defaultLocale.equals(Locale.TRADITIONAL_CHINESE)) {

			formatString = "yyyy年MM月dd日  HH:mm  EEEEEE";

		} else {

			formatString = "yyyy-MM-dd HH:mm EEE";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(formatString);

		res = sdf.format(date);

		return res;
	}

	public static String formatDateTimeSeconds(Date date){
		String res = "";

		if (date == null) {
			return res;
		}

		String formatString = "";

		// Check if the preferred language is chinese
		Locale defaultLocale = Locale.getDefault();

		if (defaultLocale.equals(Locale.CHINA)
				|| defaultLocale.equals(Locale.TRADITIONAL_CHINESE)) {

			formatString = "yyyy年MM月dd日  HH:mm:ss";

		} else {

			formatString = "yyyy-MM-dd HH:mm:ss";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(formatString);

		res = sdf.format(date);

		return res;
	}
	
	/**
	 * A null date means the current time. Fixed-width digits give "yyyyMMdd_HHmmss", so names sort
	 * in time order.
	 */
	public static String formatFileTimestamp(Date date) {
		if (date == null) {
			date = new Date();
		}
		String formatString = "yyyyMMdd_HHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		
		return sdf.format(date);
	}

}
