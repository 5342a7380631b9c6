/*
 * Stand-in for Amazon In-App Purchasing's PurchaseUpdatesResponse, written from AmazonIAPHelper
 * (getRequestId, getRequestStatus, getUserData, getReceipts, hasMore): the answer to
 * PurchasingService.getPurchaseUpdates(reset).
 */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {

	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestId requestId;
	private final UserData userData;
	private final RequestStatus requestStatus;
	private final List<Receipt> receipts;
	private final boolean hasMore;

	public PurchaseUpdatesResponse(RequestId requestId, UserData userData, RequestStatus requestStatus,
			List<Receipt> receipts, boolean hasMore) {
		this.requestId = requestId;
		this.userData = userData;
		this.requestStatus = requestStatus;
		this.receipts = receipts;
		this.hasMore = hasMore;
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

	public List<Receipt> getReceipts() {
		return receipts;
	}

	public boolean hasMore() {
		return hasMore;
	}
}
