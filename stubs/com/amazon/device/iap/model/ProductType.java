/*
 * Stand-in for Amazon In-App Purchasing's ProductType, written from AmazonIAPHelper.handleReceipt.
 */
package com.amazon.device.iap.model;

public enum ProductType {
	CONSUMABLE, ENTITLED, SUBSCRIPTION
}
