/*
 * Stand-in for Google Play services' ConnectionResult, written from its callers (the Google+ login
 * and bind controllers, KNPlatformLoginActivity, KNPlatformDashboardActivity): the outcome of a
 * connection, with SUCCESS, the error code and an optional resolution. The stand-in
 * GoogleApiClient always connects, so it hands out none of these itself.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Only SUCCESS is defined; Google's class also names each error code and has isSuccess and
 * startResolutionForResult.
 */
public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public PendingIntent getResolution() {
		return resolution;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
	}
}
