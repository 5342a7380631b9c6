/*
 * Stand-in for Google's AdWords conversion tracking (AdWordsConversionReporter), written from the
 * calls in Kick9GoogleAdwardsManager and Kick9AdwordsManager. The real reporter sends the
 * conversion to Google's servers; this one sends nothing anywhere and only writes the conversion
 * to the local log.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public final class AdWordsConversionReporter {

	private AdWordsConversionReporter() {
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		Log.d("AdWordsConversion", "conversion " + conversionId + " " + label + " " + value + " " + isRepeatable);
	}
}
