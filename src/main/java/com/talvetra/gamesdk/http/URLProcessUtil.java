/*
 * Adds one query parameter to a URL, or replaces the value of an existing parameter with the same
 * name.
 */
package com.talvetra.gamesdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 调整、增补用过程辅助函数集
 */
public class URLProcessUtil {
	//为API请求增补参数
	public static String appendParameter(String url, String name, String value) {
		// A null name or value, or a value that is blank after trimming, returns the URL
		// unchanged; otherwise the trimmed value is what gets encoded.
		if (
				name == null || value == null ||
				(value = value.trim()).length() == 0
				)
			return url;
		String encodedValue;
		try {
			encodedValue = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException ex) {
			encodedValue = value;
		}
		String startChar;
		// Looks for '?' only after the last '/', so the query marker is found in the final path
		// segment.
		int i = url.indexOf('?', url.lastIndexOf('/') + 1);
		if (i == -1)
			startChar = "?";
		else
			startChar = "&";
		do {
			if (i == -1) {
				return new StringBuilder(url).
						append(startChar).
						append(name).
						append('=').
						append(encodedValue).
						toString();
			}
			// For "/a?x=1&y=2" with name "x" and value "3", i moves to 3, eq is 4, the next '&' is
			// at 6, and the value span 5..6 is replaced, giving "/a?x=3&y=2".
			i++;
			int nextParamIndex;
			int eq = url.indexOf('=', i);
			if ((nextParamIndex = url.indexOf('&', i)) != -1 && eq == -1)
				continue;
			if (eq != -1) {
				if (url.substring(i, eq).equals(name)) {
					if (nextParamIndex == -1)
						nextParamIndex = url.length();
					if (!url.substring(eq + 1, nextParamIndex).equals(encodedValue))
						url = new StringBuilder(url).
								replace(eq + 1, nextParamIndex, encodedValue).
								toString();
					return url;
				}
			}
			i = nextParamIndex;
		} while (true);
	}
}
