/*
 * Plain mutable holder for one home activity, with no logic. img, url, type and id can be read
 * back; title, status and isRead are only set.
 */
package com.ixnovio.platform.dashboard.home;

/**
 * One home activity: title, image, the url it opens by type (0 and 1 the browser, 2 a web page in
 * the dashboard, 3 a chat popup), its id, status and whether it was read.
 */
public class HomeActiveModelNew {
	private String title;
	private String img;
	private String url;
	private int type;
	private String id;
	private int status;
	/**
	 * isRead is an int flag rather than a boolean and reads 0 until set.
	 */
	private int isRead;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
