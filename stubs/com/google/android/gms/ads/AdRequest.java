/*
 * Stand-in for Google Mobile Ads' ad request (AdRequest and its Builder); KNABAdBanner builds a
 * plain one with new AdRequest.Builder().build() and hands it to AdView.loadAd.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	/**
	 * Only build() is here; Google's builder also takes test devices, keywords and other
	 * targeting.
	 */
	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
