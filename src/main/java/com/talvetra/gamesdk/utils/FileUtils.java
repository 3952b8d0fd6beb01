/*
 * Static helpers for the SDK's file handling: copying, reading and writing a whole file as a
 * string, recursive deletion, size and listing queries, and locating per-app folders on shared
 * external storage. Every folder getter first calls isExternalAvaliable and returns null when
 * storage is not writable. Otherwise it creates the folder with mkdirs before returning it.
 * getAlarmFileDir builds a folder keyed by the app key from MDKAuthentication, and the quick-login
 * storage helper keeps its files there. getFileSort and getFiles are instance methods, so they
 * need a FileUtils object, while everything else is static.
 */
package com.talvetra.gamesdk.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.log.Log4Android;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * 文件工具类
 */
public class FileUtils {

	private static Log4Android log = new Log4Android("test_momo", "[ --- FileUtils --- ]");

	/**
	 * Copies through 2048-byte buffered streams. On any IOException the partly written destination
	 * is deleted before the exception is rethrown, so a failed copy does not leave a half-written
	 * file for callers.
	 */
	protected static void copyFile(File oldFile, File newFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;

		try {
			is = new BufferedInputStream(new FileInputStream(oldFile), 2048);
			os = new BufferedOutputStream(new FileOutputStream(newFile), 2048);

			int len = 2048;
			byte[] buffer = new byte[len];
			while (true) {
				// read returns -1 only at end of stream; any other count, including a short read,
				// is written out as is.
				len = is.read(buffer);
				if (len == -1) {
					break;
				}
				os.write(buffer, 0, len);
			}

			os.flush();
		} catch (IOException e) {
			if (newFile.exists()) {
				newFile.delete();
			}

			throw e;
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}
	}

	/**
	 * Returns null when the file does not exist. Otherwise the buffer is sized from available()
	 * and filled by one read, then decoded as UTF-8.
	 */
	public static String readStr(File file) throws IOException {
		String s = null;
		InputStream is = null;
		try {
			if (!file.exists()) {
				return null;
			}
			is = new FileInputStream(file);
			int size = is.available();
			// Read the entire file into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);

			// Convert the buffer into a string.
			s = EncodingUtils.getString(buffer, "UTF-8");
			// The full decoded content goes to the log.
			log.i("Read Str from File, Data = " + s);
		} finally {
			log.i("关闭输入流");
			IOUtils.closeQuietly(is);
		}
		return s;
	}

	/**
	 * FileOutputStream replaces any existing contents, and getBytes encodes with the platform
	 * default charset.
	 */
	public static void writeStr(File file, String s) throws IOException {
		OutputStream os = null;
		try {
			log.i("Write Str to File, Data = " + s);
			os = new FileOutputStream(file);
			os.write(s.getBytes());
			os.flush();
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	/**
	 * 获取外部目录
	 */
	protected static File getExternalFileDir() {
		if (!isExternalAvaliable()) {
			return null;
		}

		// Builds <DCIM>/immomosdk/<appKey>. The endsWith check avoids a doubled separator when the
		// platform path already ends in a slash.
		File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String path = destDir.getAbsolutePath();

		String writePath;
		if (path.endsWith("/")) {
			writePath = path + "immomosdk" + "/" + MDKAuthentication.defaultAuthentication().getAppKey();
		} else {
			writePath = path + "/" + "immomosdk" + "/" + MDKAuthentication.defaultAuthentication().getAppKey();
		}

		File dir = new File(writePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return new File(writePath);
	}

	/**
	 * Either argument may be null or missing; each file is deleted independently of the other.
	 */
	public static void deleteFile(File imageFile, File newPicFile) {
		if (imageFile != null && imageFile.exists()) {
			imageFile.delete();
		}
		if (newPicFile != null && newPicFile.exists()) {
			newPicFile.delete();
			log.d("删除裁剪后的图片");
		}
	}

	public static final File getCrashLogHome() {
		if (!isExternalAvaliable()) {
			return null;
		} else {
			File sdkFileDir = new File(SdkStorageDirs.sdkHomeDir + "/log");

			if (!sdkFileDir.exists())
				sdkFileDir.mkdirs();

			return sdkFileDir;
		}
	}

	public static final File getCaCheDir() {
		if (!isExternalAvaliable()) {
			return null;
		} else {
			File sdkFileDir = new File(SdkStorageDirs.sdkHomeDir + "/" + "cache");

			if (!sdkFileDir.exists())
				sdkFileDir.mkdirs();

			return sdkFileDir;
		}
	}

	/**
	 * 闹钟
	 */
	static final File getAlarmFileDir() {
		if (!isExternalAvaliable()) {
			return null;
		}

		// Builds <Alarms>/<appKey> with no fixed subfolder, using the same separator handling as
		// getExternalFileDir.
		File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
		String path = destDir.getAbsolutePath();

		String writePath;
		if (path.endsWith("/")) {
			writePath = path + MDKAuthentication.defaultAuthentication().getAppKey();
		} else {
			writePath = path + "/" + MDKAuthentication.defaultAuthentication().getAppKey();
		}

		File dir = new File(writePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return new File(writePath);
	}

	public static boolean isExternalAvaliable() {
		String state = Environment.getExternalStorageState();

		boolean externalAvaliable = false;
		boolean externalWritable = false;

		// Only MEDIA_MOUNTED yields true. The read-only state leaves externalWritable false, so it
		// returns false like every other state.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			externalAvaliable = true;
			externalWritable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
			externalAvaliable = true;
			externalWritable = false;
		}

		return externalAvaliable && externalWritable;
	}

	/**
	 * Returns true for an empty path or one that does not exist, and the delete result for a plain
	 * file. For a directory it deletes child files, recurses into subfolders, then deletes the
	 * directory itself, so the result reflects only that last delete. Any other kind of entry
	 * gives false.
	 */
	public static boolean deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				if (file.isFile()) {
					return file.delete();
				} else if (file.isDirectory()) {
					for (File f : file.listFiles()) {
						if (f.isFile()) {
							f.delete();
						} else if (f.isDirectory()) {
							deleteFile(f.getAbsolutePath());
						}
					}
					return file.delete();
				}
				return false;
			}
		}
		return true;
	}

