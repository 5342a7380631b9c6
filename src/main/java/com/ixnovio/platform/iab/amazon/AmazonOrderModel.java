/*
 * Holds one Amazon purchase as five plain string fields, set and read through getters and setters.
 * Nothing here checks a value, so any field stays null until its setter has run.
 */
package com.ixnovio.platform.iab.amazon;

/**
 * An Amazon purchase waiting for the server's confirmation: the platform order id, the SKU, the
 * Amazon receipt id, user id and marketplace.
 */
public class AmazonOrderModel {
	private String orderId;
	private String sku;
	private String receipt;
	private String uid;
	private String market;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}
}
