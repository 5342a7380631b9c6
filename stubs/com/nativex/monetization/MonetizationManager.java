/*
 * Stand-in for NativeX's monetization entry (MonetizationManager), written from the call in
 * Kick9NativeXManager.onCreate. The real call opens a session with NativeX's servers; this one
 * reaches no server, so it reports, later on the main thread, that no session was created.
 */
package com.nativex.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.listeners.SessionListener;

public final class MonetizationManager {

	private MonetizationManager() {
	}

	public static void createSession(Context context, String appId, final SessionListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.createSessionCompleted(false, false, "No NativeX server to create a session with");
			}
		});
	}
}
