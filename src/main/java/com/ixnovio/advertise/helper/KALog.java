/*
 * Static gate in front of android.util.Log for three levels. Each method reads its public,
 * non-final flag on every call, so code that flips DEBUG, WARN or ERR at run time changes how the
 * very next message is handled. Tag and message reach Log unchanged.
 */
package com.ixnovio.advertise.helper;

import android.util.Log;

/**
 * Log of the advertise managers: wraps android.util.Log with per-level switches; each call is
 * dropped unless its level flag is true. By default only warnings and errors are written.
 */
public class KALog {
	public static boolean DEBUG   = false;
	public static boolean WARN    = true;
	public static boolean ERR     = true;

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
	 * ERR LEVEL
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (ERR) {
			Log.e(tag, msg);
		}
	}
}
