/*
 * Stand-in for Amazon In-App Purchasing's PurchaseResponse, written from AmazonIAPHelper
 * (getRequestId, getUserData, getRequestStatus, getReceipt): the answer to
 * PurchasingService.purchase(sku); the receipt is null unless the purchase succeeded.
 */
package com.amazon.device.iap.model;

public final class PurchaseResponse {

	public enum RequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
	}

	private final RequestId requestId;
	private final UserData userData;
	private final RequestStatus requestStatus;
	private final Receipt receipt;

	public PurchaseResponse(RequestId requestId, UserData userData, RequestStatus requestStatus, Receipt receipt) {
		this.requestId = requestId;
		this.userData = userData;
		this.requestStatus = requestStatus;
		this.receipt = receipt;
	}

	public RequestId getRequestId() {
		return requestId;
	}

	public UserData getUserData() {
		return userData;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
