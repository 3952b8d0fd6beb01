/*
 * Declares two native methods, initial with a log path and crash, which bind to the native code
 * once mdkCrashReport is loaded.
 */
package com.talvetra.gamesdk.crash;

public class MomoNativeCrash {
	
	public native void initial(String logpath);
	
	public native void crash();
}
