/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException, written from
 * AdBannerModel and Kick9AdReceiver, which catch it around the advertising id lookup.
 */
package com.google.android.gms.common;

/**
 * Google's exception carries an errorCode; this one carries none.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
