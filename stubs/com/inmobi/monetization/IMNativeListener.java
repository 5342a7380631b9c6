/*
 * Stand-in for InMobi's native ad listener (IMNativeListener), implemented in Kick9InMobiManager.
 */
package com.inmobi.monetization;

public interface IMNativeListener {

	void onNativeRequestSucceeded(IMNative nativeAd);

	void onNativeRequestFailed(IMErrorCode errorCode);
}
