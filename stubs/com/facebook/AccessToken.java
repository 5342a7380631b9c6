/*
 * Stand-in for the Facebook SDK's AccessToken, written from its callers (the Facebook login, bind
 * and share-bind controllers, FacebookFriendInviteController, Share, LoginController). A token is
 * what the stand-in LoginManager hands back on sign-in: a token string, the signed-in user's id and
 * the permissions granted. The current token lives in memory until LoginManager.logOut().
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String userId, Collection<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new TreeSet<String>(permissions));
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	/** The token string itself is left out, so logging a token does not leak it. */
	@Override
	public String toString() {
		return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
	}
}
