/*
 * Keeps the quick-login token and name in two files in the app-key folder under the shared Alarms
 * directory. Each value is encrypted with Utils.L1Encrypt and session key 19 before writing, and
 * decrypted on read. Writes and deletes do nothing when external storage is not writable. Readers
 * return null when storage is unavailable or reading throws, an empty string when the file is
 * absent, and the decrypted text otherwise.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.log.Log4Android;

import java.io.File;
import java.io.IOException;

/**
 * 将快速登录的token和name加密存储至外部文件，并从中读取
 */
public class QuickSaveAndGetFromFileUtil {

	private static Log4Android log = new Log4Android("test_momo", "[ --- FileUtils --- ]");

	static File getTokenFile() {
		File alarmFileDir = FileUtils.getAlarmFileDir();

		if (alarmFileDir == null) {
			return null;
		}

		return new File(alarmFileDir, "oooa");
	}

	public static void writeTokenToFile(String token) {
		File file = getTokenFile();
		if (file == null || token == null) {
			return;
		}
		try {
			// The same key 19 must be used when decrypting in getTokenFromFile, or the stored text
			// won't turn back into the token.
			token = Utils.L1Encrypt(token, 19);
			FileUtils.writeStr(file, token);
			log.i("保存token外部");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getTokenFromFile() {
		log.i("从外部获取token");
		File file = getTokenFile();
		if (file == null) {
			log.i("file 为null");
			return null;
		}

		String token = null;
		try {
			log.i("file 不为null");
			token = FileUtils.readStr(file);
			// readStr returns null only for a missing file. Mapping that to "" separates "nothing
			// saved" from the null returned when storage is unavailable.
			if (token == null) {
				token = "";
			} else {
				token = Utils.L1Decrypt(token, 19);
			}
			log.i("外部存储的快速登录token=" + (token == null ? "null" : "***"));
		} catch (IOException e) {
			log.i("外部存储的快速登录token=IOException");
			e.printStackTrace();
		}

		return token;
	}

	public static void deleteTokenQuickFile() {
		File file = getTokenFile();
		if (file != null) {
			log.i("删掉外部存储的token的文件");
			// The delete result is ignored, so a failed delete goes unnoticed.
			file.delete();
		}
	}

	public static void writeNameToFile(String name) {
		File file = getNameFile();
		if (file == null || name == null) {
			return;
		}
		try {
			name = Utils.L1Encrypt(name, 19);
			FileUtils.writeStr(file, name);
			log.i("保存name外部");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static File getNameFile() {
		File alarmFileDir = FileUtils.getAlarmFileDir();

		if (alarmFileDir == null) {

			return null;
		}

		return new File(alarmFileDir, "ooon");
	}

	public static String getNameFromFile() {
		log.i("从外部获取name");
		File file = getNameFile();
		if (file == null) {
			log.i("file 为null");
			return null;
		}

		String name = null;
		try {
			log.i("file 不为null");
			name = FileUtils.readStr(file);
			if (name == null) {
				name = "";
			} else {
				name = Utils.L1Decrypt(name, 19);
			}
			log.i("外部存储的快速登录name=" + name);
		} catch (IOException e) {
			log.i("外部存储的快速登录name=IOException");
			e.printStackTrace();
		}

		return name;
	}

	public static void deleteNameQuickFile() {
		File file = getNameFile();
		if (file != null) {
			log.i("删掉外部存储的name的文件");
			file.delete();
		}
	}
}
