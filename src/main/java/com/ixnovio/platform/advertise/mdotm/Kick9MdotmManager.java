/*
 * Lazily created singleton whose login and registration hooks ignore their parameter maps and only
 * write a debug line. KALog drops that line unless its DEBUG flag is on, so by default both calls
 * have no visible effect.
 */
package com.ixnovio.platform.advertise.mdotm;

import com.ixnovio.advertise.helper.KALog;

import java.util.HashMap;

/**
 * Singleton for MdotM, which attributes installs only: Kick9AdReceiver sends the install referrer
 * postback. Login and registration have nothing to report to MdotM, so they are only logged.
 */
public class Kick9MdotmManager {
	public static final String TAG = "Kick9MdotmManager";
	private static Kick9MdotmManager manager;

	private Kick9MdotmManager() {
	}

	public static Kick9MdotmManager getInstance() {
		if (manager == null) {
			manager = new Kick9MdotmManager();
		}
		return manager;
	}

	public void onLogin(HashMap<String, Object> params) {
		KALog.d(TAG, "onLogin");
	}

	public void onRegister(HashMap<String, Object> params) {
		KALog.d(TAG, "onRegister");
	}
}
