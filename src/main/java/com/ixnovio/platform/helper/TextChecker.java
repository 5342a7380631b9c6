/*
 * Static checks for player input and server text; each returns false for null or empty text,
 * except isNull, which returns true.
 */
package com.ixnovio.platform.helper;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks of what the player types and of text the server sends.
 */
public class TextChecker {

	/**
	 * Empty, or the text "null" the server sends for a missing value.
	 */
	public static boolean isNull(String text) {
		// equalsIgnoreCase also takes "NULL" or "Null" as missing.
		return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text);
	}

	public static boolean isEmail(String text) {
		return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/**
	 * Digits, 7 to 15 of them, with an optional leading "+".
	 */
	public static boolean isMobileNumber(String text) {
		// String.matches needs the whole text to fit, so "1234567" passes while "123456" or "12
		// 34567" fail.
		return !TextUtils.isEmpty(text) && text.matches("\\+?\\d{7,15}");
	}

	/**
	 * 6 to 16 characters, none of them white space.
	 */
	public static boolean isPasswordValid(String text) {
		return !TextUtils.isEmpty(text) && text.matches("\\S{6,16}");
	}

	/**
	 * The code sent to a phone or e-mail: 4 to 6 digits.
	 */
	public static boolean isVerifyCodeValid(String text) {
		return !TextUtils.isEmpty(text) && text.matches("\\d{4,6}");
	}

	public static boolean isUrl(String text) {
		return !TextUtils.isEmpty(text) && (URLUtil.isHttpUrl(text) || URLUtil.isHttpsUrl(text));
	}

	/**
	 * A birthday as the profile keeps it: month/day/year, e.g. 04/07/1990.
	 */
	public static boolean isFormatedDate(String text) {
		// The regex comes first because SimpleDateFormat.parse reads a leading date and ignores
		// the rest, so "04/07/1990x" would otherwise pass.
		if (TextUtils.isEmpty(text) || !text.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		// Non-lenient parsing rejects dates that do not exist, such as 02/30/1990 or 13/01/1990,
		// instead of rolling them over.
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
