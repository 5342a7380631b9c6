/*
 * Forwards session and user events to the Flurry analytics agent through one lazily created
 * instance, but only after onCreate has found the string resource k9_flurry_enable set to "1".
 * Each event method returns at once while that flag is false, so onCreate must run first. onStart
 * opens a Flurry session with the app key read from resources and onStop ends it. The login,
 * register and pay handlers copy values from a parameter map into Flurry event attributes.
 */
package com.ixnovio.platform.advertise.flurry;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.ixnovio.advertise.helper.KALog;

import java.util.HashMap;
import java.util.Map;

public class Kick9FlurryManager {
	public static final String TAG = "Kick9FlurryManager";
	private static Kick9FlurryManager manager;

	private boolean isFlurryEnable = false;

	private Kick9FlurryManager() {
	}

	public static Kick9FlurryManager getInstance() {
		if (manager == null) {
			manager = new Kick9FlurryManager();
		}
		return manager;
	}

	/**
	 * getIdentifier returns 0 when no such resource exists, so the flag stays false unless the
	 * string exists and equals exactly "1"; "true" or " 1" leave it off. Nothing here sets it back
	 * to false once it is true.
	 */
	public void onCreate(Context context) {
		int flurryId = context.getResources().getIdentifier(
				"k9_flurry_enable", "string",
				context.getPackageName());
		if (flurryId > 0) {
			if (context.getString(flurryId).equals("1"))
				isFlurryEnable = true;
		}
	}

	public void onStart(Context context) {
		if (!isFlurryEnable)
			return;
		String appKey = null;
		int flAppKey = context.getResources().getIdentifier(
				"k9_flurry_app_key", "string", context.getPackageName());
		if (flAppKey > 0) {
			appKey = context.getResources().getString(flAppKey);
		}
		// A missing resource leaves appKey null, and an empty string is treated the same way;
		// either case skips the session without logging.
		if (!TextUtils.isEmpty(appKey)) {
			FlurryAgent.onStartSession(context, appKey);
			KALog.w(TAG, "flurry init...");
		}
	}

	public void onStop(Context context) {
		if (!isFlurryEnable)
			return;
		String flAdSpaceId = null;
		int flAppKey = context.getResources().getIdentifier(
				"k9_flurry_app_key", "string", context.getPackageName());
		if (flAppKey > 0) {
			flAdSpaceId = context.getResources().getString(flAppKey);
		}

		// Ends the session even if onStart found no key and never opened one.
		FlurryAgent.onEndSession(context);
	}

	public void onLogin(HashMap<String, Object> params) {
		if (!isFlurryEnable)
			return;
		// The map must hold "userid", or toString throws NullPointerException; any object is
		// accepted and its toString text, such as 42 becoming "42", is sent.
		String uid = params.get("userid").toString();

		FlurryAgent.setUserId(uid);

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);

		FlurryAgent.logEvent("login", map);
	}

	public void onRegister(HashMap<String, Object> params) {
		if (!isFlurryEnable)
			return;
		String uid = params.get("userid").toString();

		FlurryAgent.setUserId(uid);

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);

		FlurryAgent.logEvent("register", map);
	}

	public void onPay(HashMap<String, Object> params) {
		if (!isFlurryEnable)
			return;
		// All four keys must be present. The values pass through as text without checks, so an
		// amount of 4.99 arrives as "4.99".
		String userId = params.get("userid").toString();
		String orderId = params.get("orderid").toString();
		String amount = params.get("amount").toString();
		String currency = params.get("currency").toString();

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", userId);
		map.put("orderId", orderId);
		map.put("amount", amount);
		map.put("currency", currency);

		FlurryAgent.logEvent("pay", map);
	}
}
