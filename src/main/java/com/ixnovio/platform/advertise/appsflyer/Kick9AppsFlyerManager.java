/*
 * Forwards login, registration and purchase events to AppsFlyer through one shared instance built
 * by getInstance. onCreate sets the developer key, sends the install tracking call and stores the
 * Context that later event methods use, so it must precede onLogin, onRegister and onPay. Each
 * event method is gated by isAppsFlyerEnable, which starts true and is never changed in this
 * class.
 */
package com.ixnovio.platform.advertise.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.ixnovio.advertise.helper.KALog;

import java.util.HashMap;

public class Kick9AppsFlyerManager {
	public static final String TAG = "Kick9AppsFlyerManager";
	private static final String REGISTATION_EVENT = "registration";
	private static final String LOGIN_EVENT = "login";
	private static final String PAY_EVENT = "purchase";
	private Context context;
	private boolean isAppsFlyerEnable = true;
	
	private static Kick9AppsFlyerManager manager;

	private Kick9AppsFlyerManager() {
		
	}

	public static Kick9AppsFlyerManager getInstance() {
		if (manager == null) {
			manager = new Kick9AppsFlyerManager();
		}
		return manager;
	}
	public void initialize(Context context) {}
	public void onCreate(Context context) {
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.sendTracking(context);
		AppsFlyerLib.setUseHTTPFalback(true);
		KALog.d(TAG, "AppsFlyer init");
		this.context = context;
	}

	public void onLogin(HashMap<String, Object> map) {
		if (isAppsFlyerEnable) {
			String userid = map.get("userid").toString();
			// Setting the user id from the "userid" entry before sending the login event ties that
			// event to the user.
			AppsFlyerLib.setAppUserId(userid);
			AppsFlyerLib.sendTrackingWithEvent(context, LOGIN_EVENT, "");
		}
	}

	public void onRegister(HashMap<String, Object> map) {
		if (isAppsFlyerEnable) {
			AppsFlyerLib.sendTrackingWithEvent(context, REGISTATION_EVENT, "");
		}
	}

	public void onPay(HashMap<String, Object> map) {
		if (isAppsFlyerEnable) {
			// The amount is divided by 100, so 250 is sent as "2.5", and the currency is set
			// before the purchase event that uses it.
			float amount = Float.parseFloat(map.get("amount").toString());
			String currency = map.get("currency").toString();
			KALog.e("ltp", amount/100 + "");
			AppsFlyerLib.setCurrencyCode(currency);
			AppsFlyerLib.sendTrackingWithEvent(context, PAY_EVENT, amount/100 + "");
		}
	}
}
