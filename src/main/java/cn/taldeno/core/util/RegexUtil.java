package cn.taldeno.core.util;

import java.util.regex.Pattern;

public class RegexUtil {

	/** Mainland mobile numbers: 11 digits starting 13-19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** Resident ID numbers: 15 digits, or 17 digits and a digit or X. */
	private static final Pattern ID_NUMBER = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

	public static boolean isMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isIDNumber(String idNumber) {
		return idNumber != null && ID_NUMBER.matcher(idNumber).matches();
	}
}
