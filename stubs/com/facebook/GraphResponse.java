/*
 * Stand-in for the Facebook SDK's GraphResponse, written from its callers (the login, bind and
 * share-bind controllers, FacebookFriendInviteController, Share): the answer of the stand-in
 * GraphRequest, either a JSON object or an error. toString() is what the controllers log and send
 * to the platform server as the user info.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;
	private final FacebookRequestError error;

	GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		// The code here is always 200 or 400, set by whether there is an error; the SDK reports
		// the HTTP status it received.
		return "{Response: responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + jsonObject
				+ ", error: " + error + "}";
	}
}
