/*
 * Plain holder for one home activity of the older list: setters only, no logic, and type is an
 * int.
 */
package com.ixnovio.platform.dashboard.home;

/**
 * One home activity of the older list: title, image, url and type.
 */
public class HomeActiveModel {
	private String title;
	private String img;
	private String url;
	private int type;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(int type) {
		this.type = type;
	}
}
