/*
 * Stand-in for the Facebook SDK's LoginManager, written from its callers (the login, bind and
 * share-bind controllers, Share, LoginController, KNPlatformCocos2dxHelper). The real one opens
 * Facebook's sign-in screen. This one opens none: after the call returns it signs in, on the main
 * looper, the user of this app on this device, whose id is made from the app's package name (the
 * same id on every sign-in), with a fresh token granting the permissions asked plus those already
 * granted to that user. It makes that token current and hands the result, as the sign-in screen
 * would, to the CallbackManager of the latest registerCallback (once; a sign-in that nobody
 * registered for, such as Share's publish permission request, only changes the current token).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.TreeSet;
import java.util.UUID;

public class LoginManager {

	private static final int LOGIN_REQUEST_CODE = 64206;

	private static LoginManager instance;

	private CallbackManager waitingCallbackManager;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
				} else {
					callback.onCancel();
				}
				return true;
			}
		});
		waitingCallbackManager = callbackManager;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		// The permissions go unchecked here, unlike the SDK, which throws FacebookException when
		// publish permissions are asked in a read sign-in or read ones in a publish sign-in.
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logOut() {
		// Only the token is cleared here, while the SDK's logOut also clears the current Profile.
		AccessToken.setCurrentAccessToken(null);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		long hash = 0;
		for (char c : activity.getPackageName().toCharArray()) {
			hash = hash * 31 + c;
		}
		final String userId = "10" + String.format("%013d", Math.floorMod(hash, 10000000000000L));
		final TreeSet<String> granted = new TreeSet<String>(permissions);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken current = AccessToken.getCurrentAccessToken();
				if (current != null && current.getUserId().equals(userId)) {
					granted.addAll(current.getPermissions());
				}
				AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString().replace("-", ""),
						userId, granted));
				CallbackManager callbackManager = waitingCallbackManager;
				waitingCallbackManager = null;
				if (callbackManager != null) {
					callbackManager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent());
				}
			}
		});
	}
}
