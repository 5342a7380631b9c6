/*
 * Answers ISso calls from other apps by reading this app's stored login with loadStringOutGame and
 * returning it as one colon-joined string. onBind hands every client the same stub. Each call
 * rereads the preferences, so a sign-in or sign-out here shows up on the next call.
 */
package com.ixnovio.platform.login.sso;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;

/**
 * Exported service that other apps of the platform bind (SsoController, action
 * "com.ixnovio.platform.login.sso.ISsoService") to read the account signed in to this app. It may
 * run while the game is not, so it reads the stored preferences only.
 */
public class ISsoService extends Service {
	private static final String TAG = "ISsoService";

	/**
	 * When called from another process, this runs on a Binder thread, not the main thread.
	 */
	private final ISso.Stub binder = new ISso.Stub() {
		@Override
		public String getSsoToken() {
			// An empty or unset login token means no account, whatever the other keys hold.
			if (TextUtils.isEmpty(PreferenceUtils.loadStringOutGame(ISsoService.this, PreferenceUtils.PREFS_LOGIN_TOKEN, ""))) {
				return "null";
			}
			KLog.d(TAG, "token asked for");
			// Fields are joined with : and not escaped, so a stored value containing : would shift
			// the positions after it.
			return load(PreferenceUtils.PREFS_LOGIN_TOKEN) + ":" + load(PreferenceUtils.PREFS_APP_ID) + ":"
					+ load(PreferenceUtils.PREFS_USER_ID) + ":" + load(PreferenceUtils.PREFS_NICKNAME) + ":"
					+ load(PreferenceUtils.PREFS_TOKEN_EXPIRE_TIME) + ":" + load(PreferenceUtils.PREFS_SERVER_MODE);
		}
	};

	/**
	 * An unset value is sent as "null", so the client's split(":") always finds all six fields.
	 */
	private String load(String key) {
		String value = PreferenceUtils.loadStringOutGame(this, key, "");
		// Maps both an unset key and an empty stored value to the same text.
		return TextUtils.isEmpty(value) ? "null" : value;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
