/*
 * Stand-in for Amazon In-App Purchasing's Receipt, written from AmazonIAPHelper (getReceiptId,
 * getSku, getProductType, isCanceled, toJSON): the receipt of a purchase made in the stand-in
 * PurchasingService.
 */
package com.amazon.device.iap.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {

	private final String receiptId;
	private final String sku;
	private final ProductType productType;
	private final Date purchaseDate;

	public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate) {
		this.receiptId = receiptId;
		this.sku = sku;
		this.productType = productType;
		this.purchaseDate = purchaseDate;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getSku() {
		return sku;
	}

	public ProductType getProductType() {
		return productType;
	}

	/** The stand-in store cancels no purchase. */
	public boolean isCanceled() {
		return false;
	}

	public JSONObject toJSON() {
		try {
			return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("productType", productType)
					.put("purchaseDate", purchaseDate.getTime());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
