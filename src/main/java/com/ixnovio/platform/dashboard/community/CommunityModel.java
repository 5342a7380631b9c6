/*
 * Plain mutable holder for one community tile, with no logic. type is text, so compare it with
 * equals against "1" or "2"; any other value, or null, matches neither.
 */
package com.ixnovio.platform.dashboard.community;

/**
 * One community tile: title, icon, background image and the url it opens, by type "1" in the
 * browser or "2" in the dashboard.
 */
public class CommunityModel {
	private String title;
	private String icon;
	private String bgImg;
	private String url;
	private String type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
