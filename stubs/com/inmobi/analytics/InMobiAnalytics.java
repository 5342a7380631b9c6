/*
 * Stand-in for InMobi's analytics (InMobiAnalytics), written from the calls in Kick9InMobiManager.
 * The real class reports goals and transactions to InMobi's servers; this one sends nothing
 * anywhere and only writes each call to the local log.
 */
package com.inmobi.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class InMobiAnalytics {

	private static final String TAG = "InMobiAnalytics";

	private InMobiAnalytics() {
	}

	public static void reportCustomGoal(String goal) {
		Log.d(TAG, "reportCustomGoal " + goal);
	}

	public static void tagTransactionManually(Intent data, Bundle parameters) {
		Log.d(TAG, "tagTransactionManually " + parameters);
	}
}
