/*
 * Stand-in for Amazon In-App Purchasing's UserData, written from AmazonIAPHelper (getUserId,
 * getMarketplace): the store's user, as the stand-in PurchasingService makes it.
 */
package com.amazon.device.iap.model;

public final class UserData {

	private final String userId;
	private final String marketplace;

	public UserData(String userId, String marketplace) {
		this.userId = userId;
		this.marketplace = marketplace;
	}

	public String getUserId() {
		return userId;
	}

	public String getMarketplace() {
		return marketplace;
	}
}
