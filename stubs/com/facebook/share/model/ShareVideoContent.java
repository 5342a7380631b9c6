/*
 * Stand-in for the Facebook SDK's ShareVideoContent, written from KNPlatformShareActivity
 * (Builder.setContentTitle, setContentDescription, setVideo, setPreviewPhoto, build): a video
 * share, which the stand-in ShareDialog needs a video for. It shows no post, so the title,
 * description and preview photo are kept unread.
 */
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {

	private final ShareVideo video;

	private ShareVideoContent(ShareVideo video) {
		this.video = video;
	}

	public ShareVideo getVideo() {
		return video;
	}

	public static class Builder extends ShareContent.Builder {

		private String contentTitle;
		private String contentDescription;
		private ShareVideo video;
		private SharePhoto previewPhoto;

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setVideo(ShareVideo video) {
			this.video = video;
			return this;
		}

		public Builder setPreviewPhoto(SharePhoto previewPhoto) {
			this.previewPhoto = previewPhoto;
			return this;
		}

		@Override
		public ShareVideoContent build() {
			return new ShareVideoContent(video);
		}
	}
}
