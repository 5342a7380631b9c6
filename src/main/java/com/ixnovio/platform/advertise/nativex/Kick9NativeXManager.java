/*
 * Starts a NativeX monetization session in onCreate when k9_nativex_enable is "1" and the app id
 * resource is non-empty. The flag is decided once in onCreate and never cleared. The login,
 * register and pay handlers only test that flag and send nothing.
 */
package com.ixnovio.platform.advertise.nativex;

import android.content.Context;
import android.text.TextUtils;

import com.ixnovio.advertise.helper.KALog;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.listeners.SessionListener;

import java.util.HashMap;

/**
 * The NativeX Application ID is read from strings.xml:
 * <string name="k9_nativex_app_id">your_appId</string>
 * 
 * The service is enabled by setting the below string from "0" to "1":
 * <string name="k9_nativex_enable">0</string>
 */

public class Kick9NativeXManager {
	public static final String TAG = "Kick9NativeXManager";
	private static Kick9NativeXManager manager;

	private boolean isNativeXEnable = false;

	private Kick9NativeXManager() {
	}

	public static Kick9NativeXManager getInstance() {
		if (manager == null) {
			manager = new Kick9NativeXManager();
		}
		return manager;
	}
	
	public void onCreate(Context context) {
		int nativexId = context.getResources().getIdentifier(
				"k9_nativex_enable", "string",
				context.getPackageName());
		// A missing resource gives identifier 0 and leaves the flag false; any text other than
		// exactly "1" does the same.
		if (nativexId > 0) {
			if (context.getString(nativexId).equals("1"))
				isNativeXEnable = true;
		} 
		
		// Returning here skips the app id lookup and the session start while the service is
		// disabled.
		if (!isNativeXEnable) return;
		
		String appId = null;
		int tjAppId = context.getResources().getIdentifier(
				"k9_nativex_app_id", "string", context.getPackageName());
		// The raw app id is written to the debug log before use.
		if (tjAppId > 0)
			KALog.d(TAG, context.getString(tjAppId)); 
		if(tjAppId > 0){
			appId = context.getResources().getString(tjAppId);
		} 
		
		// A null or empty id skips the session without logging. The callback logs completion
		// without looking at success or errorMessage, so a failed session looks the same in the
		// log.
		if (!TextUtils.isEmpty(appId)) {
			MonetizationManager.createSession(context.getApplicationContext(),
					appId, new SessionListener() {
						@Override
						public void createSessionCompleted(boolean success,
								boolean isCachedRecreation, String errorMessage) {
							KALog.w(TAG, "nativex session completes...");
						}
					});
			KALog.w(TAG, "nativex init...");
		}
	}

	public void onLogin(HashMap<String, Object> params) {
		if (!isNativeXEnable)
			return;
		
	}

	public void onRegister(HashMap<String, Object> params) {
		if (!isNativeXEnable)
			return;
	}

	public void onPay(HashMap<String, Object> params) {
		if (!isNativeXEnable)
			return;
	}
}
