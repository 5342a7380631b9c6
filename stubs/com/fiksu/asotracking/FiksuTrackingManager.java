/*
 * Stand-in for Fiksu's tracking library (FiksuTrackingManager), written from the calls in
 * Kick9FiksuManager. The real library reports launches, registrations and purchases to Fiksu's
 * servers; this one sends nothing anywhere and only writes each call to the local log.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class FiksuTrackingManager {

	private static final String TAG = "FiksuTrackingManager";

	private FiksuTrackingManager() {
	}

	public static void initialize(Application application) {
		Log.d(TAG, "initialize");
	}

	public static void setClientId(Context context, String clientId) {
		Log.d(TAG, "setClientId " + clientId);
	}

	public static void uploadCustomEvent(Context context) {
		Log.d(TAG, "uploadCustomEvent");
	}

	public static void uploadRegistrationEvent(Context context, String username) {
		Log.d(TAG, "uploadRegistrationEvent " + username);
	}

	public static void uploadPurchaseEvent(Context context, String userId, double price, String currency) {
		Log.d(TAG, "uploadPurchaseEvent " + userId + " " + price + " " + currency);
	}
}
