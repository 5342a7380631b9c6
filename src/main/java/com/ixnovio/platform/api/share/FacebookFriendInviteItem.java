/*
 * Plain holder that the caller fills before a game request is sent. No field is checked or
 * defaulted, so unset ones stay null.
 */
package com.ixnovio.platform.api.share;

/**
 * A Facebook game request to friends: its title, message, the object sent with it, data and recipients.
 */
public class FacebookFriendInviteItem {
	private String title;
	private String message;
	/**
	 * Id of the object attached to the request, kept as text.
	 */
	private String objectId;
	private String data;
	/**
	 * Recipients are held as one string, not as a list.
	 */
	private String to;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
