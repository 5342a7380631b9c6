/*
 * Stand-in for Google conversion tracking's install-referrer receiver (InstallReceiver), to which
 * Kick9AdReceiver hands the INSTALL_REFERRER broadcast. The real receiver reports the install to
 * Google's servers; this one sends nothing anywhere and only writes the referrer to the local log.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AdWordsConversion", "install broadcast " + intent.getAction() + " referrer " + intent.getStringExtra("referrer"));
	}
}
