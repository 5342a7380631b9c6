/*
 * Drives the Chartboost SDK from an Activity's lifecycle and reports purchases to its analytics.
 * onCreate reads the k9_chartboost_enable string resource, and only the value "1" sets the flag
 * that every other method checks. When the flag is on, onCreate also looks up the app id and
 * signature resources and starts the SDK only if both are non-empty. Every lifecycle method casts
 * its Context to Activity, so callers must pass the Activity itself.
 */
package com.ixnovio.platform.advertise.chartboost;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.ixnovio.advertise.helper.KALog;

import java.util.HashMap;

public class Kick9ChartboostManager {
	private static Kick9ChartboostManager manager;
	private boolean isChartboostEnable = false;
	private Chartboost cb;
	public static final String TAG = "Kick9ChartboostManager";
	
	private Kick9ChartboostManager() {
	}
	
	public static Kick9ChartboostManager getInstance() {
		if (manager==null) {
			manager = new Kick9ChartboostManager();
		}
		return manager;
	}
	
	public void onCreate (Context context) {
		// getIdentifier returns 0 when the resource does not exist, so a missing resource leaves
		// Chartboost disabled.
		int enableId = context.getResources().getIdentifier("k9_chartboost_enable", "string", context.getPackageName());
		if (enableId>0) {
			if (context.getString(enableId).equals("1")) {
				isChartboostEnable = true;
			}
		}
		
		if (isChartboostEnable) {
		    //Initialize the Chartboost Library - Make sure to call these two methods within the context of your main Activity,
		    	//app id and signature are read from the string resources
		    String chartAi = null;
			// A lookup result of 0 leaves chartAi null, which the isEmpty check below treats the
			// same as an empty string.
			int chartAiId = context.getResources().getIdentifier("k9_chartboost_app_id", "string", context.getPackageName());
			if (chartAiId>0) {
				chartAi = context.getResources().getString(chartAiId);
			}
			
			String chartAs = null;
			int chartAsId = context.getResources().getIdentifier("k9_chartboost_app_signature", "string", context.getPackageName());
			if (chartAsId>0) {
				chartAs = context.getResources().getString(chartAsId);
			}
			
			if (!TextUtils.isEmpty(chartAi) && !TextUtils.isEmpty(chartAs)) {
				// startWithAppId runs before onCreate, and the cast throws ClassCastException if
				// context is not an Activity.
				Chartboost.startWithAppId((Activity)context, chartAi, chartAs);
				Chartboost.onCreate((Activity)context);
				KALog.w(TAG, "chartboost init...");
			}
		}
	}

	/**
	 * Each lifecycle forwarder below does nothing unless onCreate set the enable flag.
	 */
	public void onStart(Context context) {
		if (isChartboostEnable) {
			Chartboost.onStart((Activity)context);
			KALog.w(TAG, "chartboost... onstart");
		}
	}

	public void onStop(Context context) {
		if (isChartboostEnable) {
			KALog.w(TAG, "chartboost... onstop");
			Chartboost.onStop((Activity)context);
		}
	}

	public void onDestroy(Context context) {
		if (isChartboostEnable) {
			KALog.w(TAG, "chartboost... ondestroy");
		Chartboost.onDestroy((Activity)context);
		}
	}
	
	   public void onPause(Context context) {
		   if (isChartboostEnable) {
			   KALog.w(TAG, "chartboost... onpause");
		      Chartboost.onPause((Activity) context);
		   }
	    }
	   
	    public void onResume(Context context) {
	    	if (isChartboostEnable) {
	    		KALog.w(TAG, "chartboost... onsume");
	    		 Chartboost.onResume((Activity) context);
	    	}
	    }
	
	public void onLogin(HashMap<String, Object> map) {
		if (!isChartboostEnable) {
			return;
		}
	}

	public void onRegister(HashMap<String, Object> map) {
		if (!isChartboostEnable) {
			return;
		}
	}

	public void onPay(HashMap<String, Object> map) {
		if (isChartboostEnable) {
			String orderID = map.get("userid").toString();
			// The amount must be an integer string here, because a value such as "19.99" makes
			// parseInt throw NumberFormatException; it is passed on unscaled.
			int price = Integer.parseInt(map.get("amount").toString());
			String currency = map.get("currency").toString();
			CBAnalytics.trackInAppGooglePlayPurchaseEvent("xxx-title", "", currency, "USD", orderID , price + "", "");
		}
	}
}
