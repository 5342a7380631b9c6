/*
 * Initialises InMobi with the app id read from string resources and starts loading a native ad
 * under the same id. It also forwards register, login and pay calls to a broadcast receiver or to
 * InMobi analytics. None of these methods checks an enable flag. The single instance keeps the
 * Context passed to onCreate.
 */
package com.ixnovio.platform.advertise.inmobi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.ixnovio.advertise.helper.KALog;
import com.ixnovio.platform.advertise.Kick9AdReceiver;

public class Kick9InMobiManager {
	private static Kick9InMobiManager manager;
	private String TAG = "Kick9InMobiManager";
	private Context context;

	private IMNative nativeAd;

	public static Kick9InMobiManager getInstance() {
		if (manager == null) {
			manager = new Kick9InMobiManager();
		}
		return manager;
	}

	public void onCreate(Context context) {
		KALog.d(TAG, "onCreate");
		this.context = context;
		int inMobi_id = context.getResources().getIdentifier(
				"k9_inmobi_app_id", "string", context.getPackageName());
		// The resource must exist: a missing k9_inmobi_app_id gives identifier 0, and getString
		// then throws Resources.NotFoundException.
		String inMobi_string = context.getResources().getString(inMobi_id);
		InMobi.initialize(context, inMobi_string);
		nativeAd = new IMNative(inMobi_string, nativeListener);
		nativeAd.loadAd();
	}

	public void onRegister(Context context, Intent intent) {
		// Each call builds a fresh receiver and runs its onReceive directly, on the caller's
		// thread.
		Kick9AdReceiver receiver = new Kick9AdReceiver();
		receiver.onReceive(context, intent);
	}

	public void onLogin(String event) {
		InMobiAnalytics.reportCustomGoal(event);
	}

	public void onPay(Intent data, Bundle parameters) {
		InMobiAnalytics.tagTransactionManually(data, parameters);
	}

	/**
	 * The field initialiser runs when the instance is built, so the listener already exists when
	 * onCreate passes it to the native ad.
	 */
	IMNativeListener nativeListener = new IMNativeListener() {
		@Override
		public void onNativeRequestSucceeded(IMNative nativeAd) {
			if (nativeAd != null) {
				nativeAd.getContent();
			}
		}

		@Override
		public void onNativeRequestFailed(IMErrorCode errorCode) {
			Log.e("TAG", "native ad failed");
		}
	};
}
