/*
 * Holds one game request read from the Graph API. Setters store each parsed field, but only data
 * and the raw JSON can be read back through getters.
 */
package com.ixnovio.platform.api.share;

import org.json.JSONObject;

/**
 * A Facebook game request sent to the user, as read from the Graph API; getJson() is the raw entry.
 */
public class FacebookRequestItem {
	private String id;
	/**
	 * Custom payload sent with the request; getData() returns it.
	 */
	private String data;
	private String message;
	/**
	 * Kept as the text received, not parsed into a date.
	 */
	private String createdTime;
	private String toId;
	private String toName;
	private String fromId;
	private String fromName;
	/**
	 * The field and its setter keep the spelling applciationId, so code that fills it must call
	 * setApplciationId.
	 */
	private String applciationId;
	private String applicationName;
	private String applicationNameSpace;
	/**
	 * Reference to the whole entry, for reading fields that have no member of their own.
	 */
	private JSONObject json;

	public void setId(String id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setApplciationId(String applciationId) {
		this.applciationId = applciationId;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setApplicationNameSpace(String applicationNameSpace) {
		this.applicationNameSpace = applicationNameSpace;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}
}
