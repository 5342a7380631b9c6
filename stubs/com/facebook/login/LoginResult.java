/*
 * Stand-in for the Facebook SDK's LoginResult, written from its callers (the login, bind and
 * share-bind controllers receive it in FacebookCallback.onSuccess): the outcome of a stand-in
 * sign-in, holding the AccessToken it made.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
