/*
 * Reversibly scrambles strings for storage. L1Encrypt runs the string's bytes through native
 * encryption and returns them as Base64 text, and L1Decrypt reverses both steps with the same
 * session key. The byte transform lives in native methods, so their native library must be loaded
 * before either call.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.log.Log4Android;

public class Utils {
	private static Log4Android log = new Log4Android("MOMOUtils");

	public static String L1Encrypt(String inData, int sessionKey) {
		log.i("1");
		if (inData == null) {
			return null;
		}
		log.i("2");
		byte[] inDataBytes;

		// getBytes uses the platform default charset, and L1Decrypt rebuilds the string with that
		// same default, so both sides of the round trip depend on it.
		inDataBytes = inData.getBytes();

		log.i("3");
		byte[] encrypt = encrypt(inDataBytes, inDataBytes.length, sessionKey);
		return Base64Coder.encode(encrypt);
	}

	public static String L1Decrypt(String inData, int sessionKey) {
		log.i("11");
		if (inData == null) {
			return null;
		}

		log.i("12");
		// A null decode result is passed back to the caller as null.
		byte[] data = Base64Coder.decode(inData);

		if (data != null) {
			log.i("13");
			byte[] decrypt = decrypt(data, data.length, sessionKey);
			log.i("14");
			return new String(decrypt);
		} else {
			return null;
		}
	}

	private static native byte[] decrypt(byte[] data, int len, int sessionKey);

	private static native byte[] encrypt(byte[] data, int len, int sessionKey);
}
