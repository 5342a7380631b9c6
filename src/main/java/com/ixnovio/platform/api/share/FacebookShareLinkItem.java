/*
 * Adds a title, description and image to the base share fields. The link itself is contentUrl,
 * inherited from FacebookShareItem.
 */
package com.ixnovio.platform.api.share;

/**
 * A link shared to Facebook with its title, description and image.
 */
public class FacebookShareLinkItem extends FacebookShareItem {
	private String contentTitle;
	private String contentDescription;
	/**
	 * Address of the image shown with the link, kept as text.
	 */
	private String imageUrl;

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
