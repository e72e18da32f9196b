/*
 * Holds one product line of an order: its ids, SKU code, title, icon URL, warehouse names, unit
 * price and quantity, each read and set through a plain accessor. The class implements
 * Serializable, so an instance can be passed whole between components that accept serialized
 * values.
 */
package com.bravara.data;

import java.io.Serializable;

public class ProductInOrder implements Serializable {

    private String mIconUrl;
    private long mId;
    /**
     * Price is a float and quantity an int; this class derives no line total from them.
     */
    private float mPrice;
    private int mQuantity;
    /**
     * mSaleableId is kept separate from mId, and nothing here relates the two.
     */
    private long mSaleableId;
    private String mSkuCode;
    private String mTitle;
    private String mWarehouseNames;

    public String getIconUrl() {
        return mIconUrl;
    }

    public long getId() {
        return mId;
    }

    public float getPrice() {
        return mPrice;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public long getSaleableId() {
        return mSaleableId;
    }

    public String getSkuCode() {
        return mSkuCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getWarehouseNames() {
        return mWarehouseNames;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public void setSaleableId(long saleableId) {
        mSaleableId = saleableId;
    }

    public void setSkuCode(String skuCode) {
        mSkuCode = skuCode;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setWarehouseNames(String warehouseNames) {
        mWarehouseNames = warehouseNames;
    }
}
