/*
 * Plain holder of two strings that the game sets; nothing here checks them, so either may be null
 * when read.
 */
package com.ixnovio.platform.api.charge;

/**
 * What the game charges for: its own order id and the store's product id.
 */
public class ChargeItem {
    private String orderId;
    private String productId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
