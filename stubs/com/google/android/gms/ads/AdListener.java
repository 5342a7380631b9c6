/*
 * Stand-in for Google Mobile Ads' listener (AdListener), subclassed in KNABAdBanner: a banner
 * loaded, or failed to load with an error code.
 */
package com.google.android.gms.ads;

/**
 * Google's listener also has onAdOpened, onAdClosed and onAdLeftApplication, which this one lacks.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
