/*
 * Stand-in for the Chartboost SDK's entry class (Chartboost), written from the calls in
 * Kick9ChartboostManager: start with an app id and signature, then follow the activity's
 * lifecycle. The real SDK fetches and shows ads; this one loads and shows nothing and only writes
 * each call to the local log.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public final class Chartboost {

	private static final String TAG = "Chartboost";

	private Chartboost() {
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.d(TAG, "startWithAppId " + appId);
	}

	public static void onCreate(Activity activity) {
		Log.d(TAG, "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
	}
}
