/*
 * Stand-in for InMobi's SDK entry (InMobi), written from the call in Kick9InMobiManager.onCreate.
 * The real call starts the SDK against InMobi's servers; this one starts nothing and only writes
 * the call to the local log.
 */
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public final class InMobi {

	private InMobi() {
	}

	public static void initialize(Context context, String appId) {
		Log.d("InMobi", "initialize " + appId);
	}
}
