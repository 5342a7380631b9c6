/*
 * Reads the session id held in VariableManager and judges whether it can still be used; both
 * methods are static and keep no state of their own.
 */
package com.ixnovio.platform.api.session;

import android.text.TextUtils;

import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;

/**
 * The signed-in player's session, as login and the session updates keep it in VariableManager.
 */
public class Session {

	public static String getSessionId() {
		return VariableManager.getInstance().getSessionId();
	}

	/**
	 * True while a session id is held and its last update did not fail.
	 */
	public static boolean isValid() {
		return !TextUtils.isEmpty(getSessionId())
				&& !LoginController.getInstance().isSessionRequestFailed();
	}
}
