/*
 * Turns each usage event, login, sign-up or payment request into one info line through KLog, with
 * the values printed as passed.
 */
package com.ixnovio.platform.helper;

import android.content.Context;

import java.util.Map;

/**
 * The platform's own usage events (screens entered, logins, sign-ups, payment requests), written
 * to the platform's log.
 */
public class LYPlatformAnalytics {

	private static final String TAG = "LYPlatformAnalytics";

	public static void onEvent(Context context, String eventId, Map<String, ?> params) {
		// A null params map adds nothing; otherwise the map's own toString prints its entries.
		KLog.i(TAG, "event " + eventId + (params == null ? "" : " " + params));
	}

	public static void onUserLogin(Context context, String userId) {
		KLog.i(TAG, "login " + userId);
	}

	public static void onUserRegister(Context context, String userId) {
		KLog.i(TAG, "register " + userId);
	}

	public static void onPayRequest(Context context, String userId, long time, String itemName,
			int amount, int count, String currency, String payType, String orderId) {
		// amount and currency are printed as given, so the line shows whatever unit the caller
		// uses.
		KLog.i(TAG, "pay request " + orderId + " by " + userId + " at " + time + " through " + payType
				+ ": " + count + " " + itemName + " for " + amount + " " + currency);
	}
}
