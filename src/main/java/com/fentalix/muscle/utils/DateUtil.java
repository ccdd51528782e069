/*
 * Answers calendar questions about the current moment, and formats, parses and compares times. The
 * is checks and getSpecial each read the clock afresh through Calendar.getInstance, so they use
 * the default time zone and Calendar's zero-based months, where 3 is April. The unixtimeTo
 * formatters read their long as milliseconds since the epoch. circleDateToString, isNew and
 * dateToTimeString parse a string with the Date(String) constructor, and the first two measure the
 * result against System.currentTimeMillis. No state is kept between calls.
 */
package com.fentalix.muscle.utils;

import android.app.Activity;
import android.content.Context;

import com.fentalix.muscle.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static boolean getSpecial() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// && binds tighter than ||, so this reads as December 30 to 31 (month 11) or January 1 to
		// 5 (month 0). For example, January 3 gives true and January 6 gives false.
		if ((month == 11) && (day >= 30) && (day <= 31) || (month == 0) && (day >= 1 && day <= 5))
			return true;
		return false;
	}

	public static boolean isAprilFool() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// Month 3 is April, so this is true only on April 1.
		if ((month == 3) && (day == 1))
			return true;
		return false;
	}

	public static boolean isQingming() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// True from April 4 through April 6 inclusive; April 7 gives false.
		if ((month == 3) && (day >= 4) && (day <= 6))
			return true;
		return false;
	}

	public static boolean isWorldEarthDay() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 3) && (day == 22))
			return true;
		return false;
	}

	public static boolean isGuyu() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 3) && (day == 20))
			return true;
		return false;
	}

	public static boolean isWuyi() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// Month 4 is May, so this covers May 1 to 3.
		if ((month == 4) && (day >= 1) && (day <= 3))
			return true;
		return false;
	}

	public static boolean isWusi() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 4) && (day == 4))
			return true;
		return false;
	}

	public static boolean isLixia() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// May 6 only; the date is fixed, and the year is never checked.
		if ((month == 4) && (day == 6))
			return true;
		return false;
	}

	public static boolean isMotherDay() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 4) && (day == 10))
			return true;
		return false;
	}

	public static boolean isXiaoMan() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 4) && (day == 21))
			return true;
		return false;
	}

	public static boolean isChildDay() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 5) && (day == 1))
			return true;
		return false;
	}

	public static boolean isMangzhong() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 5) && (day == 6))
			return true;
		return false;
	}

	public static boolean isXiazhi() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// June 22 only.
		if ((month == 5) && (day == 22))
			return true;
		return false;
	}

	public static boolean isDuanwu() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// A fixed June 20 each year, because only month and day are compared.
		if ((month == 5) && (day == 20))
			return true;
		return false;
	}

	public static boolean isFatherDay() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// June 21, one day after isDuanwu's match.
		if ((month == 5) && (day == 21))
			return true;
		return false;
	}

	public static boolean isJianDang() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 6) && (day == 1))
			return true;
		return false;
	}

	public static boolean isXiaoshu() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 6) && (day == 7))
			return true;
		return false;
	}

	public static boolean isDashu() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 6) && (day == 23))
			return true;
		return false;
	}

	public static boolean isChushu() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// Month 7 is August, so this is true on August 23.
		if ((month == 7) && (day == 23))
			return true;
		return false;
	}

	public static boolean isLiQiu() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 7) && (day == 8))
			return true;
		return false;
	}

	public static boolean isQiXi() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// August 20, compared as a fixed month and day.
		if ((month == 7) && (day == 20))
			return true;
		return false;
	}

	public static boolean isKangri() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 8) && (day == 3))
			return true;
		return false;
	}

	public static boolean isBaiLu() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// Month 8 is September; this matches September 8.
		if ((month == 8) && (day == 8))
			return true;
		return false;
	}

	public static boolean isTeacherDay() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 8) && (day == 10))
			return true;
		return false;
	}

	public static boolean is918() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 8) && (day == 18))
			return true;
		return false;
	}

	public static boolean isQiufen() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 8) && (day == 23))
			return true;
		return false;
	}

	public static boolean isZhongqiu() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// September 26 and 27.
		if ((month == 8) && (day >= 26) && (day <= 27))
			return true;
		return false;
	}

	public static boolean isGuoqing() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// Month 9 is October; any day from October 1 to 7 counts.
		if ((month == 9) && (day >= 1) && (day <= 7))
			return true;
		return false;
	}

	public static boolean isHanlu() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 9) && (day == 8))
			return true;
		return false;
	}

	public static boolean isChongyang() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 9) && (day == 21))
			return true;
		return false;
	}

	public static boolean isShuangjiang() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 9) && (day == 24))
			return true;
		return false;
	}

	public static boolean isLiDong() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 10) && (day == 8))
			return true;
		return false;
	}

	public static boolean isXiaoxue() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// November 22 (month 10).
		if ((month == 10) && (day == 22))
			return true;
		return false;
	}

	public static boolean isDaxue() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		if ((month == 11) && (day == 7))
			return true;
		return false;
	}

	public static boolean isDongZhi() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// December 22, in the same month as the getSpecial range.
		if ((month == 11) && (day == 22))
			return true;
		return false;
	}

	public static boolean isWanSheng() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// Month 9 with day 31 is October 31.
		if ((month == 9) && (day == 31))
			return true;
		return false;
	}

	public static boolean isPingAn() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// December 24 (month 11).
		if ((month == 11) && (day == 24))
			return true;
		return false;
	}

	public static boolean isGanen() {
		Calendar cd = Calendar.getInstance();
		int month = cd.get(Calendar.MONTH);
		int day = cd.get(Calendar.DAY_OF_MONTH);
		// Month 10 is November, so this matches November 26.
		if ((month == 10) && (day == 26))
			return true;
		return false;
	}

	public static String unixtimeToMonthDay(long unixtime) {
		// DateFormat.format(Object) takes a Number as milliseconds since the epoch, so a seconds
		// value would land within the first weeks after the epoch. The month and day are
		// zero-padded and each is followed by a literal character from the pattern.
		SimpleDateFormat mDateYearFormatter = new SimpleDateFormat("MM月dd日");
		return mDateYearFormatter.format(unixtime);
	}

	public static String unixtimeToMonthDayTime(long unixtime) {
		// Zero-padded month, a slash, then day; month 3 and day 5 format as 03/05 in the default
		// time zone.
		SimpleDateFormat mDateYearFormatter = new SimpleDateFormat("MM/dd");
		return mDateYearFormatter.format(unixtime);
	}
	
	public static String unixtimeToDayTime(long unixtime) {
		// Gives a four-digit year, a dash, the month, a slash, then the day.
		SimpleDateFormat mDateYearFormatter = new SimpleDateFormat("yyyy-MM/dd");
		return mDateYearFormatter.format(unixtime);
	}
	
	public static String unixtimeToPointDayTime(long unixtime) {
		// Year, month and day separated by dots, all from the millisecond value in the default
		// time zone.
		SimpleDateFormat mDateYearFormatter = new SimpleDateFormat("yyyy.MM.dd");
		return mDateYearFormatter.format(unixtime);
	}
	
	public static String unixtimeToPointHourMinute(long unixtime) {
		// HH is the 24-hour clock, so 3 pm shows as 15:00.
		SimpleDateFormat mDateYearFormatter = new SimpleDateFormat("HH:mm");
		return mDateYearFormatter.format(unixtime);
	}

    public static String dateToTimeString(String dateString) {
        // Date(String) parses with the Date.parse rules and throws IllegalArgumentException on
        // text it can't read; nothing here catches it.
        Date date = new Date(dateString);
        long unix = date.getTime();
        SimpleDateFormat mDateYearFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return mDateYearFormatter.format(unix);
    }

	public static String circleDateToString(String dateString,
			Activity context) {
		long unix = 0;
		long distance = 0;
		long now = 0;
		// This parse sits outside the try block, so unreadable text throws to the caller. Only
		// failures inside the try are printed, and they return the empty displayTime.
		Date date = new Date(dateString);
		String displayTime = "";
		try {
			unix = date.getTime();
			now = System.currentTimeMillis();
			// Whole seconds elapsed. A date in the future gives a negative value, which falls into
			// the first branch and shows as just now.
			distance = (now - unix) / 1000;
			if (distance < 60) {
				displayTime = context.getString(R.string.just_now);
			} else if (distance < 60 * 60) {
				int min = (int) (distance / 60);
				// Truncated minutes: 150 seconds gives 2, and the number is joined directly before
				// the resource text.
				displayTime = min + context.getString(R.string.minutes_ago);
			} else if (distance / 3600 < 24) {
				int hour = (int) (distance / 3600);
				displayTime = hour + context.getString(R.string.hours_ago);
			} else {
				// 86400 seconds per day, truncated, so 90000 seconds gives 1.
				int day = (int) (distance / 86400);
				displayTime = day + context.getString(R.string.days_ago);
			}
		} catch (Exception e) {
			System.out.println("String to Date error" + e.getMessage());
		}
		return displayTime;
	}


	public static boolean isNew(String dateString, Activity context) {
		long unix = 0;
		long distance = 0;
		long now = 0;
		// As in circleDateToString, text that Date can't parse throws here rather than returning
		// false.
		Date date = new Date(dateString);
		unix = date.getTime();
		now = System.currentTimeMillis();
		distance = (now - unix) / 1000;
		// The float division makes the limit exactly 86400 seconds: 86399 seconds old is new and
		// 86400 is not. Future dates give a negative distance and count as new.
		return distance / 3600.0f < 24;
	}

	public static String getDayOfWeekWithTime(Context c, long time) {
		String datetime = "";
		Calendar d2 = Calendar.getInstance();
		d2.setTimeInMillis(time);
		// Read in the default time zone, so one instant can map to different weekdays in different
		// zones. Calendar yields SUNDAY through SATURDAY, and each of those has a case below.
		int day_of_week2 = d2.get(Calendar.DAY_OF_WEEK);
		switch (day_of_week2) {
		case Calendar.SUNDAY:
			datetime = c.getString(R.string.sunday_of_week);
			break;
		case Calendar.MONDAY:
			datetime = c.getString(R.string.monday_of_week);
			break;
		case Calendar.TUESDAY:
			datetime = c.getString(R.string.tuesday_of_week);
			break;
		case Calendar.WEDNESDAY:
			datetime = c.getString(R.string.wednesday_of_week);
			break;
		case Calendar.THURSDAY:
			datetime = c.getString(R.string.thursday_of_week);
			break;
		case Calendar.FRIDAY:
			datetime = c.getString(R.string.friday_of_week);
			break;
		case Calendar.SATURDAY:
			datetime = c.getString(R.string.saturday_of_week);
			break;
		default:
			break;
		}

		return datetime;
	}

    public static boolean isAnotherDay(long first, long second) {
        // Both instants are split into year, month and day in the default time zone, so the day
        // boundary is local midnight.
        Calendar dateCal0 = Calendar.getInstance();
        dateCal0.setTimeInMillis(first);
        Calendar dateCal1 = Calendar.getInstance();
        dateCal1.setTimeInMillis(second);
        int last_year = dateCal1.get(Calendar.YEAR);
        int last_month = dateCal1.get(Calendar.MONTH);
        int last_day = dateCal1.get(Calendar.DAY_OF_MONTH);
        int current_year = dateCal0.get(Calendar.YEAR);
        int current_month = dateCal0.get(Calendar.MONTH);
        int current_day = dateCal0.get(Calendar.DAY_OF_MONTH);
        // Year, month and day-of-month are compared. A year or month change always
        // counts. Within the same month, first must have a later day: first on day 10 and second
        // on day 3 gives true, but first on day 3 and second on day 10 gives false.
        boolean is_another_day = (current_year != last_year) || (current_month != last_month) || (current_day > last_day);
        return is_another_day;
    }
}
