/*
 * Sends login, registration and purchase events to Fiksu tracking through one shared instance.
 * applicationInit must be called first with the Application context: it stores that context for
 * the event methods, sets the enable flag only when the k9_fiksu_enable string resource is "1",
 * and then initializes Fiksu. Every event method does nothing while the flag is off.
 */
package com.ixnovio.platform.advertise.fiksu;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.ixnovio.advertise.helper.KALog;

import java.util.HashMap;

public class Kick9FiksuManager {
	private static Kick9FiksuManager manager;
	private boolean isFiksuEnable = false;
	private Context context;
	private static final String TAG = "Kick9FiksuManager";

	private Kick9FiksuManager() {
		
	}
	
	public static Kick9FiksuManager getInstance() {
		if (manager == null) {
			manager = new Kick9FiksuManager();
		}
		return manager;
	}

	
	public void applicationInit (Context context) {
		this.context = context;
		int enableId = context.getResources().getIdentifier("k9_fiksu_enable", "string", context.getPackageName());
		if (enableId>0) {
			if (context.getString(enableId).equals("1")) {
				isFiksuEnable = true;
			}
		}
		if (isFiksuEnable) {
			// The cast requires the Application object itself, and an Activity context throws
			// ClassCastException.
			FiksuTrackingManager.initialize((Application)context);
			KALog.w(TAG, "fiksu init...");
		}
	}

	/**
	 * Called after the client has logged in.
	 * @param map login parameters, containing "userid"
	 */
	public void onLogin(HashMap<String, Object> map) {
		if (isFiksuEnable) {
			String userId = map.get("userid").toString();
			FiksuTrackingManager.setClientId(context, userId);
			FiksuTrackingManager.uploadCustomEvent(context);
		}
	}

	public void onRegister(HashMap<String, Object> map) {
		if (isFiksuEnable) {
			String userId = map.get("userid").toString();
			FiksuTrackingManager.setClientId(context, userId);
			// The client id is set either way, but the registration event is sent only when the
			// username is present and non-empty.
			if (map.get("username") != null && !TextUtils.isEmpty(map.get("username").toString())) {
				FiksuTrackingManager.uploadRegistrationEvent(context, map.get("username").toString());
			}
		}
	}

	public void onPay(HashMap<String, Object> map) {
		if (isFiksuEnable) {
			String userId = map.get("userid").toString();
			// The amount is passed as an integer without scaling, so it must be a whole-number
			// string that parseInt accepts.
			int price = Integer.parseInt(map.get("amount").toString());
			String currency = map.get("currency").toString();
			FiksuTrackingManager.uploadPurchaseEvent(context, userId, price, currency);
		}
	}
}