	public static double getFileSize(File file) {
		// "#.00" with US symbols always uses a dot separator, so Double.valueOf can parse the
		// text. For example, 1,572,864 bytes / 1,048,576 = 1.5, formatted "1.50", returns 1.5. A
		// size under 1 MB formats as ".50", which still parses to 0.5. Any failure returns 0.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		double fileSizeMB = 0;
		try {
			fileSizeMB = Double.valueOf(df.format(FileSizeUtil.getFileSize(file) / 1048576.0D));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSizeMB;
	}

	/**
	 * 判断目录中的第一个条目是否为文件
	 */
	public static boolean isThereFile(String path) {
		// Only the first entry returned by listFiles is examined. A path that is not a directory,
		// or an empty directory, gives false.
		boolean isFile = false;
		File dir = new File(path);
		if (dir.isDirectory()) {
			File[] fileList = dir.listFiles();
			if (fileList.length != 0) {
				File first = fileList[0];
				if (first.isFile()) {
					isFile = true;
				} else {
					isFile = false;
				}
			}
		}

		return isFile;
	}

	/**
	 * 获取指定路径下的所有文件路径并添加到集合中
	 */
	public static List<String> getFilesPath(String path) {
		File[] files = new File(path).listFiles();
		List<String> paths = new ArrayList<String>();
		// 按修改时间升序排序
		for (int i = 0; i < files.length; i++) {
			for (int j = i + 1; j < files.length; j++) {
				if (files[j].lastModified() < files[i].lastModified()) {
					File temp = files[i];
					files[i] = files[j];
					files[j] = temp;
				}
			}
			paths.add(files[i].getPath());
		}
		return paths;
	}

	/**
	 * 获取指定路径下文件按时间排序的集合
	 */
	public List<File> getFileSort(String path) {

		// Collects files from every depth below path before sorting.
		List<File> list = getFiles(path, new ArrayList<File>());

		if (list != null && list.size() > 0) {

			Collections.sort(list, new Comparator<File>() {
				@Override
				public int compare(File file, File newFile) {
					return compareByModifiedTime(file, newFile);
				}

				// Returns 1 when the first file is older, so newer files come first: times
				// 10,30,20 sort to 30,20,10.
				public int compareByModifiedTime(File file, File newFile) {
					if (file.lastModified() < newFile.lastModified()) {
						return 1;
					} else if (file.lastModified() == newFile.lastModified()) {
						return 0;
					} else {
						return -1;
					}
				}
			});
		}

		return list;
	}

	/**
	 * 获取目录下的所有文件
	 */
	public List<File> getFiles(String realpath, List<File> files) {

		// Adds every non-directory entry at any depth to the caller's list and returns that same
		// list. A path that is not a directory adds nothing.
		File realFile = new File(realpath);
		if (realFile.isDirectory()) {
			File[] subfiles = realFile.listFiles();
			for (File file : subfiles) {
				if (file.isDirectory()) {
					getFiles(file.getAbsolutePath(), files);
				} else {
					files.add(file);
				}
			}
			return files;
		} else {
			return files;
		}
	}

}
