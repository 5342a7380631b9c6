/*
 * Initialises the Facebook SDK and then the advertising manager once, when the application process
 * starts.
 */
package com.ixnovio.platform.application;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;

public class Kick9Application extends Application {

	@Override
	public void onCreate() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		Kick9AdvertiseManager.getInstance().applicationInit(this);
	}
}
