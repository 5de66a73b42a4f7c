/*
 * Date and time helpers reached through one lazily created shared instance; each method builds a
 * fresh Calendar or SimpleDateFormat, which uses the device's default time zone. Callers pass and
 * receive 1-based months, while Calendar uses 0-based months, so the methods convert when they set
 * or read the month. Hours come in 12-hour and 24-hour forms: getCurrentHourMinuteSecond sends the
 * current hour through changeTimeTo12, and changeTimeTo24 maps a 12-hour value plus an AM flag
 * back to 0–23. No call order is required.
 */
package com.jaldano.aubade.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	private volatile static DateUtils instance = null;

	private DateUtils() {
	}

	/**
	 * Locks on the class on every call, so two threads never create separate instances.
	 */
	public static DateUtils getInstance() {
		synchronized (DateUtils.class) {
			if (instance == null)
				instance = new DateUtils();
		}
		return instance;
	}

	public String getCurrentTime(String pattern) {
		// A new formatter is built on each call, so no SimpleDateFormat is shared between threads;
		// the English locale keeps month and weekday names in English.
		SimpleDateFormat mDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
		Date curDate = new Date(System.currentTimeMillis());
		return mDateFormat.format(curDate);
	}

	/**
	 * @param 一个时间段（年月）
	 * @return 当前月的天数
	 */
	public int getdays(int year, int month) {
		Calendar ca = Calendar.getInstance();
		// Day 0 rolls back to the last day of the previous month index, which is the last day of
		// the 1-based month: month 3 gives index 3 (April), day 0, which is March 31, so the
		// result is 31. The year field receives year - 1900.
		ca.set(year - 1900, month, 0);
		return ca.get(Calendar.DATE);
	}

	/**
	 * @param 一个时间
	 * @return 当年月的第一天是周几
	 */
	public int getWeek(int year, int month) {
		Calendar ca = Calendar.getInstance();
		// Result follows Calendar.DAY_OF_WEEK: 1 is Sunday through 7 for Saturday.
		ca.set(year, month - 1, 1);
		return ca.get(Calendar.DAY_OF_WEEK);
	}


	public int getCurrentYear() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		return ca.get(Calendar.YEAR);
	}

	public int getCurrentMonth() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		return ca.get(Calendar.MONTH) + 1;
	}

	public int getCurrentDay() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		return ca.get(Calendar.DATE);
	}

	/**
	 * @param date 格式化数据为两位,不足前面补齐一个零
	 */
	public String formatToTen(int date) {
		return date < 10 ? ("0" + date) : ("" + date);
	}

	/**
	 * 取得星期
	 */
	public int getDayOfWeek(int year, int month, int day) {
		Calendar time = Calendar.getInstance();
		time.set(year, month - 1, day);
		// Subtracting one gives 0 for Sunday through 6 for Saturday, unlike getWeek.
		return time.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 获取12小时制
	 */
	public int[] getCurrentHourMinuteSecond() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		// The hour goes through changeTimeTo12, so it is 1–12, with 0 and 12 both giving 12,
		// whereas getCurrentHourFor12 returns Calendar.HOUR, which is 0–11.
		return new int[]{changeTimeTo12(ca.get(Calendar.HOUR_OF_DAY)), ca.get(Calendar.MINUTE), ca.get(Calendar.SECOND)};
	}

	public int getCurrentSecond() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		return ca.get(Calendar.SECOND);
	}

	public int getCurrentMinute() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		return ca.get(Calendar.MINUTE);
	}

	public int getCurrentHourFor12() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		return ca.get(Calendar.HOUR);
	}

	public int getCurrentHourFor24() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		return ca.get(Calendar.HOUR_OF_DAY);
	}

	public boolean isAM() {
		Calendar ca = Calendar.getInstance();
		// Calendar.getInstance already holds the current time, so no setTimeInMillis is needed
		// here.
		return ca.get(Calendar.AM_PM) == Calendar.AM;
	}

	public boolean isPM() {
		Calendar ca = Calendar.getInstance();
		return ca.get(Calendar.AM_PM) == Calendar.PM;
	}

	/**
	 * 获取24小时制
	 */
	public int[] getCurrentHourMinuteSecondFor24() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		return new int[]{ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE), ca.get(Calendar.SECOND)};
	}

	@SuppressLint("SimpleDateFormat")
	public int changeTimeTo12(int time) {
		// Midnight (0) and noon (12) are handled before parsing because Calendar.HOUR would give 0
		// for both.
		if (time == 12) {
			return time;
		} else if (time == 0) {
			return 12;
		}
		Date date = null;
		try {
			// Parses the two-digit hour, then Calendar.HOUR reduces it mod 12: 15 becomes "15" and
			// then 3, and 9 becomes "09" and then 9. On a parse failure the input is returned
			// unchanged.
			date = (Date) new SimpleDateFormat("HH").parseObject(formatToTen(time));
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		return ca.get(Calendar.HOUR);
	}

	@SuppressLint("SimpleDateFormat")
	public int changeTimeTo24(int time, boolean isAM) {
		Date date = null;
		// 12 counts as 0, so 12 AM is 0 (midnight) and 12 PM is 12 (noon).
		time = time % 12;
		if (!isAM) {
			// For example, 3 PM gives 3 % 12 = 3, plus 12 = 15; 12 AM gives 0 and stays 0.
			time = time + 12;
		}
		try {
			date = (Date) new SimpleDateFormat("HH").parseObject(formatToTen(time));
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		// HOUR_OF_DAY reads the parsed hour back in 0–23 form.
		return ca.get(Calendar.HOUR_OF_DAY);
	}
}
