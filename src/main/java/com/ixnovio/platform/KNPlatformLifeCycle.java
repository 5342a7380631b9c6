/*
 * Process-wide singleton that the platform's activities call from their own life-cycle methods; it
 * keeps no state of its own. Resume and pause first flip KNPlatform's background flag and then
 * notify Kick9AdvertiseManager, which receives every event. Activity results are routed by the
 * activity's class, so a result from any other activity reaches only the avatar helper and the
 * advertise manager.
 */
package com.ixnovio.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.facebook.FacebookBindController;
import com.ixnovio.platform.login.facebook.FacebookLoginController;
import com.ixnovio.platform.login.googleplus.GooglePlusBindController;
import com.ixnovio.platform.login.googleplus.GooglePlusLoginController;
import com.ixnovio.platform.login.infoupload.UploadAvatarHelper;
import com.ixnovio.platform.login.twitter.TwitterBindController;
import com.ixnovio.platform.login.twitter.TwitterLoginController;

/**
 * The platform's activities report their life cycle here. It keeps the platform's foreground
 * state, passes the life cycle on to the advertise managers and hands activity results and new
 * intents to the sign-in controllers and the avatar picker that wait for them.
 */
public class KNPlatformLifeCycle {

	private static KNPlatformLifeCycle instance;

	/**
	 * Synchronized lazy creation, so concurrent first calls get the same object.
	 */
	public static synchronized KNPlatformLifeCycle getInstance() {
		if (instance == null) {
			instance = new KNPlatformLifeCycle();
		}
		return instance;
	}

	private KNPlatformLifeCycle() {
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		Kick9AdvertiseManager.getInstance().onCreate(activity);
	}

	/**
	 * A Twitter sign-in comes back as a new intent carrying the OAuth callback; each Twitter
	 * controller takes only its own callback address.
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		// Both Twitter controllers are offered every new intent, login first and then binding,
		// before the advertise manager is told.
		TwitterLoginController.getInstance().handleOauthCallback(activity, intent);
		TwitterBindController.getInstance().handleOauthCallback(activity, intent);
		Kick9AdvertiseManager.getInstance().onNewIntent(activity);
	}

	public void onResume(Activity activity) {
		// The flag is set before the advertise manager runs, so anything it calls already sees the
		// new state. onPause uses the same order.
		KNPlatform.getInstance().setInBackground(false);
		Kick9AdvertiseManager.getInstance().onResume(activity);
	}

	public void onPause(Activity activity) {
		KNPlatform.getInstance().setInBackground(true);
		Kick9AdvertiseManager.getInstance().onPause(activity);
	}

	public void onDestroy(Activity activity) {
		Kick9AdvertiseManager.getInstance().onDestroy(activity);
	}

	/**
	 * The login activity's results go to the Facebook and Google+ login, the dashboard's to the
	 * Facebook and Google+ binding; the avatar picker and the advertise managers get every result.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// In both branches the Facebook CallbackManager gets every result whatever its request
		// code. Google+ only gets results whose code equals its own controller's
		// REQUEST_CODE_RESOLVE_ERR.
		if (activity instanceof KNPlatformLoginActivity) {
			CallbackManager callbackManager = FacebookLoginController.getInstance().getCallbackManager();
			// Skipped when the controller returns no callback manager.
			if (callbackManager != null) {
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == GooglePlusLoginController.REQUEST_CODE_RESOLVE_ERR) {
				GooglePlusLoginController.getInstance().onActivityResult(requestCode, resultCode, data);
			}
		} else if (activity instanceof KNPlatformDashboardActivity) {
			CallbackManager callbackManager = FacebookBindController.getInstance().getCallbackManager();
			if (callbackManager != null) {
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == GooglePlusBindController.REQUEST_CODE_RESOLVE_ERR) {
				GooglePlusBindController.getInstance().onActivityResult(requestCode, resultCode, data);
			}
		}
		// These two run for every activity, after the sign-in routing above.
		UploadAvatarHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
		Kick9AdvertiseManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}
}
