/*
 * Stand-in for Amazon In-App Purchasing's ProductDataResponse, written from AmazonIAPHelper
 * (getRequestStatus, getUnavailableSkus): the answer to PurchasingService.getProductData(skus).
 */
package com.amazon.device.iap.model;

import java.util.Set;

/**
 * Lacks the real response's request id, user data and product map.
 */
public final class ProductDataResponse {

	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestStatus requestStatus;
	private final Set<String> unavailableSkus;

	public ProductDataResponse(RequestStatus requestStatus, Set<String> unavailableSkus) {
		this.requestStatus = requestStatus;
		this.unavailableSkus = unavailableSkus;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public Set<String> getUnavailableSkus() {
		return unavailableSkus;
	}
}
