/*
 * Stand-in for Fyber's ad format (AdFormat), which RequestCallback.onAdNotAvailable hands to
 * AdVidioRequester; only the rewarded video format is requested in this program.
 */
package com.fyber.ads;

/**
 * Fyber's enum has other formats as well; this one has only the rewarded video.
 */
public enum AdFormat {
	REWARDED_VIDEO
}
