/*
 * Stand-in for Fyber's rewarded video requester (RewardedVideoRequester), written from the call in
 * JniInterface.playAdvertiseVideo: create(callback).request(context). The real requester asks
 * Fyber's servers for a video; this one asks nothing and has no inventory, so it answers as the
 * real one does when no video is on offer: onAdNotAvailable, or onRequestError when there is no
 * context to request from. The answer comes later on the main thread, as the real answer would.
 */
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester {

	private final RequestCallback callback;

	private RewardedVideoRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static RewardedVideoRequester create(RequestCallback callback) {
		return new RewardedVideoRequester(callback);
	}

	public void request(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					callback.onRequestError(new RequestError("No context to request a rewarded video from"));
				} else {
					callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
				}
			}
		});
	}
}
