/*
 * Two-level static gate in front of android.util.Log. DEBUG and ERR are public and non-final, and
 * each call reads its flag afresh, so switching one at run time affects the next message.
 */
package com.ixnovio.channel.helper;

import android.util.Log;

/**
 * Log of the channel (sign-in) code: wraps android.util.Log with per-level switches; each call is
 * dropped unless its level flag is true. By default only errors are written.
 */
public class KCLog {
	public static boolean DEBUG   = false;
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
