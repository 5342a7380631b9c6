package com.ixnovio.platform.adbanner.helper;

import android.util.Log;

/**
 * Wraps android.util.Log with per-level switches; each call is dropped unless its level flag is
 * true.
 */
public class KNABLog {
	/**
	 * These flags are public and mutable, so they can be changed at runtime; by default only
	 * warnings and errors are written.
	 */
	public static boolean VERBOSE = false; 
	public static boolean DEBUG   = false;
	public static boolean INFO    = false;
	public static boolean WARN    = true;
	public static boolean ERR     = true;

	/**
	 * VERBOSE LEVEL
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		if (VERBOSE) {
			Log.v(tag, msg);
		}		
	}
	/**
	 * VERBOSE LEVEL
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void v(String tag, String msg, Throwable tr) {
		if (VERBOSE) {
			Log.v(tag, msg, tr);
		}		
	}

	/**
	 * DEBUG LEVEL
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
	/**
	 * DEBUG LEVEL
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.d(tag, msg, tr);
		}
	}

	/**
	 * INFO LEVEL
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (INFO) {
			Log.i(tag, msg);
		}
	}
	/**
	 * INFO LEVEL
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void i(String tag, String msg, Throwable tr) {
		if (INFO) {
			Log.i(tag, msg, tr);
		}
	}

	/**
	 * WARN LEVEL
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (WARN) {
			Log.w(tag, msg);
		}
	}
	/**
	 * WARN LEVEL
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if (WARN) {
			Log.w(tag, msg, tr);
		}
	}

	/**
	 * ERR LEVEL
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		// The activity and dialog log through this error level, so those messages show even with
		// the defaults.
		if (ERR) {
			Log.e(tag, msg);
		}
	}
	/**
	 * ERR LEVEL
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (ERR) {
			Log.e(tag, msg, tr);
		}
	}
}
