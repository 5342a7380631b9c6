/*
 * Writes each dashboard event's name, and its parameters when given, as one info line through
 * KLog; null params add nothing.
 */
package com.ixnovio.platform.helper;

import android.content.Context;

import java.util.Map;

/**
 * The dashboard's click and view events, written to the platform's log.
 */
public class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";

	public static void onEvent(Context context, String eventName, Map<String, ?> params) {
		KLog.i(TAG, "event " + eventName + (params == null ? "" : " " + params));
	}
}
