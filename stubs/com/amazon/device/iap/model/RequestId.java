/*
 * Stand-in for Amazon In-App Purchasing's RequestId, written from AmazonIAPHelper (toJSON() with
 * "encodedId", toString()): the id of one request to the stand-in PurchasingService.
 */
package com.amazon.device.iap.model;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestId {

	private final String encodedId = UUID.randomUUID().toString();

	public JSONObject toJSON() {
		try {
			return new JSONObject().put("encodedId", encodedId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return encodedId;
	}
}
