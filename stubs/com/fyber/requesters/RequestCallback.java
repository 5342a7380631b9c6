/*
 * Stand-in for Fyber's request callback (RequestCallback), implemented by AdVidioRequester: an ad
 * to show (as an Intent to start for a result), no ad, or a failed request.
 */
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback {

	void onAdAvailable(Intent intent);

	void onAdNotAvailable(AdFormat adFormat);

	void onRequestError(RequestError requestError);
}
