/*
 * Stand-in for InMobi's install-referrer receiver (IMAdTrackerReceiver), to which Kick9AdReceiver
 * hands the INSTALL_REFERRER broadcast. The real receiver reports the install to InMobi's servers;
 * this one sends nothing anywhere and only writes the referrer to the local log.
 */
package com.inmobi.commons.analytics.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IMAdTrackerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("IMAdTrackerReceiver", "install broadcast " + intent.getAction() + " referrer " + intent.getStringExtra("referrer"));
	}
}
