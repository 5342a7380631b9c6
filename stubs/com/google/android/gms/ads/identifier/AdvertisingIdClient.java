/*
 * Stand-in for Google Play services' advertising id lookup (AdvertisingIdClient and its Info),
 * written from the calls in AdBannerModel.getAdvertiseId and Kick9AdReceiver.onReceive. The real
 * lookup asks the Play services app on the device for the user's resettable advertising id and
 * refuses to run on the main thread. This one refuses the main thread the same way
 * (IllegalStateException, which both callers catch) and otherwise hands back this device's id: a
 * random UUID made on the first lookup and kept in the app's own preferences, with ad tracking not
 * limited. It contacts nothing.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	private static final String PREFS = "com.google.android.gms.ads.identifier";
	private static final String KEY_ID = "advertising_id";

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		synchronized (AdvertisingIdClient.class) {
			// Google's id is shared by every app on the device, but this one is kept in this app's
			// own preferences and is lost when the app's data is cleared.
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String id = prefs.getString(KEY_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_ID, id).commit();
			}
			return new Info(id, false);
		}
	}

	public static final class Info {

		private final String id;
		private final boolean limitAdTrackingEnabled;

		Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
