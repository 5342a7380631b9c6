/*
 * Stand-in for nend's banner view (NendAdView), written from the calls in
 * KNABAdBanner.launchBottomBanner: new NendAdView(context, spotId, apiKey), loadAd, setListener,
 * then added to the banner frame. The real view fetches a banner from nend's servers; this one is
 * a plain empty view that loads nothing and reports no ad (onFailedToReceiveAd) to its listener,
 * later on the main thread, as a real request would (the caller sets the listener after loadAd).
 */
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NendAdView extends View {

	private NendAdListener listener;

	/**
	 * spotId and apiKey, which nend uses to pick the banner to fetch, are neither checked nor
	 * kept.
	 */
	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
	}

	public void setListener(NendAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(NendAdView.this);
				}
			}
		});
	}
}
