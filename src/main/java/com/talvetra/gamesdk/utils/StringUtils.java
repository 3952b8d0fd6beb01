/*
 * String helpers for emptiness tests, name filtering, joining arrays, URL checks and MD5 hashing;
 * every helper accepts null without throwing.
 */
package com.talvetra.gamesdk.utils;

import java.security.MessageDigest;
import java.util.Collection;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Also true for a string of blanks only.
	 */
	public static boolean isNullOrEmpty(String str) {
		// trim removes every char up to ' ', so a string of tabs or newlines also counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNullOrEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * True when text contains key, e.g. contains("tip", "tip_notice").
	 */
	public static boolean contains(String key, String text) {
		return key != null && text != null && text.contains(key);
	}

	/**
	 * Keeps only letters and digits (CJK included) of a display name, dropping emoji, symbols and
	 * blanks. A null name gives "".
	 */
	public static String getCommonString(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); ) {
			// Walks by code point so that a surrogate pair stays together; an emoji is therefore
			// tested and dropped as one unit, e.g. "A", an emoji, then "1" gives "A1".
			int cp = str.codePointAt(i);
			if (Character.isLetterOrDigit(cp)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * The per-request "ticket" parameter: the current time in milliseconds.
	 */
	public static String getStricket() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static boolean isURL(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim().toLowerCase();
		return s.startsWith("http://") || s.startsWith("https://");
	}

	public static String join(String[] arr, String separator) {
		// An empty array passes end -1, so the loop never runs and "" comes back.
		return arr == null ? null : join(arr, separator, null, 0, arr.length - 1);
	}

	/**
	 * Joins arr[start..end] (both inclusive). A null element is written as nullText, or as ""
	 * when nullText is null.
	 */
	public static String join(String[] arr, String separator, String nullText, int start, int end) {
		if (arr == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Stops at the array's end even when end is larger; start > end gives "". E.g. {"a", null,
		// "c"} joined with "," gives "a,,c".
		for (int i = start; i <= end && i < arr.length; i++) {
			// The separator goes before every element except the first, so none trails at the end.
			if (i > start) {
				sb.append(separator);
			}
			String s = arr[i] != null ? arr[i] : nullText;
			if (s != null) {
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 forces three hex digits, and dropping the first digit keeps a
				// leading zero: byte 0x0a becomes "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
