/*
 * Stand-in for the Facebook SDK's FacebookRequestError, written from FacebookFriendInviteController
 * (GraphResponse.getError()). The stand-in GraphRequest sets it when it refuses a request.
 */
package com.facebook;

public final class FacebookRequestError {

	private final int errorCode;
	private final String errorType;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError errorCode: " + errorCode + ", errorType: " + errorType
				+ ", errorMessage: " + errorMessage + "}";
	}
}
