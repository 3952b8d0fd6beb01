/*
 * Null-safe emptiness test and literal splitting of a string on a separator.
 */
package com.dorviria.util;

import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Splits on the literal separator, e.g. str2Arr("a,b", ",") gives {"a", "b"}.
	 */
	public static String[] str2Arr(String str, String separator) {
		// Pattern.quote makes a separator such as "." or "|" match as plain text rather than as a
		// regex; str must not be null, and split drops trailing empty strings, so "a,b," gives
		// {"a", "b"}.
		return str.split(Pattern.quote(separator));
	}
}
