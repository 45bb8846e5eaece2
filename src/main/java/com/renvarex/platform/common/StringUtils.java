/*
 * Small helpers for parsing and formatting: a blank check, a mobile-number check, lenient int
 * conversion and a relative-time formatter.
 */
package com.renvarex.platform.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * Matches eleven digits that start with 1 followed by a digit from 3 to 9. 13812345678
	 * matches; 12812345678 and +8613812345678 do not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	/**
	 * null、空串或只含空白字符时为空
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static int toInt(String str, int defValue) {
		try {
			// A null str throws NullPointerException inside the try, so it also returns defValue.
			// So do text such as "12a" and values beyond the int range, such as "3000000000".
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * 对象转整数，转换失败时返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * 以友好的方式显示时间，如“3分钟前”；超过10天显示日期
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = dateFormater.get().parse(sdate);
		} catch (ParseException | NullPointerException e) {
			return "Unknown";
		}
		// Example: 90 minutes ago gives minutes 90, hours 1 and days 0, so the result is 1小时前. A
		// future time gives a negative difference and falls through to 1分钟前.
		long diff = System.currentTimeMillis() - time.getTime();
		long minutes = diff / 60000;
		long hours = minutes / 60;
		long days = hours / 24;
		// Eleven days or more shows the date; exactly 10 days still shows 10天前.
		if (days > 10)
			return new SimpleDateFormat("yyyy-MM-dd").format(time);
		if (days >= 1)
			return days + "天前";
		if (hours >= 1)
			return hours + "小时前";
		return Math.max(minutes, 1) + "分钟前";
	}
}
