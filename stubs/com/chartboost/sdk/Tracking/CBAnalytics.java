/*
 * Stand-in for Chartboost's purchase tracking (CBAnalytics), written from the call in
 * Kick9ChartboostManager.onPay. The real class reports the purchase to Chartboost's servers; this
 * one sends nothing anywhere and only writes the purchase to the local log.
 */
package com.chartboost.sdk.Tracking;

import android.util.Log;

public final class CBAnalytics {

	private CBAnalytics() {
	}

	public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String currency,
			String baseCurrency, String orderId, String amount, String extra) {
		Log.d("CBAnalytics", "purchase " + title + " " + orderId + " " + amount + " " + currency);
	}
}
