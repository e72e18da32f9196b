package com.bravara.data.product;

import g8.ApiName;
import g8.RequestField;

/**
 * Request body for one order line; every field is marked to be sent to the API.
 */
public class ProductCreatingOrder {
    @ApiName("price_per_unit")
    @RequestField
    private double mPricePerUnit;

    @ApiName("quantity")
    @RequestField
    private int mQuantity;

    @ApiName("sellable_id")
    @RequestField
    private String mSellableId;

    /**
     * Stored as a float, unlike the double price, so precision differs between the two.
     */
    @ApiName("tax_rate")
    @RequestField
    private float mTaxRate;

    //region Constructors
    public ProductCreatingOrder() {
    }
    //endregion

    //region Getters
    public double getPricePerUnit() {
        return mPricePerUnit;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public String getSellableId() {
        return mSellableId;
    }

    public float getTaxRate() {
        return mTaxRate;
    }
    //endregion

    //region Setters
    public void setPricePerUnit(double pricePerUnit) {
        mPricePerUnit = pricePerUnit;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public void setSellableId(String sellableId) {
        mSellableId = sellableId;
    }

    public void setTaxRate(float taxRate) {
        mTaxRate = taxRate;
    }
    //endregion
}
