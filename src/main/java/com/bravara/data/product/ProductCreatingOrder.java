/*
 * Gson model for one line of an order being created: sellable id, quantity, unit price and tax
 * rate, each mapped to a snake_case JSON key. Every field carries Expose, so all four still appear
 * when Gson is set to include only exposed fields. The numeric fields stay at zero and the
 * sellable id stays null until their setters are called.
 */
package com.bravara.data.product;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class ProductCreatingOrder {
    @SerializedName("price_per_unit")
    @Expose
    private double mPricePerUnit;

    @SerializedName("quantity")
    @Expose
    private int mQuantity;

    @SerializedName("sellable_id")
    @Expose
    private String mSellableId;

    @SerializedName("tax_rate")
    @Expose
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
