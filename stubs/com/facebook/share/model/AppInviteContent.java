/*
 * Stand-in for the Facebook SDK's AppInviteContent, written from FacebookFriendInviteController
 * (Builder.setApplinkUrl, setPreviewImageUrl, build): what an app invite shows. The stand-in
 * AppInviteDialog reads the app link; it shows nothing, so the preview image is kept unread.
 */
package com.facebook.share.model;

public final class AppInviteContent {

	private final String applinkUrl;

	private AppInviteContent(Builder builder) {
		this.applinkUrl = builder.applinkUrl;
	}

	public String getApplinkUrl() {
		return applinkUrl;
	}

	public static class Builder {

		private String applinkUrl;
		private String previewImageUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			this.applinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			this.previewImageUrl = previewImageUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(this);
		}
	}
}
