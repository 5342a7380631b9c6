/*
 * Stand-in for the Facebook SDK's CallbackManager, written from its callers (the Facebook login,
 * bind, share-bind and friend-invite controllers, which create one per flow, and the host activity
 * that forwards onActivityResult to it). LoginManager and the share dialogs register a handler
 * under their request code; a result for that code is handed to it. The stand-in sign-in and
 * dialogs open no screen of their own, so they hand their result in here themselves when it is
 * ready; results for other request codes are not this manager's and return false.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	/** A handler registered for one request code. */
	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
