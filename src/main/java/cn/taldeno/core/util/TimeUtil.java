package cn.taldeno.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * An order's transaction time, as yyyyMMddHHmmss.
	 */
	public static String getOrderTime(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Null when text is empty or does not match pattern.
	 */
	public static Date parseDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
