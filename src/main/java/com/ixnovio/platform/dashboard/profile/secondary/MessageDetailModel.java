/*
 * A plain holder filled through its setters and read back through its getters, with no checks of
 * its own. Every field stays null until set, and which of imageUrl, content and webUrl carry
 * anything depends on the type value.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

/**
 * One system message opened in full: type "1" is text with an optional picture, type "2" a web
 * page; the sender's name, title and publish time (epoch seconds, as text) come with both.
 */
public class MessageDetailModel {
	private String type;
	private String title;
	/**
	 * The time is kept as text and never parsed here. For example, "1500000000" must be turned
	 * into a number and multiplied by 1000 before any millisecond-based API can use it.
	 */
	private String date;
	private String imageUrl;
	private String content;
	private String webUrl;
	private String name;

	public MessageDetailModel() {

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
