/*
 * Adds a title, description, video and preview photo to the base share fields; all are plain text
 * and null until set.
 */
package com.ixnovio.platform.api.share;

/**
 * A video (a local path) shared to Facebook with its title, description and preview photo.
 */
public class FacebookShareVideoItem extends FacebookShareItem {
	private String contentTitle;
	private String contentDescription;
	/**
	 * The video's location, stored as text exactly as given.
	 */
	private String videoUrl;
	/**
	 * The preview photo's location, also plain text.
	 */
	private String previewPhoto;

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getPreviewPhoto() {
		return previewPhoto;
	}

	public void setPreviewPhoto(String previewPhoto) {
		this.previewPhoto = previewPhoto;
	}
}
