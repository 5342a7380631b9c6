/*
 * Stand-in for Tapjoy's connect call (TapjoyConnect), written from the call in
 * Kick9TapjoyManager.onCreate. The real call connects to Tapjoy's servers; this one connects to
 * nothing and only writes the call to the local log.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public final class TapjoyConnect {

	private TapjoyConnect() {
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		Log.d("TapjoyConnect", "requestTapjoyConnect " + appId);
	}
}
