/*
 * Each method forwards a tag and message to the matching android.util.Log level, but only while
 * DEBUG is true at the moment of the call.
 */
package com.ixnovio.platform.helper;

import android.util.Log;

import us.ixnovio.k3000000024.c3101000001.BuildConfig;

/**
 * The platform's log: wraps android.util.Log and writes only while DEBUG is on. DEBUG follows the
 * app's BuildConfig.DEBUG and is public, so it can be switched at run time.
 */
public class KLog {

	public static boolean DEBUG = BuildConfig.DEBUG;

	public static void v(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into the text "null" instead of handing null to
			// Log.
			Log.v(tag, String.valueOf(msg));
		}
	}


	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * Log prints the throwable's stack trace after the message.
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}


	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}


	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

}
