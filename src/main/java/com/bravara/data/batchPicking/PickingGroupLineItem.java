/*
 * Describes one line of a picking group: the order and sellable it belongs to, units wanted and
 * picked, the tote it goes in, and product text and image links. Plain fields with getters and
 * setters and no checks; the copy constructor builds a separate instance with the same values.
 */
package com.bravara.data.batchPicking;

import java.io.Serializable;

public class PickingGroupLineItem implements Serializable {
    long id;
    /**
     * No relation between quantity and pickedQuantity is enforced here; both are set freely.
     */
    int quantity;
    int pickedQuantity;
    /**
     * pickingTote holds a number and pickingToteNumber a separate string; either may be null, and
     * setting one leaves the other unchanged.
     */
    Long pickingTote;
    String pickingToteNumber;
    Long sellableId;
    Long orderId;
    String orderNumber;
    String sku;
    String upc;
    String productTitle;
    String productFullTitle;
    String productLocation;
    String productImageUrl;
    String variantImageUrl;

    /**
     * Leaves ids and quantities at 0 and the boxed and string fields null; it must be declared
     * because the copy constructor exists, which stops Java from supplying a no-arg one.
     */
    public PickingGroupLineItem() {
    }

    public long getId() {
        return id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getPickedQuantity() {
        return pickedQuantity;
    }

    public Long getPickingTote() {
        return pickingTote;
    }

    public String getPickingToteNumber() {
        return pickingToteNumber;
    }

    public String getProductFullTitle() {
        return productFullTitle;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public String getProductLocation() {
        return productLocation;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public int getQuantity() {
        return quantity;
    }

    public Long getSellableId() {
        return sellableId;
    }

    public String getSku() {
        return sku;
    }

    public String getUpc() {
        return upc;
    }

    public String getVariantImageUrl() {
        return variantImageUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPickedQuantity(int pickedQuantity) {
        this.pickedQuantity = pickedQuantity;
    }

    public void setPickingTote(Long pickingTote) {
        this.pickingTote = pickingTote;
    }

    public void setPickingToteNumber(String pickingToteNumber) {
        this.pickingToteNumber = pickingToteNumber;
    }

    public void setProductFullTitle(String productFullTitle) {
        this.productFullTitle = productFullTitle;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public void setProductLocation(String productLocation) {
        this.productLocation = productLocation;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSellableId(Long sellableId) {
        this.sellableId = sellableId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public void setVariantImageUrl(String variantImageUrl) {
        this.variantImageUrl = variantImageUrl;
    }

    /**
     * Copies every field one for one; Long and String values are immutable, so sharing them keeps
     * the two items independent. A null argument throws NullPointerException at the first read,
     * and a field added to the class must be added here or the copy keeps its default.
     */
    public PickingGroupLineItem(PickingGroupLineItem other) {
        // Copy constructor
        this.id = other.id;
        this.quantity = other.quantity;
        this.pickedQuantity = other.pickedQuantity;
        this.pickingTote = other.pickingTote;
        this.pickingToteNumber = other.pickingToteNumber;
        this.sellableId = other.sellableId;
        this.orderId = other.orderId;
        this.orderNumber = other.orderNumber;
        this.sku = other.sku;
        this.upc = other.upc;
        this.productTitle = other.productTitle;
        this.productFullTitle = other.productFullTitle;
        this.productLocation = other.productLocation;
        this.productImageUrl = other.productImageUrl;
        this.variantImageUrl = other.variantImageUrl;
    }
}
