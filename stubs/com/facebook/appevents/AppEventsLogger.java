/*
 * Stand-in for the Facebook SDK's AppEventsLogger, written from Kick9AdvertiseManager and
 * Kick9FacebookManager. The real logger sends app events to Facebook; this one sends nothing
 * anywhere and only writes each event to the local log. getApplicationId() is the id FacebookSdk
 * read from the manifest.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public String getApplicationId() {
		return FacebookSdk.getApplicationId();
	}

	public void logEvent(String eventName) {
		Log.d(TAG, "logEvent " + eventName);
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.d(TAG, "logEvent " + eventName + " " + parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.d(TAG, "logEvent " + eventName + " " + valueToSum + " " + parameters);
	}
}
