/*
 * A mutable holder for one list row, filled by setters. isRead starts as false, so a model whose
 * setIsRead was never called counts as unread.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

/**
 * One system message in the message list: id, title, publish time (epoch seconds, as text) and
 * whether the user has read it.
 */
public class MessageModel {
	private String id;
	private String title;
	/**
	 * The time is in the same text form as the detail model's date.
	 */
	private String date;
	private boolean isRead;

	public MessageModel() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
