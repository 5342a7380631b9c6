/*
 * Stand-in for Amazon In-App Purchasing's FulfillmentResult, written from AmazonIAPHelper
 * (PurchasingService.notifyFulfillment).
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED, UNAVAILABLE
}
