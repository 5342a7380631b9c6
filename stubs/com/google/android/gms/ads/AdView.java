/*
 * Stand-in for Google Mobile Ads' banner view (AdView), written from the calls in
 * KNABAdBanner.launchBottomBanner: setAdUnitId, setAdSize, setAdListener, then loadAd once it is
 * in the banner frame. The real view fetches a banner from Google's servers; this one is a plain
 * empty view that loads nothing and reports no ad to its listener, later on the main thread, with
 * error code 3, which KNABAdBanner reads as "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Google's AdView throws IllegalStateException when the ad size or ad unit id is unset; this
	 * one checks neither.
	 */
	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(3);
				}
			}
		});
	}
}
