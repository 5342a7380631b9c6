/*
 * Keeps one listener per account kind in a lazily created singleton and starts the bind flow. A
 * bind* call replaces that kind's listener, then launchBind() opens KNPlatformDashboardActivity on
 * the root activity with the kind's pid. The bind code later fetches the listener through
 * get*BindListener. Only the latest listener of each kind is held, so a second bind of the same
 * kind replaces who hears the result.
 */
package com.ixnovio.platform.api.sns;

import android.app.Activity;
import android.content.Intent;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * Binds a Facebook, Google+ or Twitter account to the signed-in user. The listener of each kind is
 * kept here (set*BindCallback stores it, get*BindListener reads it) for the bind controllers to
 * report to; bind* stores it and opens the dashboard in its bind mode for that account kind.
 */
public class SNS {

	public interface FacebookBindListener {
		public void onFacebookBindError(Error error);

		public void onFacebookBindComplete();

		/**
		 * @param facebookUserInfo the user's Facebook profile as JSON text
		 */
		public void onFacebookBindComplete(String facebookUserInfo);
	}

	public interface GooglePlusBindListener {
		public void onGooglePlusBindError(Error error);

		public void onGooglePlusBindComplete();

		/**
		 * @param googlePlusUserInfo the user's Google+ profile as JSON text
		 */
		public void onGooglePlusBindComplete(String googlePlusUserInfo);
	}

	/**
	 * Twitter has only the no-argument completion, with no profile text.
	 */
	public interface TwitterBindListener {
		public void onTwitterBindError(Error error);

		public void onTwitterBindComplete();
	}

	/**
	 * Created on the first getInstance() call and kept in this static field afterwards.
	 */
	private static SNS instance;

	private FacebookBindListener facebookBindListener;
	private GooglePlusBindListener googlePlusBindListener;
	private TwitterBindListener twitterBindListener;

	private SNS() {
	}

	/**
	 * Synchronized, so two threads calling at once still share one instance.
	 */
	public static synchronized SNS getInstance() {
		if (instance == null)
			instance = new SNS();
		return instance;
	}

	/**
	 * Stores the listener without opening the dashboard; passing null clears it.
	 */
	public void setFacebookBindCallback(FacebookBindListener listener) {
		facebookBindListener = listener;
	}

	public FacebookBindListener getFacebookBindListener() {
		return facebookBindListener;
	}

	public void setGooglePlusBindCallback(GooglePlusBindListener listener) {
		googlePlusBindListener = listener;
	}

	public GooglePlusBindListener getGooglePlusBindListener() {
		return googlePlusBindListener;
	}

	public void setTwitterBindCallback(TwitterBindListener listener) {
		twitterBindListener = listener;
	}

	public TwitterBindListener getTwitterBindListener() {
		return twitterBindListener;
	}

	public void bindFacebook(FacebookBindListener listener) {
		facebookBindListener = listener;
		// The listener is stored before the activity starts, so it is in place when the bind code
		// reads it.
		launchBind(KNInitConfiguration.facebookPid);
	}

	public void bindGooglePlus(GooglePlusBindListener listener) {
		googlePlusBindListener = listener;
		launchBind(KNInitConfiguration.googlePlusPid);
	}

	public void bindTwitter(TwitterBindListener listener) {
		twitterBindListener = listener;
		launchBind(KNInitConfiguration.twitterPid);
	}

	/**
	 * The dashboard, started with isBindSNS, runs the bind controller of the pid in "sns" and closes
	 * when the bind ends.
	 */
	private void launchBind(String pid) {
		// The root activity must be live: it is both the intent's context and the one that starts
		// the dashboard.
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("isBindSNS", true);
		intent.putExtra("sns", pid);
		activity.startActivity(intent);
	}
}
