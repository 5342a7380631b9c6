/*
 * Connects to Tapjoy in onCreate when k9_tapjoy_enable is "1" and both the app id and secret
 * resources are non-empty, then sends named Tapjoy events for login, register and pay. The single
 * instance keeps the Context from onCreate, and each event method uses it to build a TJEvent;
 * onDestroy clears it. The event methods do not consult the enable flag. Each one replaces
 * tapjoyEvent with a new event, turns on auto-present and sends it, and its callbacks act on no
 * outcome.
 */
package com.ixnovio.platform.advertise.tapjoy;

import android.content.Context;
import android.text.TextUtils;

import com.ixnovio.advertise.helper.KALog;
import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;

import java.util.HashMap;

public class Kick9TapjoyManager {
	public static final String TAG = "Kick9TapjoyManager";
	private static Kick9TapjoyManager manager;

	private Context context;
	/**
	 * Holds only the latest event, because each handler overwrites it.
	 */
	private TJEvent tapjoyEvent;
	private boolean isTapjoyEnable = false;

	private Kick9TapjoyManager() {
	}

	public static Kick9TapjoyManager getInstance() {
		if (manager == null) {
			manager = new Kick9TapjoyManager();
		}
		return manager;
	}

	public void onCreate(Context context) {
		// The context is stored before the flag check, so the event methods have one even when the
		// connect step is skipped.
		this.context = context;
		
		int tapjoyId = context.getResources().getIdentifier(
				"k9_tapjoy_enable", "string",
				context.getPackageName());
		if (tapjoyId > 0) {
			if (context.getString(tapjoyId).equals("1"))
				isTapjoyEnable = true;
		}
		
		// While disabled, neither the id nor the secret is read and no connection is requested.
		if (!isTapjoyEnable) return;
		
		String appId = null;
		int tjAppId = context.getResources().getIdentifier(
				"k9_tapjoy_app_id", "string", context.getPackageName());
		if (tjAppId > 0) {
			appId = context.getResources().getString(tjAppId);
		}
		
		String appSecret = null;
		int tjAppSig = context.getResources().getIdentifier(
				"k9_tapjoy_app_secret", "string", context.getPackageName());
		if (tjAppSig > 0) {
			appSecret = context.getResources().getString(tjAppSig);
		}
		// Both values are required. For example, an id that is present with an empty secret means
		// no connect call and no log line.
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
			TapjoyConnect.requestTapjoyConnect(context, appId,
					appSecret);
			KALog.w(TAG, "tapjoy init...");
		}
	}

	/**
	 * Event methods called after this build their TJEvent with a null context, so onCreate must
	 * run again before further events.
	 */
	public void onDestroy(Context context) {
		this.context = null;
	}

	
	public void onLogin(HashMap<String, Object> params) {
		// The params map is not read; only the event name "login" reaches Tapjoy. Every callback
		// below is empty, so failures and completions go unnoticed.
		tapjoyEvent = new TJEvent(context, "login", null,
				new TJEventCallback() {
					@Override
					public void didRequestAction(TJEvent arg0, TJEventRequest arg1) {
					}
					
					@Override
					public void contentIsReady(TJEvent arg0, int arg1) {

					}
					
					@Override
					public void contentDidShow(TJEvent arg0) {

					}
					
					@Override
					public void contentDidDisappear(TJEvent arg0) {

					}
					
					@Override
					public void sendEventFail(TJEvent e, TJError error) {

					}
					
					@Override
					public void sendEventCompleted(TJEvent e, boolean success) {

					}
				});
		// Auto-present is enabled before send, so any content Tapjoy returns for the event can be
		// shown without code in contentIsReady.
		tapjoyEvent.enableAutoPresent(true);
		tapjoyEvent.send();
	}

	public void onRegister(HashMap<String, Object> params) {
		// Same sequence as onLogin, under the event name "register" and again without using
		// params.
		tapjoyEvent = new TJEvent(context, "register", null,
				new TJEventCallback() {
					@Override
					public void didRequestAction(TJEvent arg0, TJEventRequest arg1) {
					}
					
					@Override
					public void contentIsReady(TJEvent arg0, int arg1) {

					}
					
					@Override
					public void contentDidShow(TJEvent arg0) {

					}
					
					@Override
					public void contentDidDisappear(TJEvent arg0) {

					}
					
					@Override
					public void sendEventFail(TJEvent e, TJError error) {

					}
					
					@Override
					public void sendEventCompleted(TJEvent e, boolean success) {

					}
				});
		tapjoyEvent.enableAutoPresent(true);
		tapjoyEvent.send();
	}

	public void onPay(HashMap<String, Object> params) {
		// Same sequence under the event name "pay". None of the payment values in params are
		// forwarded.
		tapjoyEvent = new TJEvent(context, "pay", null,
				new TJEventCallback() {
					@Override
					public void didRequestAction(TJEvent arg0, TJEventRequest arg1) {
					}
					
					@Override
					public void contentIsReady(TJEvent arg0, int arg1) {

					}
					
					@Override
					public void contentDidShow(TJEvent arg0) {

					}
					
					@Override
					public void contentDidDisappear(TJEvent arg0) {

					}
					
					@Override
					public void sendEventFail(TJEvent e, TJError error) {

					}
					
					@Override
					public void sendEventCompleted(TJEvent e, boolean success) {

					}
				});
		tapjoyEvent.enableAutoPresent(true);
		tapjoyEvent.send();
	}
}
