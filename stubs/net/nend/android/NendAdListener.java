/*
 * Stand-in for nend's ad listener (NendAdListener), implemented in KNABAdBanner.launchBottomBanner.
 */
package net.nend.android;

public interface NendAdListener {

	void onReceiveAd(NendAdView adView);

	void onFailedToReceiveAd(NendAdView adView);

	void onClick(NendAdView adView);

	void onDismissScreen(NendAdView adView);
}
