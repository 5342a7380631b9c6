/*
 * Logs registration, login and purchase events to Facebook App Events through one shared instance.
 * onCreate sets the enable flag from the k9_facebook_enable string resource, where only "1" turns
 * it on, and always creates the logger. Until onCreate has run, the flag is false and the logger
 * is null, so the event methods log nothing.
 */
package com.ixnovio.platform.advertise.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ixnovio.advertise.helper.KALog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Kick9FacebookManager {
	private static Kick9FacebookManager manager;
	private boolean isFacebookEnable = false;
	private AppEventsLogger logger;
	private static final String TAG = "Kick9FacebookManager";
	
	public static Kick9FacebookManager getInstance() {
		if (manager == null) {
			manager = new Kick9FacebookManager();
		}
		return manager;
	}

	public void onCreate(Context context) {
		KALog.d(TAG, "onCreate");
		int enableId = context.getResources().getIdentifier("k9_facebook_enable", "string", context.getPackageName());
		if (enableId > 0) {
			if (context.getResources().getString(enableId).equals("1")) {
				isFacebookEnable = true;
			}
		}
		
	    logger = AppEventsLogger.newLogger(context);	
	}

	public void onRegister(HashMap<String, Object> map) {
		KALog.d(TAG, "onRegister in " + isFacebookEnable);
		if (isFacebookEnable) {
			Bundle bundle = new Bundle();
			// Every map entry is copied into the event parameters as a string, and a null value
			// makes toString throw.
			Set<String> keySet = map.keySet();
			Iterator<String> iterator = keySet.iterator(); 
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = map.get(key).toString();
				bundle.putString(key, value);
			}
			if (logger != null) {
				KALog.d(TAG, "onRegister");
				logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
			}
		}
	}

	public void onLogin(HashMap<String, Object> map) {
		KALog.d(TAG, "onLogin in " + isFacebookEnable);
		if (isFacebookEnable) {
			if (logger != null) {
				KALog.d(TAG, "onLogin");
				Bundle bundle = new Bundle();
				// String.valueOf turns a missing userid into the text "null" instead of throwing.
				bundle.putString("userid", String.valueOf(map.get("userid")));
				logger.logEvent("login", bundle);
			}
		}
	}

	public void onPay(HashMap<String, Object> map) {
		KALog.d(TAG, "onPay in " + isFacebookEnable);
		if (isFacebookEnable) {
			// The amount is parsed as a float, widened to double and divided by 100 for the
			// purchase value, so 499 is logged as about 4.99.
			double price = Float.parseFloat(map.get("amount").toString());
			String currency = map.get("currency").toString();
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
			KALog.e("ltp", price/100 + "");
			if (logger != null) {
				KALog.d(TAG, "onPay");
				logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, price/100, parameters);
			}
		}
	}
	
	/**
	 * Unlike the other event methods, this one ignores the enable flag and needs onCreate to have
	 * set the logger.
	 */
	public void trackEvent(String eventName, Bundle parameters) {
		logger.logEvent(eventName, parameters);
	}
}
