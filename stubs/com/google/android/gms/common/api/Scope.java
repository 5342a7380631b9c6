/*
 * Stand-in for Google Play services' Scope, the type of Plus.SCOPE_PLUS_LOGIN and
 * SCOPE_PLUS_PROFILE that the Google+ login and bind controllers add to their
 * GoogleApiClient.Builder.
 */
package com.google.android.gms.common.api;

/**
 * Google's Scope also gives its name through getScopeUri, which this one lacks.
 */
public final class Scope {

	private final String name;

	public Scope(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
