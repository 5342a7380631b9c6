/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException, written from
 * AdBannerModel and Kick9AdReceiver, which catch it around the advertising id lookup.
 */
package com.google.android.gms.common;

/**
 * Google's exception carries a status code and a repair Intent; this one has neither.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
