/*
 * Stand-in for AppsFlyer's tracking library (AppsFlyerLib), written from the calls in
 * Kick9AppsFlyerManager and Kick9AdvertiseManager. The real library sends installs and in-app
 * events to AppsFlyer's servers; this one sends nothing anywhere and only writes each call to the
 * local log.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";

	private AppsFlyerLib() {
	}

	public static void setAppsFlyerKey(String key) {
		Log.d(TAG, "setAppsFlyerKey " + key);
	}

	public static void sendTracking(Context context) {
		Log.d(TAG, "sendTracking");
	}

	public static void setUseHTTPFalback(boolean useHttpFallback) {
		Log.d(TAG, "setUseHTTPFalback " + useHttpFallback);
	}

	public static void setAppUserId(String userId) {
		Log.d(TAG, "setAppUserId " + userId);
	}

	public static void setCurrencyCode(String currencyCode) {
		Log.d(TAG, "setCurrencyCode " + currencyCode);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.d(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue);
	}
}
