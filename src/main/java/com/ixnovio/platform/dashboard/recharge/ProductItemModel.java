/*
 * A mutable holder for one purchasable product, carrying two separate ids. item_id is the one the
 * order request sends; id is the store's product id. orderId stays null until it is set.
 */
package com.ixnovio.platform.dashboard.recharge;

/**
 * One product of the recharge list: the platform's item id, the store's product id (SKU), the
 * number of coins, the name, the price, and the order id applied for it.
 */
public class ProductItemModel {
	private String item_id;
	private String id;
	private long quantity;
	private String name;
	/**
	 * A float holds a price such as 0.99 only approximately, so format it for display rather than
	 * printing the raw value.
	 */
	private float price;
	private String orderId;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
