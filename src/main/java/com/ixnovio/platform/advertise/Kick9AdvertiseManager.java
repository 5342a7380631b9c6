/*
 * Acts as a single entry point for several ad and attribution trackers. The host app forwards its
 * application and activity lifecycle calls, install-referrer broadcasts and game events here, and
 * each call is passed on to the matching tracker singletons. The context and the event logger are
 * stored by applicationInit and onCreate, and the tracking methods read them, so onCreate must run
 * before trackEvent. Login, register and pay each fan out to a different set of trackers.
 */
package com.ixnovio.platform.advertise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.ixnovio.advertise.helper.KALog;
import com.ixnovio.platform.advertise.appsflyer.Kick9AppsFlyerManager;
import com.ixnovio.platform.advertise.chartboost.Kick9ChartboostManager;
import com.ixnovio.platform.advertise.facebook.Kick9FacebookManager;
import com.ixnovio.platform.advertise.fiksu.Kick9FiksuManager;
import com.ixnovio.platform.advertise.flurry.Kick9FlurryManager;
import com.ixnovio.platform.advertise.googleadwards.Kick9GoogleAdwardsManager;
import com.ixnovio.platform.advertise.mdotm.Kick9MdotmManager;

import java.util.HashMap;

public class Kick9AdvertiseManager  {
	public static final String TAG = "Kick9AdvertiseManager";
	/**
	 * Created lazily by getInstance; the private constructor makes it the only instance.
	 */
	private static Kick9AdvertiseManager manager;
	private Context context;
	
	private AppEventsLogger logger;
	
	public static Kick9AdvertiseManager getInstance() {
		if(manager==null) {
			manager = new Kick9AdvertiseManager();
		}
		return manager;
	}

	private Kick9AdvertiseManager() {

	}

	public void applicationInit(Context context) {
		
		KALog.d(TAG, "kick9 application init...");
		// onCreate replaces this later, and whichever context was set last is the one the tracking
		// calls use.
		this.context = context;
		
		Kick9AppsFlyerManager.getInstance().initialize(context);
	}

	public void initialize(Context mContext) {

	}

	public void applicationDestroy(Context context) {
	}

	public void onCreate(Context context) {
		
		KALog.d(TAG, "Ad onCreate");
		this.context = context;
		
		Kick9AppsFlyerManager.getInstance().onCreate(context);
		Kick9ChartboostManager.getInstance().onCreate(context);
		Kick9FacebookManager.getInstance().onCreate(context);
		// trackEvent needs this, since it calls logger directly and throws NullPointerException if
		// onCreate has not run.
		logger = AppEventsLogger.newLogger(context);
		// A second logger is created here only to read its application id for the log line.
		KALog.d(TAG, AppEventsLogger.newLogger(context).getApplicationId());
	}

	public void onStart(Context context) {
		
		KALog.d(TAG, "Ad onStart");
		
		Kick9ChartboostManager.getInstance().onStart(context);
	}

	public void onResume(Context context) {
		
		KALog.d(TAG, "Ad onResume");
		
		Kick9ChartboostManager.getInstance().onResume(context);
	}

	public void onStop(Context context) {
		
		KALog.d(TAG, "Ad onStop");
		
		Kick9ChartboostManager.getInstance().onStop(context);
	}

	public void onPause(Context context) {
		
		KALog.d(TAG, "Ad onPause");
		
		Kick9ChartboostManager.getInstance().onPause(context);

	}

	public void onRestart(Context context) {

		KALog.d(TAG, "Ad onRestart");
	}

	public void onDestroy(Context context) {
		
		KALog.d(TAG, "Ad onDestroy");
		
		Kick9ChartboostManager.getInstance().onDestroy(context);
	}

	public void onNewIntent(Context context) {
		
	}

	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		
		
	}
	
	public void onReceive(Context context, Intent data) {
		// A fresh receiver is needed for each broadcast, because its postback thread can be
		// started only once.
		Kick9AdReceiver receiver = new Kick9AdReceiver();
		receiver.onReceive(context, data);
	}
	
	/**
	 * Tracks an event with facebook and appsFlyer
	 * @param eventName
	 */
	public void trackEvent(String eventName) {
		// The event name goes to both trackers with an empty value, using the logger and context
		// set earlier.
		KALog.d(TAG, "logevent with:"+eventName);
		//facebook
		logger.logEvent(eventName);
		//appsflyer
		AppsFlyerLib.sendTrackingWithEvent(context, eventName, "");
		
		
	}
	/**
	 * Tracks an event with a value with appsFlyer and facebook
	 * @param eventName
	 * @param value mention value 
	 */
	public void trackEventWithValue(String eventName, String value) {
		KALog.d(TAG, "logevent with:"+eventName+" value: "+value);
		
		Bundle parameter = new Bundle();
		// The value is stored under the event name itself; for example, ("level_up", "5") gives a
		// bundle {level_up="5"}, and the same value goes to both trackers.
		parameter.putString(eventName, value);
		//appsflyer
		AppsFlyerLib.sendTrackingWithEvent(context, eventName, value);
        //facebook
		Kick9FacebookManager.getInstance().trackEvent(eventName,parameter);
	}
	
	/**
	 * @param eventName
	 * @param value
	 * @param parameter 
	 */ 
	public void trackEventWithValues(String eventName, double value, Bundle parameter) {
		KALog.d(TAG, "logevent with:"+eventName+" num"+value);
		
		parameter.putDouble("event", value);
		
	}
	
	/**
	 * 成功登录游戏后call此api
	 * @param params
	 */
	public void onLogin(HashMap<String, Object> params) {
		KALog.d(TAG, "kick9 Login...");

		// Login reaches five trackers, which are the ones onRegister uses minus the Google AdWords
		// manager.
		Kick9AppsFlyerManager.getInstance().onLogin(params);
		Kick9MdotmManager.getInstance().onLogin(params);
		Kick9FiksuManager.getInstance().onLogin(params);
		Kick9FlurryManager.getInstance().onLogin(params);
		Kick9FacebookManager.getInstance().onLogin(params);
	}
	
	/**
	 * 成功注册游戏后call此api
	 * @param params
	 */
	public void onRegister(HashMap<String, Object> params) {
		KALog.d(TAG, "kick9 Register...");
		
		// Registration is the only event sent to all six tracker managers.
		Kick9AppsFlyerManager.getInstance().onRegister(params);
		Kick9FacebookManager.getInstance().onRegister(params);
		Kick9GoogleAdwardsManager.getInstance().onRegister(params);
		Kick9MdotmManager.getInstance().onRegister(params);
		Kick9FiksuManager.getInstance().onRegister(params);
		Kick9FlurryManager.getInstance().onRegister(params);
    }
	
	/**
	 * 支付成功后call此api
	 * @param params
	 */
	public void onPay(HashMap<String, Object> params) {
		KALog.d(TAG, "kick9 Pay...");
		
		// Payment goes to three trackers only; the Mdotm, Fiksu and Flurry managers are not
		// called.
		Kick9AppsFlyerManager.getInstance().onPay(params);
		Kick9FacebookManager.getInstance().onPay(params);
		Kick9GoogleAdwardsManager.getInstance().onPay(params);
    }

}
