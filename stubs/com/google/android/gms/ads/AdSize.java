/*
 * Stand-in for Google Mobile Ads' banner size (AdSize); KNABAdBanner asks for BANNER.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Carries no dimensions, unlike Google's BANNER, which is 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
