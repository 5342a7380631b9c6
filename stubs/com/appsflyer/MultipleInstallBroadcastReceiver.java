/*
 * Stand-in for AppsFlyer's install-referrer receiver (MultipleInstallBroadcastReceiver), the
 * superclass of Kick9AdReceiver, which calls super.onReceive first. The real receiver reports the
 * install referrer to AppsFlyer's servers; this one sends nothing anywhere and only writes the
 * referrer to the local log.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AppsFlyerLib", "install broadcast " + intent.getAction() + " referrer " + intent.getStringExtra("referrer"));
	}
}
