/*
 * Stand-in for the Facebook SDK's FacebookSdk, written from the call in Kick9Application
 * (sdkInitialize). It keeps the application context and reads the app's Facebook application id
 * from the manifest meta-data "com.facebook.sdk.ApplicationId" (null when the manifest has none),
 * for the other com.facebook stand-ins. It contacts nothing.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

	private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	private static Context applicationContext;
	private static String applicationId;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		try {
			ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
					applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			Object id = info.metaData == null ? null : info.metaData.get(APPLICATION_ID_PROPERTY);
			applicationId = id == null ? null : String.valueOf(id);
		} catch (PackageManager.NameNotFoundException e) {
			applicationId = null;
		}
	}

	public static Context getApplicationContext() {
		// Before sdkInitialize this and getApplicationId give null in this stub, where the real
		// SDK throws FacebookSdkNotInitializedException.
		return applicationContext;
	}

	public static String getApplicationId() {
		return applicationId;
	}
}
