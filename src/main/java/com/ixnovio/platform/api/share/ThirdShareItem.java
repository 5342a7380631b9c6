/*
 * Plain holder for a text share: title, text and link are stored as given and read back unchanged,
 * with no checks.
 */
package com.ixnovio.platform.api.share;

/**
 * A text shared through Facebook, e-mail or SMS (Share.shareText): its title, text and link.
 */
public class ThirdShareItem {
	private String title;
	private String text;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
