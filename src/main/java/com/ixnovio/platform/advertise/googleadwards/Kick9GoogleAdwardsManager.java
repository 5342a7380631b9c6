/*
 * Reports registration and payment conversions to AdWords conversion tracking, using ids and
 * secrets looked up by name in the app's string resources. The single instance keeps the Context
 * given to onCreate, and both onRegister and onPay read resources through it, so onCreate must
 * come first. onDestry drops that Context again. A conversion is reported only when the enable
 * string is "1" and both its id and secret resources exist.
 */
package com.ixnovio.platform.advertise.googleadwards;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.HashMap;

public class Kick9GoogleAdwardsManager {
	private static final String TAG = "Kick9GoogleAdwardsManager";
	private static Kick9GoogleAdwardsManager manager;

	private boolean isAdwardsEnable = false;
	private Context context;

	private Kick9GoogleAdwardsManager() {
	}

	public static Kick9GoogleAdwardsManager getInstance() {
		if (manager == null) {
			manager = new Kick9GoogleAdwardsManager();
		}
		return manager;
	}

	public void onCreate(Context context) {
		// The context is stored before the flag check, so it is kept even when tracking turns out
		// to be disabled.
		this.context = context;
		int adwardsId = context.getResources().getIdentifier(
				"k9_google_adwards_enable", "string",
				context.getPackageName());
		if (adwardsId > 0) {
			if (context.getString(adwardsId).equals("1"))
				isAdwardsEnable = true;
		}
	}

	/**
	 * After this, an enabled onRegister or onPay would dereference a null context, so call
	 * onCreate again before sending further events.
	 */
	public void onDestry(Context context) {
		this.context = null;
	}

	public void onRegister(HashMap<String, Object> params) {
		if (!isAdwardsEnable)
			return;

		int adwardsRegisterId = context.getResources().getIdentifier(
				"k9_google_adwards_register_id", "string",
				context.getPackageName());
		int adwardsRegisterSecret = context.getResources().getIdentifier(
				"k9_google_adwards_register_secret", "string",
				context.getPackageName());
		// If either resource is missing, its identifier is 0 and the conversion is dropped with no
		// log. Registrations always report the fixed value "0.00".
		if(adwardsRegisterId>0 && adwardsRegisterSecret>0){
			String registerEventId = context
					.getString(adwardsRegisterId);
			String registerSecret = context
					.getString(adwardsRegisterSecret);
			AdWordsConversionReporter.reportWithConversionId(context.getApplicationContext(),
					registerEventId, registerSecret, "0.00", true);
		}
	}

	public void onPay(HashMap<String, Object> params) {
		if (!isAdwardsEnable)
			return;
		int adwardsPayId = context.getResources().getIdentifier(
				"k9_google_adwards_pay_id", "string", context.getPackageName());
		int adwardsPaySecret = context.getResources().getIdentifier(
				"k9_google_adwards_pay_secret", "string",
				context.getPackageName());
		if(adwardsPayId>0 && adwardsPaySecret>0){
			String paidEventId = context.getString(adwardsPayId);
			String paidSecret = context.getString(adwardsPaySecret);
			// The keys "userid", "amount" and "currency" must be present. amount must parse as a
			// whole number: "499" works, while "4.99" throws NumberFormatException before anything
			// is reported.
			String userId = params.get("userid").toString();
			int amount = Integer.parseInt(params.get("amount").toString());
			String currency = params.get("currency").toString();
			AdWordsConversionReporter.reportWithConversionId(context.getApplicationContext(),
					paidEventId, paidSecret, currency, true);
		}
	}
}
