/*
 * Stand-in for the Facebook SDK's ShareVideo, written from KNPlatformShareActivity
 * (Builder.setLocalUrl, build): the video of a video share, by its address.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {

	private final Uri localUrl;

	private ShareVideo(Uri localUrl) {
		this.localUrl = localUrl;
	}

	public Uri getLocalUrl() {
		return localUrl;
	}

	public static class Builder {

		private Uri localUrl;

		public Builder setLocalUrl(Uri localUrl) {
			this.localUrl = localUrl;
			return this;
		}

		public ShareVideo build() {
			return new ShareVideo(localUrl);
		}
	}
}
