/*
 * Stand-in for the Facebook SDK's FacebookException, written from its callers (the login, bind,
 * share-bind and friend-invite controllers read getMessage()). Raised by the stand-in dialogs.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
