/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, written from the Google+ login and
 * bind controllers (isGooglePlayServicesAvailable, getErrorDialog). The stand-in services are
 * always present, so the check answers ConnectionResult.SUCCESS; the error dialog is a plain
 * alert naming the error code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * The request code is ignored; Google's dialog uses it to start a Play services install or
	 * update.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
