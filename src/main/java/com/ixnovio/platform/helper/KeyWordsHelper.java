/*
 * Counts literal, case-insensitive occurrences of a key word with a regex matcher.
 */
package com.ixnovio.platform.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the chat effects' key words in a message.
 */
public class KeyWordsHelper {

	/**
	 * How many times keyWord occurs in text, ignoring case.
	 */
	public static int matcherSearchTitle(String text, String keyWord) {
		// An empty key word would match at every position, hence 0.
		if (text == null || keyWord == null || keyWord.length() == 0) {
			return 0;
		}
		// Quoting makes "." or "*" literal; matches don't overlap, so "aa" in "aaaa" counts 2.
		Matcher matcher = Pattern.compile(Pattern.quote(keyWord), Pattern.CASE_INSENSITIVE).matcher(text);
		int count = 0;
		while (matcher.find()) {
			count++;
		}
		return count;
	}
}
