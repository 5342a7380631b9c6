/*
 * Plain holder for one purchase, which Transaction.purchaseItem copies into the apply request; the
 * values are not checked here.
 */
package com.ixnovio.platform.api.transaction;

/**
 * A game item bought with platform coins: the game's own billing id, the product's id, name and
 * description, the price of one in coins and the quantity.
 */
public class BillingItem {
    /**
     * The game's own id for this purchase, sent escaped as the thirdbillingid segment.
     */
    private String thirdBillingId;
    private String productId;
    private String productName;
    private String description;
    /**
     * Price in coins. Transaction multiplies it by quantity for the total, e.g. 5 × 3 = 15 coins.
     */
    private long unitPrice;
    /**
     * Defaults to 0 if never set, which gives a total price of 0.
     */
    private long quantity;

    public String getThirdBillingId() {
        return thirdBillingId;
    }

    public void setThirdBillingId(String thirdBillingId) {
        this.thirdBillingId = thirdBillingId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(long unitPrice) {
        this.unitPrice = unitPrice;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }
}
