/*
 * Adds up file sizes recursively and reports them in bytes or in megabytes.
 */
package com.talvetra.gamesdk.utils;

import java.io.File;

public class FileSizeUtil {

	/**
	 * Size in MB of everything under path; 0 if it does not exist.
	 */
	public static double getCrashFolderSize(String path) {
		// 1048576 is 1024 * 1024, so 3145728 bytes gives 3.0.
		return getFileSize(new File(path)) / 1048576.0D;
	}

	/**
	 * Size in bytes of a file, or of all files under a directory.
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles returns null when the directory cannot be read, and that directory then counts
		// as 0 bytes.
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}
}
