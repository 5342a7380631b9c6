/*
 * Stand-in for the Facebook SDK's AppEventsConstants, written from Kick9FacebookManager: the names
 * of the events and parameters it logs through AppEventsLogger.
 */
package com.facebook.appevents;

public final class AppEventsConstants {

	/**
	 * The SDK's event and parameter names differ from these, starting with fb_.
	 */
	public static final String EVENT_NAME_COMPLETED_REGISTRATION = "completed_registration";
	public static final String EVENT_NAME_PURCHASED = "purchased";
	public static final String EVENT_PARAM_CURRENCY = "currency";

	private AppEventsConstants() {
	}
}
