/*
 * Stand-in for Google Play services' Api, the type of Plus.API that the Google+ login and bind
 * controllers add to their GoogleApiClient.Builder.
 */
package com.google.android.gms.common.api;

/**
 * Google's Api is generic over its options; this one holds only a name.
 */
public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
