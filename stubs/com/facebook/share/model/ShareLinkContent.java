/*
 * Stand-in for the Facebook SDK's ShareLinkContent, written from KNPlatformShareActivity
 * (Builder.setContentTitle, setContentDescription, setImageUrl, build): a link share. The stand-in
 * ShareDialog shows no post, so its title, description and image are kept unread.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

	private ShareLinkContent() {
	}

	public static class Builder extends ShareContent.Builder {

		private String contentTitle;
		private String contentDescription;
		private Uri imageUrl;

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		@Override
		public ShareLinkContent build() {
			return new ShareLinkContent();
		}
	}
}
