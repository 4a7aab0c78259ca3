/*
 * Regex checks for character classes and for ID card and phone formats, plus formatting of
 * milliseconds as a clock.
 */
package com.soldadex.utils;

import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 是否包含特殊字符（字母、数字、下划线、汉字以外的字符）
	 */
	public static boolean getTszfResult(String str) {
		return Pattern.compile("[^0-9a-zA-Z_\u4e00-\u9fa5]").matcher(str).find();
	}

	/**
	 * 是否包含汉字
	 */
	public static boolean isChinese(String str) {
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/**
	 * 是否全是汉字
	 */
	public static boolean isAllChinese(String str) {
		// matches requires the whole string to fit, so an empty string gives false. find in the
		// two methods above needs only one match.
		return str.matches("[\u4e00-\u9fa5]+");
	}

	/**
	 * 18位身份证号码，最后一位可为X
	 */
	public static boolean isCard(String str) {
		return str.matches("\\d{17}[0-9Xx]");
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isPhone(String str) {
		return str.matches("1[3-9]\\d{9}");
	}

	/**
	 * 毫秒转为播放时间 mm:ss，超过一小时为 HH:mm:ss
	 */
	public static String generateTime(long time) {
		long seconds = time / 1000;
		if (seconds >= 3600) {
			return generateCTime(time);
		}
		// Example: 125000 ms is 125 seconds, shown as "02:05". 3725000 ms reaches 3600 seconds and
		// becomes "01:02:05".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 毫秒转为 HH:mm:ss
	 */
	public static String generateCTime(long time) {
		long seconds = time / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600,
				seconds / 60 % 60, seconds % 60);
	}
}
