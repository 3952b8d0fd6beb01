/*
 * Wraps android.util.Log so every message goes out under one fixed tag, optionally behind a
 * prefix. Throwables are expanded to full stack traces. The long names info, debug, error and log
 * only forward to i, d, e and i.
 */
package com.talvetra.gamesdk.log;

import android.util.Log;

/**
 * Tagged logger over android.util.Log. The tag is the owner's simple class name, the given
 * string, or "MDK". iDebug writes only when the game turned on debugging (IS_CP_DEBUG).
 */
public class Log4Android {

	/**
	 * Global switch shared by every instance. Only iDebug reads it.
	 */
	public static boolean IS_CP_DEBUG = false;

	private final String tag;
	private final String prefix;

	public Log4Android() {
		this("MDK", null);
	}

	public Log4Android(Object owner) {
		this(owner == null ? "MDK" : owner.getClass().getSimpleName(), null);
	}

	public Log4Android(String tag) {
		this(tag, null);
	}

	public Log4Android(String tag, String prefix) {
		// A null or empty tag falls back to "MDK". A null prefix means no prefix.
		this.tag = tag == null || tag.length() == 0 ? "MDK" : tag;
		this.prefix = prefix;
	}

	public void i(Object msg) {
		Log.i(tag, format(msg));
	}

	public void d(Object msg) {
		Log.d(tag, format(msg));
	}

	public void w(Object msg) {
		Log.w(tag, format(msg));
	}

	public void e(Object msg) {
		Log.e(tag, format(msg));
	}

	public void e(String msg, Throwable tr) {
		// The prefix applies only to msg. Log itself appends the trace of tr.
		Log.e(tag, format(msg), tr);
	}

	public void iDebug(String msg) {
		if (IS_CP_DEBUG) {
			Log.i(tag, format(msg));
		}
	}

	public void info(Object msg) {
		i(msg);
	}

	public void debug(Object msg) {
		d(msg);
	}

	public void error(Exception e) {
		e(e);
	}

	public void log(String msg) {
		i(msg);
	}

	private String format(Object msg) {
		// With prefix "pay", msg 5 gives "pay 5". A null msg logs "null".
		String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
		return prefix == null ? text : prefix + " " + text;
	}
}
