/*
 * Value object that carries a numeric code and a message to the game's listeners, such as
 * Balance's local codes -2 and -3 or a server's own error code.
 */
package com.ixnovio.platform.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error handed to the game's listeners: a code and a message.
 */
public class Error {

	private int code;

	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * {"code": code, "message": message}; a null message leaves the key out.
	 */
	public JSONObject buildJson() {
		JSONObject json = new JSONObject();
		try {
			// code is an int, so it is always written, as 0 when never set; a failure is only
			// printed and the object built so far is still returned.
			json.put("code", code);
			json.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
