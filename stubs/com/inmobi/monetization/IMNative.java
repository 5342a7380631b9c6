/*
 * Stand-in for InMobi's native ad (IMNative), written from the calls in Kick9InMobiManager:
 * new IMNative(appId, listener).loadAd(), and getContent() once loaded. The real ad is fetched
 * from InMobi's servers; this one loads nothing and reports no ad (NO_FILL) to its listener, later
 * on the main thread, as a real request would. With no ad loaded it has no content.
 */
package com.inmobi.monetization;

import android.os.Handler;
import android.os.Looper;

public class IMNative {

	private final IMNativeListener listener;

	/**
	 * The app id is dropped, whereas InMobi's ad uses it to request an ad from its servers.
	 */
	public IMNative(String appId, IMNativeListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNativeRequestFailed(IMErrorCode.NO_FILL);
			}
		});
	}

	public String getContent() {
		return null;
	}
}
