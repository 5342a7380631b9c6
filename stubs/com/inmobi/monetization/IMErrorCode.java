/*
 * Stand-in for InMobi's ad error code (IMErrorCode), handed to IMNativeListener.onNativeRequestFailed.
 */
package com.inmobi.monetization;

/**
 * InMobi's enum has other codes as well; only NO_FILL is here.
 */
public enum IMErrorCode {
	NO_FILL
}
