/*
 * A mutable holder for one history row, filled by setters and read by getters with no checks. The
 * numbers start at 0, so a row whose status was never set does not count as complete.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

/**
 * One order of the charge history: order id, game name, time (epoch seconds), price, status (1 is
 * complete), item name and quantity.
 */
public class RechargeHistoryModel {
	private String orderId;
	private String appName;
	/**
	 * The time is in seconds, not milliseconds. Multiply by 1000 before building a java.util.Date:
	 * 1500000000 becomes 1500000000000.
	 */
	private long date;
	private double price;
	private int status;
	private String itemName;
	private long quantity;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}
}
