/*
 * Single shared manager for channel sign-in: the caller sets one listener, then login and logout
 * report through it. login always fails, later, on the main thread. logout calls the listener at
 * once on the caller's thread and hands over the activity and handler so the listener can run its
 * own logout.
 */
package com.ixnovio.platform.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixnovio.platform.helper.KLog;

import java.util.HashMap;

/**
 * Signs in and out through the channel's own account system. This build carries no channel SDK
 * (its Channel holds the placeholder), so a channel login fails and a channel logout goes straight
 * back to the platform's own logout through the listener.
 */
public class Kick9ChannelManager {

	private static final String TAG = "Kick9ChannelManager";

	private static Kick9ChannelManager instance;

	private KNPlatformChannelListener listener;

	public interface KNPlatformChannelListener {
		public void onLoginSuccess(HashMap<String, Object> data);

		public void onLoginFailed(HashMap<String, Object> data);

		public void onLogout(HashMap<String, Object> data);
	}

	public static synchronized Kick9ChannelManager getInstance() {
		if (instance == null) {
			instance = new Kick9ChannelManager();
		}
		return instance;
	}

	private Kick9ChannelManager() {
	}

	public void setListener(KNPlatformChannelListener listener) {
		this.listener = listener;
	}

	/**
	 * Reported on the main thread after the caller has set its listener.
	 */
	public void login(Activity activity, HashMap<String, Object> params) {
		KLog.d(TAG, "no channel sdk in this build, channel " + new Channel().getPid());
		// Posting to the main looper makes the failure arrive later even when login is called on
		// the main thread. The listener is read when the runnable runs, so one set just after
		// login still gets the call. The data passed is null.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLoginFailed(null);
				}
			}
		});
	}

	public void logout(Activity activity, Handler handler) {
		// Without a listener, logout does nothing at all.
		if (listener != null) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			// The listener finds the activity under the key "activity" and the handler under
			// "handler".
			data.put("activity", activity);
			data.put("handler", handler);
			listener.onLogout(data);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
