/*
 * Declares a native method that returns sign bytes for an app id, a user id and a timestamp in
 * seconds.
 */
package com.talvetra.gamesdk.trade;

/**
 * Served by libtradelib, which MDKMomo loads. The package, class name and signature are the JNI
 * name and must not change.
 */
class NativeUtils {

	/**
	 * Calling this before the library is loaded throws UnsatisfiedLinkError.
	 */
	static native byte[] nativegetSign(String appid, String userId, long tsSeconds);
}
