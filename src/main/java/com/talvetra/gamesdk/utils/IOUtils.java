/*
 * Closes a resource and ignores both null and IOException; unchecked exceptions still propagate.
 */
package com.talvetra.gamesdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
